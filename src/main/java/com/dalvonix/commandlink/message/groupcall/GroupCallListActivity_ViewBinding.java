/*
 * Connects the group-call list screen's title, toolbar, list, swipe-refresh panel and content
 * layout to the activity's fields, and clears them again. The one-argument constructor searches
 * from the window's decor view; the two-argument form accepts any root view. unbind drops all five
 * references and may run only once.
 */
package com.dalvonix.commandlink.message.groupcall;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.ui.components.VerticalSwipeRefreshLayout;

public class GroupCallListActivity_ViewBinding implements Unbinder {
  private GroupCallListActivity target;

  @UiThread
  public GroupCallListActivity_ViewBinding(GroupCallListActivity target) {
    // Searching from the decor view covers the whole window, so setContentView must already have
    // run when this binding is created.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupCallListActivity_ViewBinding(GroupCallListActivity target, View source) {
    this.target = target;

    // A missing id or a view of another widget type throws here, naming the field.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.lvData = Utils.findRequiredViewAsType(source, R.id.lvData, "field 'lvData'", ListView.class);
    target.pnlListView = Utils.findRequiredViewAsType(source, R.id.pnlListView, "field 'pnlListView'", VerticalSwipeRefreshLayout.class);
    target.contentGroupCallList = Utils.findRequiredViewAsType(source, R.id.content_group_call_list, "field 'contentGroupCallList'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupCallListActivity target = this.target;
    // A second unbind throws, because the first call left target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.toolbar = null;
    target.lvData = null;
    target.pnlListView = null;
    target.contentGroupCallList = null;
  }
}
