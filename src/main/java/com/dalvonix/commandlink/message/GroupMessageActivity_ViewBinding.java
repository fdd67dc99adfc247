/*
 * Connects GroupMessageActivity's toolbar, title, list and refresh-layout fields to views by id,
 * and releases them in unbind. Each lookup is required, so a missing or mistyped view throws
 * during binding.
 */
package com.dalvonix.commandlink.message;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.ui.components.VerticalSwipeRefreshLayout;

public class GroupMessageActivity_ViewBinding implements Unbinder {
  private GroupMessageActivity target;

  @UiThread
  public GroupMessageActivity_ViewBinding(GroupMessageActivity target) {
    // Without an explicit root view, the lookup searches the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupMessageActivity_ViewBinding(GroupMessageActivity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.lvData = Utils.findRequiredViewAsType(source, R.id.lvData, "field 'lvData'", RecyclerView.class);
    target.pnlListView = Utils.findRequiredViewAsType(source, R.id.pnlListView, "field 'pnlListView'", VerticalSwipeRefreshLayout.class);
    target.contentGroupMessage = Utils.findRequiredViewAsType(source, R.id.content_group_message, "field 'contentGroupMessage'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupMessageActivity target = this.target;
    // Throws when called twice, since the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.toolbar = null;
    target.lvData = null;
    target.pnlListView = null;
    target.contentGroupMessage = null;
  }
}
