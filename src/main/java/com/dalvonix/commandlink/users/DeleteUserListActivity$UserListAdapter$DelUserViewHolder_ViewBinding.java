/*
 * Fills a DelUserViewHolder's four row fields by looking each id up inside the row view and
 * casting it to the field's type, and sets them to null again on unbind. The constructor fails if
 * an id is missing or the view has a different type, and the quoted text names the field in that
 * error. unbind can run only once: the target reference is cleared first, so a second call throws
 * IllegalStateException.
 */
package com.dalvonix.commandlink.users;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class DeleteUserListActivity$UserListAdapter$DelUserViewHolder_ViewBinding implements Unbinder {
  private DeleteUserListActivity.UserListAdapter.DelUserViewHolder target;

  @UiThread
  public DeleteUserListActivity$UserListAdapter$DelUserViewHolder_ViewBinding(DeleteUserListActivity.UserListAdapter.DelUserViewHolder target,
      View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.ivHead = Utils.findRequiredViewAsType(source, R.id.ivHead, "field 'ivHead'", ImageView.class);
    target.tvHeadShip = Utils.findRequiredViewAsType(source, R.id.tvHeadShip, "field 'tvHeadShip'", TextView.class);
    target.tvCheck = Utils.findRequiredViewAsType(source, R.id.tvCheck, "field 'tvCheck'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeleteUserListActivity.UserListAdapter.DelUserViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.ivHead = null;
    target.tvHeadShip = null;
    target.tvCheck = null;
  }
}
