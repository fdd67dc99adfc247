/*
 * Connects a VMeetingListActivity to its layout by looking up eight required views by id, casting
 * them and storing them in the activity's fields, with no click handlers; unbind clears those
 * fields and may run only once.
 */
package com.dalvonix.commandlink.meeting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class VMeetingListActivity_ViewBinding implements Unbinder {
  private VMeetingListActivity target;

  @UiThread
  public VMeetingListActivity_ViewBinding(VMeetingListActivity target) {
    // Searches from the window's decor view, so the content view must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VMeetingListActivity_ViewBinding(VMeetingListActivity target, View source) {
    this.target = target;

    // A missing id or a view of the wrong class throws IllegalStateException, leaving the fields
    // assigned so far in place.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.surface1 = Utils.findRequiredViewAsType(source, R.id.surface_1, "field 'surface1'", SurfaceView.class);
    target.imgMeetWait = Utils.findRequiredViewAsType(source, R.id.imgMeetWait, "field 'imgMeetWait'", ImageView.class);
    target.surface2 = Utils.findRequiredViewAsType(source, R.id.surface_2, "field 'surface2'", SurfaceView.class);
    target.lvView = Utils.findRequiredViewAsType(source, R.id.lvView, "field 'lvView'", ListView.class);
    target.swipe = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'swipe'", SwipeRefreshLayout.class);
    target.fragSubFrame = Utils.findRequiredViewAsType(source, R.id.fragSubFrame, "field 'fragSubFrame'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VMeetingListActivity target = this.target;
    // A second unbind throws, as the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the fields are cleared here, because this binding attached no listeners.
    target.tvTitle = null;
    target.toolbar = null;
    target.surface1 = null;
    target.imgMeetWait = null;
    target.surface2 = null;
    target.lvView = null;
    target.swipe = null;
    target.fragSubFrame = null;
  }
}
