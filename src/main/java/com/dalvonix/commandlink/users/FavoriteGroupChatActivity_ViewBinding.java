package com.dalvonix.commandlink.users;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

/**
 * Binds the title, toolbar and list views of FavoriteGroupChatActivity, and clears them on unbind.
 */
public class FavoriteGroupChatActivity_ViewBinding implements Unbinder {
  private FavoriteGroupChatActivity target;

  @UiThread
  public FavoriteGroupChatActivity_ViewBinding(FavoriteGroupChatActivity target) {
    // With no source view given, the views are looked up in the activity's window decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FavoriteGroupChatActivity_ViewBinding(FavoriteGroupChatActivity target, View source) {
    this.target = target;

    // Required lookups: a missing id or wrong view type fails binding with the field name in the
    // message.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.lvFavoriteGroupChat = Utils.findRequiredViewAsType(source, R.id.lvFavoriteGroupChat, "field 'lvFavoriteGroupChat'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FavoriteGroupChatActivity target = this.target;
    // A second unbind throws, so bindings are cleared exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.toolbar = null;
    target.lvFavoriteGroupChat = null;
  }
}
