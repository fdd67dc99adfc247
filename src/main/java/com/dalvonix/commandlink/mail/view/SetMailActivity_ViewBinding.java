package com.dalvonix.commandlink.mail.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

/**
 * Butter Knife binding for SetMailActivity; each required view must exist in the layout or binding
 * throws.
 */
public class SetMailActivity_ViewBinding implements Unbinder {
  private SetMailActivity target;

  @UiThread
  public SetMailActivity_ViewBinding(SetMailActivity target) {
    // With no source view, lookups search the whole window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetMailActivity_ViewBinding(SetMailActivity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.lvView = Utils.findRequiredViewAsType(source, R.id.lvView, "field 'lvView'", ListView.class);
    target.swipe = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'swipe'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetMailActivity target = this.target;
    // unbind may run only once; a second call throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields after unbind lets the views be collected; any later access to them gives
    // a null pointer error.
    target.tvTitle = null;
    target.toolbar = null;
    target.lvView = null;
    target.swipe = null;
  }
}
