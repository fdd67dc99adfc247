/*
 * Fills a GroupChatHolder's ivGroupImage and tvGroupName from one inflated list row, passed in as
 * source, and clears them on unbind. Each lookup throws if the row lacks the id or the view has
 * another type. unbind nulls its target reference before clearing the fields, so a second call
 * throws IllegalStateException instead of clearing twice.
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

public class FavoriteGroupChatActivity$FavoriteGroupChatAdapter$GroupChatHolder_ViewBinding implements Unbinder {
  private FavoriteGroupChatActivity.FavoriteGroupChatAdapter.GroupChatHolder target;

  @UiThread
  public FavoriteGroupChatActivity$FavoriteGroupChatAdapter$GroupChatHolder_ViewBinding(FavoriteGroupChatActivity.FavoriteGroupChatAdapter.GroupChatHolder target,
      View source) {
    this.target = target;

    target.ivGroupImage = Utils.findRequiredViewAsType(source, R.id.ivGroupImage, "field 'ivGroupImage'", ImageView.class);
    target.tvGroupName = Utils.findRequiredViewAsType(source, R.id.tvGroupName, "field 'tvGroupName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FavoriteGroupChatActivity.FavoriteGroupChatAdapter.GroupChatHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivGroupImage = null;
    target.tvGroupName = null;
  }
}
