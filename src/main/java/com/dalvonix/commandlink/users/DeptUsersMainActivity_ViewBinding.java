/*
 * Binds DeptUsersMainActivity's toolbar, appbar and mainContent fields to views looked up by id,
 * and clears them again on unbind. The one-argument constructor searches the window's decor view,
 * so setContentView must have run first. findRequiredViewAsType throws if a view is missing or has
 * another type. unbind may run only once: it nulls its target reference before clearing the
 * fields, so a second call throws IllegalStateException.
 */
package com.dalvonix.commandlink.users;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class DeptUsersMainActivity_ViewBinding implements Unbinder {
  private DeptUsersMainActivity target;

  @UiThread
  public DeptUsersMainActivity_ViewBinding(DeptUsersMainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeptUsersMainActivity_ViewBinding(DeptUsersMainActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.mainContent = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'mainContent'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeptUsersMainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.appbar = null;
    target.mainContent = null;
  }
}
