/*
 * Hosts a UsersFragment that is configured entirely from the launching Intent, and drives the
 * fragment's confirm and select-all actions from the toolbar menu. onCreate reads the extras into
 * public fields, substitutes defaults for missing ones, hands each value to the fragment through
 * its setters and then places it in fragSubFrame. The menu depends on that state:
 * onCreateOptionsMenu inflates it only when one of four flags is set, onPrepareOptionsMenu shows
 * select-all only in multi-select mode, and setMenuItemText relabels the confirm item kept in
 * gMenuItem.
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

import java.util.ArrayList;
import java.util.List;

public class UsersMainActivity extends BaseActivity {
  @BindView(R.id.appbar) AppBarLayout appbar;
  @BindView(R.id.toolbar)Toolbar toolbar;
  @BindView(R.id.main_content) LinearLayout mainContent;

  public long sessionid = -1;
  public int orgid = -1;
  public int showtype = 0;
  public boolean isShowChattingMsgAfterSelect = true;
  public boolean isShowGroupCallAfterSelect = false;
  public boolean isResendMessage = false;
  public boolean isGetNoticeReceiver = false;

  DeptUsersFragment fragment;
  UsersFragment usersFragment;

  /**
   * Multi-select mode kept as a string. onCreate defaults it to "0" when the extra is absent, so
   * onPrepareOptionsMenu can compare it without a null check.
   */
  public  String isMutilSelect ;
  boolean issecret = false;

  /**
   * Confirm item, looked up when the menu is inflated. It stays null if none of the four selection
   * flags is set, and then setMenuItemText does nothing.
   */
  MenuItem gMenuItem  = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_users_main);
    // Stores the binding in the inherited unbinder field; toolbar can be used only after this
    // call.
    unbinder = ButterKnife.bind(this);
    toolbar.setTitle("");
    setSupportActionBar(toolbar);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    toolbar.setNavigationIcon(R.drawable.ic_back_arrow);

    Intent intent = getIntent();
    isMutilSelect = intent.getStringExtra("isMutil");
    showtype = intent.getIntExtra("orgtype", 0);
    orgid = intent.getIntExtra("orgid", -1);
    // An absent list is replaced by an empty one, so the fragment always receives a non-null
    // selection.
    List selUserList = (List) intent.getSerializableExtra("selUserList");
    if(selUserList == null) {
      selUserList = new ArrayList<>();
    }
    sessionid = intent.getLongExtra("sessionid",-1);
    issecret = intent.getBooleanExtra("issecret",false);
    if(isMutilSelect == null)
    {
      isMutilSelect = "0";
    }

    isShowChattingMsgAfterSelect = intent.getBooleanExtra("isShowChatting", true);
    isShowGroupCallAfterSelect = intent.getBooleanExtra("isShowGroupCall", false);
    isGetNoticeReceiver = intent.getBooleanExtra("isGetNoticeReceiver", false);
    isResendMessage = intent.getBooleanExtra("isResendMessage", false);

    usersFragment = new UsersFragment();
    usersFragment.setIsMutil(isMutilSelect);
    usersFragment.setIssecret(issecret);
    usersFragment.setOrgid(orgid);
    usersFragment.setSessionid(sessionid);
    usersFragment.setShowtype(showtype);

    usersFragment.setShowChattingMsgAfterSelect(isShowChattingMsgAfterSelect);
    usersFragment.setShowGroupCallAfterSelect(isShowGroupCallAfterSelect);
    usersFragment.setGetNoticeReceiver(isGetNoticeReceiver);
    usersFragment.setGetResendMessage(isResendMessage);
    usersFragment.setSelUsers(selUserList);

    // All setters run before the transaction is committed, so the fragment's values are in place
    // before it is attached.
    getSupportFragmentManager().beginTransaction().replace(R.id.fragSubFrame,
            usersFragment).show(usersFragment).commit();
    }

  @Override
  protected void onResume() {
    super.onResume();
  }

  public void changeUsersView() {
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    if(menu !=null){
      MenuItem menuSelAll = menu.findItem(R.id.action_selAll);
      if(menuSelAll != null){
        // Select-all is visible only when isMutilSelect equals "1", ignoring case; "0" or any
        // other value hides it.
        if (isMutilSelect.equalsIgnoreCase("1")) {
          menuSelAll.setVisible(true);
        } else {
          menuSelAll.setVisible(false);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  public void setMenuItemText(String sTxt)
  {
    if(gMenuItem != null) {

      // Text equal to this literal is set as a plain title. Any other text gets a red background
      // spanning all its characters, from 0 to sTxt.length().
      if(sTxt.equalsIgnoreCase("确认")) {
        gMenuItem.setTitle(sTxt);
      }
      else{
        SpannableStringBuilder style = new SpannableStringBuilder(sTxt);
        style.setSpan(new BackgroundColorSpan(Color.RED), 0, sTxt.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        gMenuItem.setTitle(style);
      }
    }
  }
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    if(isShowChattingMsgAfterSelect || isShowGroupCallAfterSelect || isGetNoticeReceiver || isResendMessage ) {
      getMenuInflater().inflate(R.menu.menu_users_main, menu);
      gMenuItem = menu.findItem(R.id.action_confirm);
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // Confirm returns true here and ends the handling. Select-all instead falls through to the
    // superclass result.
    if (id == R.id.action_confirm) {
      usersFragment.confirmSelect();
      return true;
    }

    if(id == R.id.action_selAll) {
      if(usersFragment != null) {
        usersFragment.selectAllItem();
      }
    }
      return super.onOptionsItemSelected(item);
  }
}
