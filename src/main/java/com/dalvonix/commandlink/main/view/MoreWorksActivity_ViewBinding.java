/*
 * Binds MoreWorksActivity's five view fields and its two button clicks, and releases them on
 * unbind. The one-argument constructor searches the activity's decor view, so it must run after
 * setContentView. The two-argument constructor does the lookups and fails at once on a missing or
 * mistyped view.
 */
package com.dalvonix.commandlink.main.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class MoreWorksActivity_ViewBinding implements Unbinder {
  /**
   * Set to null on unbind, which marks this binding as used up.
   */
  private MoreWorksActivity target;

  /**
   * These two fields keep the clickable buttons so unbind can remove their listeners.
   */
  private View view2131296432;

  private View view2131296366;

  @UiThread
  public MoreWorksActivity_ViewBinding(MoreWorksActivity target) {
    // The decor view is the window's root, so every view set by setContentView can be found under
    // it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MoreWorksActivity_ViewBinding(final MoreWorksActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.btnVideoCatch, "field 'btnVideoCatch' and method 'openVideoCatch'");
    target.btnVideoCatch = Utils.castView(view, R.id.btnVideoCatch, "field 'btnVideoCatch'", ImageButton.class);
    view2131296432 = view;
    // The debouncing listener drops repeat taps that arrive before the previous tap has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openVideoCatch();
      }
    });
    target.contentMoreWorks = Utils.findRequiredViewAsType(source, R.id.content_more_works, "field 'contentMoreWorks'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnCheckProject, "field 'btnCheckProject' and method 'openCheckProejct'");
    target.btnCheckProject = Utils.castView(view, R.id.btnCheckProject, "field 'btnCheckProject'", ImageButton.class);
    view2131296366 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openCheckProejct();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MoreWorksActivity target = this.target;
    // Calling unbind twice throws rather than clearing a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.toolbar = null;
    target.btnVideoCatch = null;
    target.contentMoreWorks = null;
    target.btnCheckProject = null;

    // Detaching the listeners stops the buttons from calling back into the activity.
    view2131296432.setOnClickListener(null);
    view2131296432 = null;
    view2131296366.setOnClickListener(null);
    view2131296366 = null;
  }
}
