/*
 * Connects TestVpnActivity's toolbar, web view and floating action button fields to views under a
 * root view, with no click handlers. The one-argument constructor searches the activity window's
 * decor view. A missing or mistyped view gives an error naming the field. unbind nulls the three
 * fields and throws IllegalStateException if the bindings were already cleared.
 */
package com.dalvonix.commandlink.main.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class TestVpnActivity_ViewBinding implements Unbinder {
  private TestVpnActivity target;

  @UiThread
  public TestVpnActivity_ViewBinding(TestVpnActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TestVpnActivity_ViewBinding(TestVpnActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TestVpnActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail the null check above.
    this.target = null;

    target.toolbar = null;
    target.webView = null;
    target.fab = null;
  }
}
