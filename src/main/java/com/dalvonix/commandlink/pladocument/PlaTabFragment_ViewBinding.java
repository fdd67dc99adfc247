/*
 * Links PlaTabFragment's four view fields to views in the given layout, and routes clicks on the
 * arrow button to showMoreTabs. unbind reverses this: it nulls the fields and removes the click
 * listener, and a second call throws.
 */
package com.dalvonix.commandlink.pladocument;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class PlaTabFragment_ViewBinding implements Unbinder {
  private PlaTabFragment target;

  /**
   * Keeps the arrow button so unbind can remove its click listener.
   */
  private View view2131296399;

  @UiThread
  public PlaTabFragment_ViewBinding(final PlaTabFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the view is missing from the layout or has another type.
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.btnMoreTabs, "field 'btnMoreTabs' and method 'showMoreTabs'");
    target.btnMoreTabs = Utils.castView(view, R.id.btnMoreTabs, "field 'btnMoreTabs'", ImageView.class);
    view2131296399 = view;
    // The debouncing listener ignores clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMoreTabs();
      }
    });
    target.pnlTabs = Utils.findRequiredViewAsType(source, R.id.pnlTabs, "field 'pnlTabs'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaTabFragment target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabs = null;
    target.container = null;
    target.btnMoreTabs = null;
    target.pnlTabs = null;

    // Removing the listener drops the button's reference to the fragment, which the listener
    // captured.
    view2131296399.setOnClickListener(null);
    view2131296399 = null;
  }
}
