/*
 * Binds a grid item holder's user image and name views by id under the given item view, and clears
 * both on unbind; the holder is kept so that unbind can reach it.
 */
package com.dalvonix.commandlink.message.groupcall;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class GroupCallActivity$GridViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private GroupCallActivity.GridViewAdapter.ViewHolder target;

  @UiThread
  public GroupCallActivity$GridViewAdapter$ViewHolder_ViewBinding(
      GroupCallActivity.GridViewAdapter.ViewHolder target, View source) {
    this.target = target;

    // Throws, naming the field, if the id is missing or the view has another type.
    target.imgUser = Utils.findRequiredViewAsType(source, R.id.imgUser, "field 'imgUser'", ImageView.class);
    target.tvUsername = Utils.findRequiredViewAsType(source, R.id.tvUsername, "field 'tvUsername'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupCallActivity.GridViewAdapter.ViewHolder target = this.target;
    // A second unbind throws here, since the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgUser = null;
    target.tvUsername = null;
  }
}
