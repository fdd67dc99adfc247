/*
 * Connects DisplayImageActivity to its views. The constructor finds the title, toolbar and image
 * by id and stores them in the activity. It also makes a tap on the image call onImageClick
 * through a debounced listener. unbind nulls those fields and removes the listener, and it throws
 * if it runs a second time.
 */
package com.dalvonix.commandlink.message;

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

public class DisplayImageActivity_ViewBinding implements Unbinder {
  private DisplayImageActivity target;

  /**
   * The image view, kept only so unbind can remove its click listener.
   */
  private View imageClickView;

  @UiThread
  public DisplayImageActivity_ViewBinding(DisplayImageActivity target) {
    // Searches the window's decor view, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DisplayImageActivity_ViewBinding(final DisplayImageActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The view is fetched as a plain View and then cast, so one reference serves the field, the
    // saved listener view and setOnClickListener.
    view = Utils.findRequiredView(source, R.id.imageView, "field 'imageView' and method 'onImageClick'");
    // castView throws unless the view with this id is a PinchImageView.
    target.imageView = Utils.castView(view, R.id.imageView, "field 'imageView'", PinchImageView.class);
    imageClickView = view;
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
    DisplayImageActivity target = this.target;
    // A null target means unbind already ran; a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.toolbar = null;
    target.imageView = null;

    // Detaching the listener stops the view from holding the activity through it.
    imageClickView.setOnClickListener(null);
    imageClickView = null;
  }
}
