/*
 * Binds the toolbar, tabs, app bar, pager and root layout of OperDocumentActivity into its fields
 * by view id, and clears them again on unbind. Binding searches the window's decor view, so it
 * must follow setContentView, as it does in onCreate. No click handlers are attached, so unbind
 * only has to null the fields.
 */
package com.dalvonix.commandlink.operdocument;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class OperDocumentActivity_ViewBinding implements Unbinder {
  private OperDocumentActivity target;

  @UiThread
  public OperDocumentActivity_ViewBinding(OperDocumentActivity target) {
    // The decor view root covers the whole layout that setContentView installed.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OperDocumentActivity_ViewBinding(OperDocumentActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewPager.class);
    target.mainContent = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'mainContent'", CoordinatorLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OperDocumentActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tabs = null;
    target.appbar = null;
    target.container = null;
    target.mainContent = null;
  }
}
