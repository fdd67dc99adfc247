/*
 * Binds the fragment's pnlRoadVideos field to the LinearLayout with that id inside the given root
 * view, and fails if the view is missing or of another type. unbind sets the field to null, and a
 * second unbind throws.
 */
package com.dalvonix.commandlink.users;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class DeptUsersFragment_ViewBinding implements Unbinder {
  private DeptUsersFragment target;

  @UiThread
  public DeptUsersFragment_ViewBinding(DeptUsersFragment target, View source) {
    this.target = target;

    target.pnlRoadVideos = Utils.findRequiredViewAsType(source, R.id.pnlRoadVideos, "field 'pnlRoadVideos'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeptUsersFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pnlRoadVideos = null;
  }
}
