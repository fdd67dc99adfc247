/*
 * Fills a grid item holder's image and text fields from views found under a given item view, and
 * clears them on unbind. Each lookup is required, so a missing id or a view of the wrong type
 * makes construction fail.
 */
package com.dalvonix.commandlink.message;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class ChatGroupSettingActivity$GridViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ChatGroupSettingActivity.GridViewAdapter.ViewHolder target;

  @UiThread
  public ChatGroupSettingActivity$GridViewAdapter$ViewHolder_ViewBinding(
      ChatGroupSettingActivity.GridViewAdapter.ViewHolder target, View source) {
    this.target = target;

    target.imgUser = Utils.findRequiredViewAsType(source, R.id.imgUser, "field 'imgUser'", ImageView.class);
    target.tvUsername = Utils.findRequiredViewAsType(source, R.id.tvUsername, "field 'tvUsername'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatGroupSettingActivity.GridViewAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means a second unbind hits the null check above and throws instead of
    // running again.
    this.target = null;

    target.imgUser = null;
    target.tvUsername = null;
  }
}
