/*
 * Connects NineGridDisplayImageActivity to its layout: the constructor finds the title, toolbar
 * and image views under a root view, stores them in the activity's fields and routes image clicks
 * to onImageClick. unbind reverses this by clearing those fields and the click listener.
 */
package com.dalvonix.commandlink.ui.components.ninegrid;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.ui.components.PinchImageView;

public class NineGridDisplayImageActivity_ViewBinding implements Unbinder {
  private NineGridDisplayImageActivity target;

  /**
   * Keeps the image view so that unbind can remove its click listener.
   */
  private View view2131296696;

  @UiThread
  public NineGridDisplayImageActivity_ViewBinding(NineGridDisplayImageActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NineGridDisplayImageActivity_ViewBinding(final NineGridDisplayImageActivity target,
      View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // Throws, naming the field and method, if the layout lacks this id.
    view = Utils.findRequiredView(source, R.id.imageView, "field 'imageView' and method 'onImageClick'");
    target.imageView = Utils.castView(view, R.id.imageView, "field 'imageView'", PinchImageView.class);
    view2131296696 = view;
    // The debouncing listener drops rapid repeat clicks, so onImageClick is not run twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NineGridDisplayImageActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.toolbar = null;
    target.imageView = null;

    view2131296696.setOnClickListener(null);
    view2131296696 = null;
  }
}
