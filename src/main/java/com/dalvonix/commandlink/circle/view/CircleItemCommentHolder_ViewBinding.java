/*
 * Finds the comment row's two text views in the given root and stores them into the holder. It
 * makes a tap on tvCommentUser call openSelfCircle(), and unbind() reverses both steps.
 */
package com.dalvonix.commandlink.circle.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class CircleItemCommentHolder_ViewBinding implements Unbinder {
  private CircleItemCommentHolder target;

  /**
   * Kept so that unbind() can detach the listener from the exact view that received it.
   */
  private View tvCommentUserView;

  @UiThread
  public CircleItemCommentHolder_ViewBinding(final CircleItemCommentHolder target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException with this description if the id is missing, or if castView
    // finds that the view is not a TextView.
    view = Utils.findRequiredView(source, R.id.tvCommentUser, "field 'tvCommentUser' and method 'openSelfCircle'");
    target.tvCommentUser = Utils.castView(view, R.id.tvCommentUser, "field 'tvCommentUser'", TextView.class);
    tvCommentUserView = view;
    // The anonymous listener captures the final target, so the holder stays reachable from the
    // view until unbind() removes the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View p0) {
        target.openSelfCircle();
      }
    });
    target.tvCommentContent = Utils.findRequiredViewAsType(source, R.id.tvCommentContent, "field 'tvCommentContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CircleItemCommentHolder target = this.target;
    // Nulling target before clearing the fields makes any later unbind() throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCommentUser = null;
    target.tvCommentContent = null;

    tvCommentUserView.setOnClickListener(null);
    tvCommentUserView = null;
  }
}
