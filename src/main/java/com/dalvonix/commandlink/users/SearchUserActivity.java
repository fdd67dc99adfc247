/*
 * Search screen that hosts a UsersFragment in fragSubFrame and forwards typed text to it.
 * Selection mode (isMutil, defaulting to "0"), othertype and eventtype come from the intent and
 * are set on a new or restored fragment. A searchtext extra is placed in the box and searched at
 * once. After that, the button, the IME send action or the Enter key search again. In multi-select
 * mode "1" the toolbar gets the confirm and select-all items, and confirm calls the fragment's
 * confirmSelect.
 */
package com.dalvonix.commandlink.users;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;

public class SearchUserActivity extends BaseActivity {

    @BindView(R.id.btnSearch)
    Button btnSearch;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.fragSubFrame)
    FrameLayout fragSubFrame;
    @BindView(R.id.layHeader)
    LinearLayout layHeader;
    @BindView(R.id.edtSearch)
    EditText edtSearch;
    public String eventtype;
    @BindView(R.id.content_search_user)
    RelativeLayout contentSearchUser;
    //fragment
    UsersFragment fragment;
    /**
     * onCreate sets this with "0" as the default before any menu callback runs, so the menu code
     * can call equalsIgnoreCase on it.
     */
    public String isMutilSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);
        unbinder = ButterKnife.bind(this);
        initToolbar(toolbar, tvTitle,"搜索联系人");
        Intent intent = getIntent();
        isMutilSelect = intent.getStringExtra("isMutil");
        if(isMutilSelect==null) isMutilSelect ="0";
        int othertype = intent.getIntExtra("othertype",0);
        eventtype = intent.getStringExtra("eventtype");
        // A fragment restored after recreation is reused and configured again rather than adding a
        // second one.
        fragment = (UsersFragment) getSupportFragmentManager().findFragmentById(R.id.fragSubFrame);
        boolean isNewFragment = fragment == null;
        if (isNewFragment) fragment = new UsersFragment();
        fragment.setIsMutil(isMutilSelect);
        fragment.setEventtype(eventtype);
        fragment.setOthertype(othertype);
        // Committed at once, so the fragment is attached when doSearch runs just below.
        if (isNewFragment) getSupportFragmentManager().beginTransaction().add(R.id.fragSubFrame, fragment).show(fragment).commitNow();
        String searchtext = intent.getStringExtra("searchtext");
        // Only a non-empty searchtext extra triggers the initial search.
        if(!TextUtils.isEmpty(searchtext)) {
            edtSearch.setText(searchtext);
            doSearch();
        }
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null for IME actions, hence the null check. Returning true consumes the
                // action so the editor does nothing further with it.
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    doSearch();
                    return true;
                }
                return false;
            }
        });
    }

    @OnClick(R.id.btnSearch)
    public void doSearch(){
        if(fragment!=null){
            fragment.setIsMutil(isMutilSelect);
            fragment.setSearchTxt(edtSearch.getText().toString());
        }
    }

    /**
     * Same rule as the department picker: the text 确认 is shown plain and any other text gets a
     * full-length red background. Nothing happens until the multi-select menu has been created.
     */
    public void setMenuItemText(String text) {
        if (gMenuItem != null) {
            if ( text.equalsIgnoreCase( "确认" )) {
                gMenuItem.setTitle( text );
            } else {
                SpannableStringBuilder style = new SpannableStringBuilder( text );
                style.setSpan( new BackgroundColorSpan( Color.RED ), 0, text.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
                gMenuItem.setTitle( style );
            }
        }
    }
    MenuItem gMenuItem = null;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if(isMutilSelect.equalsIgnoreCase("1")){
            getMenuInflater().inflate(R.menu.menu_users_main, menu);
            gMenuItem = menu.findItem( R.id.action_confirm );
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        //根据isMutil来判断是否显示多选toolbar
        MenuItem menuItem = menu.findItem(R.id.action_selAll);
        if(menuItem!=null) {
            menuItem.setVisible(isMutilSelect.equalsIgnoreCase("1"));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_confirm) {
            // Unlike the department activity, confirm is consumed here and does not reach the base
            // handler.
            fragment.confirmSelect();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
