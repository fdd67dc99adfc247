/*
 * Looks up the release screen's views in a given root view, stores them into the ReleaseActivity's
 * fields, and wires the whovisible layout so that a click calls target.selectUser(). The binding
 * keeps the activity and the clicked view so that unbind() can later clear every field and detach
 * the listener. After unbind() the binding holds no references, and a second call throws.
 */
package com.dalvonix.commandlink.circle;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.ui.components.ninegrid.CustomNineGrid;

public class ReleaseActivity_ViewBinding implements Unbinder {
  private ReleaseActivity target;

  /**
   * Kept only so that unbind() can remove the click listener from the same view it was set on.
   */
  private View whovisibleView;

  @UiThread
  public ReleaseActivity_ViewBinding(ReleaseActivity target) {
    // Uses the window's decor view as the root, so the ids are searched across the activity's
    // whole view hierarchy; every required id must already be in that hierarchy or binding throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReleaseActivity_ViewBinding(final ReleaseActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", EditText.class);
    target.tvWho = Utils.findRequiredViewAsType(source, R.id.tvWho, "field 'tvWho'", TextView.class);
    target.tvSelect = Utils.findRequiredViewAsType(source, R.id.tvSelect, "field 'tvSelect'", TextView.class);
    // findRequiredView throws IllegalStateException quoting this description if the id is absent,
    // and castView does the same if the view is not a RelativeLayout.
    view = Utils.findRequiredView(source, R.id.whovisible, "field 'whovisible' and method 'selectUser'");
    target.whovisible = Utils.castView(view, R.id.whovisible, "field 'whovisible'", RelativeLayout.class);
    whovisibleView = view;
    // A debouncing listener suppresses rapid repeat clicks, so one quick double tap does not run
    // selectUser twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View p0) {
        target.selectUser();
      }
    });
    target.ivNgridLayout = Utils.findRequiredViewAsType(source, R.id.iv_ngrid_layout, "field 'ivNgridLayout'", CustomNineGrid.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReleaseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any repeat unbind() fail the check above.
    this.target = null;

    target.tvTitle = null;
    target.toolbar = null;
    target.tvContent = null;
    target.tvWho = null;
    target.tvSelect = null;
    target.whovisible = null;
    target.ivNgridLayout = null;

    whovisibleView.setOnClickListener(null);
    whovisibleView = null;
  }
}
