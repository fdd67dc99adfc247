/*
 * Attaches MessageMainFragment's list and its swipe-refresh container to the fragment's fields and
 * clears them on unbind, which may run only once.
 */
package com.dalvonix.commandlink.message;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.ui.components.VerticalSwipeRefreshLayout;

public class MessageMainFragment_ViewBinding implements Unbinder {
  private MessageMainFragment target;

  @UiThread
  public MessageMainFragment_ViewBinding(MessageMainFragment target, View source) {
    this.target = target;

    target.lvData = Utils.findRequiredViewAsType(source, R.id.lvData, "field 'lvData'", ListView.class);
    // The swipe field is filled from the view with id pnlListView, so renaming either side means
    // keeping this mapping in step.
    target.swipe = Utils.findRequiredViewAsType(source, R.id.pnlListView, "field 'swipe'", VerticalSwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageMainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvData = null;
    target.swipe = null;
  }
}
