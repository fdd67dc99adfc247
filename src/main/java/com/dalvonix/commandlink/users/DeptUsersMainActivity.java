/*
 * Hosts a DeptUsersFragment in fragSubFrame and configures it entirely from intent extras:
 * selection mode, secret flag, what to do after selection, the event type and a list of
 * preselected users. Preselected users are flagged with "1" and handed over as a map built by
 * UserSelectUtils. The toolbar's confirm item exists only when one of the four after-select flags
 * is set. Tapping it calls the fragment's confirmSelect, and setMenuItemText retitles that item.
 * The select-all item is always hidden.
 */
package com.dalvonix.commandlink.users;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.users.model.OrgManager;

import java.util.ArrayList;
import java.util.List;

public class DeptUsersMainActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.main_content)
    LinearLayout mainContent;

    //fragment
    DeptUsersFragment fragment;
    UsersFragment usersFragment;
    /**
     * Selection mode string; it defaults to "0" when the isMutil extra is absent and is passed
     * unchanged to the fragment.
     */
    public String isMutilSelect;
    public String eventtype;
    /**
     * sessionid and orgid default to -1 when their extras are missing; showtype comes from the
     * orgtype extra and defaults to 0.
     */
    public long sessionid = -1;
    public int orgid = -1;

    public int showtype = 0;
    /**
     * These defaults match the intent defaults used in onCreate, so with no extras the chatting
     * flag is true and the confirm item is shown.
     */
    public boolean isShowChattingMsgAfterSelect = true;
    public boolean isShowGroupCallAfterSelect = false;
    public boolean isResendMessage = false;
    public boolean isGetNoticeReceiver = false;
    boolean issecret = false;
    public int othertype = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_main);
        unbinder = ButterKnife.bind(this);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        Intent intent = getIntent();
        isMutilSelect = intent.getStringExtra("isMutil");
        othertype = intent.getIntExtra("othertype",0);
        showtype = intent.getIntExtra("orgtype",0);
        orgid = intent.getIntExtra("orgid",-1);
        // The selUsers extra may be absent; it is replaced by an empty list so the flag loop and
        // the map conversion always get a non-null list.
        List<OrgManager> gSelUsers = (List<OrgManager>) intent.getSerializableExtra("selUsers");
        if(gSelUsers==null) gSelUsers = new ArrayList<>();
        sessionid = intent.getLongExtra("sessionid",-1);
        issecret = intent.getBooleanExtra("issecret",false);
        if(isMutilSelect==null) isMutilSelect ="0";
        isShowChattingMsgAfterSelect = intent.getBooleanExtra("isShowChatting",true);
        isShowGroupCallAfterSelect = intent.getBooleanExtra("isShowGroupCall",false);
        isGetNoticeReceiver=intent.getBooleanExtra("isGetNoticeReceiver",false);
        isResendMessage = intent.getBooleanExtra("isResendMessage",false);
        eventtype = intent.getStringExtra("eventtype");
        // Each preselected user gets sel flag "1" before the list is turned into the map the
        // fragment receives.
        for(OrgManager usr:gSelUsers){
            usr.setSelFlag("1");
        }
        // Every setter runs before a new fragment is added, so it has its configuration when its own
        // lifecycle starts; a fragment restored after recreation is reused and configured again.
        DeptUsersFragment restored = (DeptUsersFragment) getSupportFragmentManager().findFragmentById(R.id.fragSubFrame);
        fragment = restored != null ? restored : new DeptUsersFragment();
        fragment.setOthertype(othertype);
        fragment.setIsMutil(isMutilSelect);
        fragment.setIssecret(issecret);
        fragment.setShowChattingMsgAfterSelect(isShowChattingMsgAfterSelect);
        fragment.setShowGroupCallAfterSelect(isShowGroupCallAfterSelect);
        fragment.setGetNoticeReceiver(isGetNoticeReceiver);
        fragment.setGetResendMessage(isResendMessage);
        fragment.setSelUsersMap(UserSelectUtils.getMapByUserList(gSelUsers));
        fragment.setEventtype(eventtype);
        if (restored == null) {
            // A plain commit is asynchronous, so the fragment attaches after onCreate returns. It
            // is added only when none was restored, which keeps a second copy from stacking in
            // fragSubFrame.
            getSupportFragmentManager().beginTransaction().add(R.id.fragSubFrame, fragment).show(fragment).commit();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data){
        super.onActivityResult(request, result, data);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        //多选项始终隐藏
        if(menu!=null) {
            // The menu lacks action_selAll when onCreateOptionsMenu did not inflate it, so
            // findItem can return null here.
            MenuItem menuItem = menu.findItem(R.id.action_selAll);
            if(menuItem!=null) {
                menuItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    public void changeUsersView(){
    }

    public void setMenuItemText(String text) {
        // gMenuItem stays null until onCreateOptionsMenu inflates the menu, so calls made before
        // that, or when no after-select flag is set, do nothing. Once it exists, text must be
        // non-null because equalsIgnoreCase is called on it.
        if (gMenuItem != null) {
            // The text 确认 (compared without case) is shown plain. Any other text gets a red
            // background span from 0 to text.length().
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
        if(isShowChattingMsgAfterSelect||isShowGroupCallAfterSelect||isGetNoticeReceiver||isResendMessage){
            getMenuInflater().inflate(R.menu.menu_users_main, menu);
            gMenuItem = menu.findItem( R.id.action_confirm );
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Confirm hands control to the fragment, but the event still falls through to the base
        // handler, so the returned value comes from super.
        if (id == R.id.action_confirm) {
            fragment.confirmSelect();
        }
        return super.onOptionsItemSelected(item);
    }
}
