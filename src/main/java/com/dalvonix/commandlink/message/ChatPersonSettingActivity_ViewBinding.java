/*
 * Fills the person settings screen's five view fields from a view tree and nulls them on unbind.
 * Each lookup is required, so the layout must hold every id with a matching widget type or
 * construction fails.
 */
package com.dalvonix.commandlink.message;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class ChatPersonSettingActivity_ViewBinding implements Unbinder {
  private ChatPersonSettingActivity target;

  @UiThread
  public ChatPersonSettingActivity_ViewBinding(ChatPersonSettingActivity target) {
    // Searching from the window's decor view covers the whole layout set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatPersonSettingActivity_ViewBinding(ChatPersonSettingActivity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.swOntop = Utils.findRequiredViewAsType(source, R.id.swOntop, "field 'swOntop'", Switch.class);
    target.btnClearMsg = Utils.findRequiredViewAsType(source, R.id.btnClearMsg, "field 'btnClearMsg'", Button.class);
    target.swMuteNotify = Utils.findRequiredViewAsType(source, R.id.swMuteNotify, "field 'swMuteNotify'", Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatPersonSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // After this, a repeated unbind throws at the check above, because target is already null.
    this.target = null;

    target.tvTitle = null;
    target.toolbar = null;
    target.swOntop = null;
    target.btnClearMsg = null;
    target.swMuteNotify = null;
  }
}
