/*
 * Fills the group settings screen's twelve view fields from a view tree and later clears them all.
 * The one-argument constructor searches the activity's whole window, while the two-argument one
 * takes any root view. Either must run after the layout is set, since each lookup is required and
 * fails when an id is absent or the view has another type. unbind nulls the target reference
 * before the fields, so a second call throws rather than clearing twice.
 */
package com.dalvonix.commandlink.message;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class ChatGroupSettingActivity_ViewBinding implements Unbinder {
  private ChatGroupSettingActivity target;

  @UiThread
  public ChatGroupSettingActivity_ViewBinding(ChatGroupSettingActivity target) {
    // The decor view is the window's root, so views from the layout set by setContentView can be
    // found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatGroupSettingActivity_ViewBinding(ChatGroupSettingActivity target, View source) {
    this.target = target;

    // The quoted text names the field in the failure message when the view cannot be found or
    // cast.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.etGroupName = Utils.findRequiredViewAsType(source, R.id.etGroupName, "field 'etGroupName'", EditText.class);
    target.groupMembers = Utils.findRequiredViewAsType(source, R.id.groupMembers, "field 'groupMembers'", GridView.class);
    target.pnlGroupname = Utils.findRequiredViewAsType(source, R.id.pnlGroupname, "field 'pnlGroupname'", LinearLayout.class);
    target.swOntop = Utils.findRequiredViewAsType(source, R.id.swOntop, "field 'swOntop'", Switch.class);
    target.tvGroupTitle = Utils.findRequiredViewAsType(source, R.id.tvGroupTitle, "field 'tvGroupTitle'", TextView.class);
    target.btnClearMsg = Utils.findRequiredViewAsType(source, R.id.btnClearMsg, "field 'btnClearMsg'", Button.class);
    target.btnExitGroup = Utils.findRequiredViewAsType(source, R.id.btnExitGroup, "field 'btnExitGroup'", Button.class);
    target.swOnDesktop = Utils.findRequiredViewAsType(source, R.id.swOnDesktop, "field 'swOnDesktop'", Switch.class);
    target.swMuteNotify = Utils.findRequiredViewAsType(source, R.id.swMuteNotify, "field 'swMuteNotify'", Switch.class);
    target.switchSaveFavorite = Utils.findRequiredViewAsType(source, R.id.switchSaveFavorite, "field 'switchSaveFavorite'", Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatGroupSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Once target is null, any repeated unbind fails at the check above.
    this.target = null;

    // Dropping these references lets the activity's views be collected even if this binding object
    // is still held.
    target.tvTitle = null;
    target.toolbar = null;
    target.etGroupName = null;
    target.groupMembers = null;
    target.pnlGroupname = null;
    target.swOntop = null;
    target.tvGroupTitle = null;
    target.btnClearMsg = null;
    target.btnExitGroup = null;
    target.swOnDesktop = null;
    target.swMuteNotify = null;
    target.switchSaveFavorite = null;
  }
}
