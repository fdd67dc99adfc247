/*
 * Looks up every view of a feed row in the given root and stores each one into the
 * CircleItemHolder. It attaches debouncing click listeners to four of them: the avatar and name
 * call openSelfCircle and openSelfCircleToo, ivLike calls doLike and ivComment calls doComment.
 * Each clickable view is also kept in a field of this binding so that unbind() can detach exactly
 * those listeners. unbind() clears the holder's eleven view fields and the four kept views, and
 * refuses to run twice.
 */
package com.dalvonix.commandlink.circle.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaeger.ninegridimageview.NineGridImageView;
import com.dalvonix.commandlink.R;

public class CircleItemHolder_ViewBinding implements Unbinder {
  /**
   * Held from construction until unbind(); it is null afterwards, which is how a repeat unbind()
   * is detected.
   */
  private CircleItemHolder target;

  /**
   * These four fields hold the views that received listeners, so unbind() can reach them without
   * searching the hierarchy again.
   */
  private View ivFriendImageView;

  private View tvFriendNameView;

  private View ivLikeView;

  private View ivCommentView;

  @UiThread
  public CircleItemHolder_ViewBinding(final CircleItemHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException quoting this description when the id is
    // absent, and castView does the same when the view has another type. A layout lacking any of
    // these ids therefore fails at bind time rather than on first use.
    view = Utils.findRequiredView(source, R.id.ivFriendImage, "field 'ivFriendImage' and method 'openSelfCircle'");
    target.ivFriendImage = Utils.castView(view, R.id.ivFriendImage, "field 'ivFriendImage'", ImageView.class);
    ivFriendImageView = view;
    // The listener calls back into the final target captured here, so the holder stays reachable
    // from the view until unbind() removes the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View p0) {
        target.openSelfCircle();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvFriendName, "field 'tvFriendName' and method 'openSelfCircleToo'");
    target.tvFriendName = Utils.castView(view, R.id.tvFriendName, "field 'tvFriendName'", TextView.class);
    tvFriendNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View p0) {
        target.openSelfCircleToo();
      }
    });
    // Views without click handlers are found and type-checked in a single call.
    target.tvFriendCircleContent = Utils.findRequiredViewAsType(source, R.id.tvFriendCircleContent, "field 'tvFriendCircleContent'", TextView.class);
    target.ngiv_images = Utils.findRequiredViewAsType(source, R.id.ngiv_images, "field 'ngiv_images'", NineGridImageView.class);
    target.tvFriendSendTime = Utils.findRequiredViewAsType(source, R.id.tvFriendSendTime, "field 'tvFriendSendTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivLike, "field 'ivLike' and method 'doLike'");
    target.ivLike = Utils.castView(view, R.id.ivLike, "field 'ivLike'", ImageView.class);
    ivLikeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View p0) {
        target.doLike();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivComment, "field 'ivComment' and method 'doComment'");
    target.ivComment = Utils.castView(view, R.id.ivComment, "field 'ivComment'", ImageView.class);
    ivCommentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View p0) {
        target.doComment();
      }
    });
    target.likePanel_tvlikes = Utils.findRequiredViewAsType(source, R.id.likePanel_tvlikes, "field 'likePanel_tvlikes'", TextView.class);
    target.likesPanel = Utils.findRequiredViewAsType(source, R.id.likesPanel, "field 'likesPanel'", LinearLayout.class);
    target.lvComment = Utils.findRequiredViewAsType(source, R.id.lvComment, "field 'lvComment'", ListView.class);
    // CircleItemHolder reads this layout's measured height as the row height.
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.contentLayout, "field 'contentLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CircleItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any repeat call fail the check above.
    this.target = null;

    target.ivFriendImage = null;
    target.tvFriendName = null;
    target.tvFriendCircleContent = null;
    target.ngiv_images = null;
    target.tvFriendSendTime = null;
    target.ivLike = null;
    target.ivComment = null;
    target.likePanel_tvlikes = null;
    target.likesPanel = null;
    target.lvComment = null;
    target.contentLayout = null;

    // Removing each listener drops the view's reference back to the holder; each kept field is
    // then nulled.
    ivFriendImageView.setOnClickListener(null);
    ivFriendImageView = null;
    tvFriendNameView.setOnClickListener(null);
    tvFriendNameView = null;
    ivLikeView.setOnClickListener(null);
    ivLikeView = null;
    ivCommentView.setOnClickListener(null);
    ivCommentView = null;
  }
}
