/*
 * Fills the secret settings screen's four view fields from a view tree and nulls them on unbind.
 * Each lookup is required, so the layout it searches must contain these ids with matching widget
 * types. The layout can hold other views that are simply not bound.
 */
package com.dalvonix.commandlink.message;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class ChatSecretSettingActivity_ViewBinding implements Unbinder {
  private ChatSecretSettingActivity target;

  @UiThread
  public ChatSecretSettingActivity_ViewBinding(ChatSecretSettingActivity target) {
    // Delegates with the window's decor view, so the whole content layout is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatSecretSettingActivity_ViewBinding(ChatSecretSettingActivity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.swOntop = Utils.findRequiredViewAsType(source, R.id.swOntop, "field 'swOntop'", Switch.class);
    target.swMuteNotify = Utils.findRequiredViewAsType(source, R.id.swMuteNotify, "field 'swMuteNotify'", Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatSecretSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a second unbind throw at the check above.
    this.target = null;

    target.tvTitle = null;
    target.toolbar = null;
    target.swOntop = null;
    target.swMuteNotify = null;
  }
}
