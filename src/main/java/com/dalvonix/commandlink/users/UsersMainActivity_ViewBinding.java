/*
 * Binds the toolbar, app bar and main content views of a UsersMainActivity into its fields, and
 * clears them on unbind. Each lookup uses findRequiredViewAsType, so binding fails at once if one
 * of the three ids is missing from the layout.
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

public class UsersMainActivity_ViewBinding implements Unbinder {
  private UsersMainActivity target;

  @UiThread
  public UsersMainActivity_ViewBinding(UsersMainActivity target) {
    // With no explicit root, the search runs over the activity window's decor view, which contains
    // the whole content hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UsersMainActivity_ViewBinding(UsersMainActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.mainContent = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'mainContent'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UsersMainActivity target = this.target;
    // Throws on a second unbind, because target is nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.appbar = null;
    target.mainContent = null;
  }
}
