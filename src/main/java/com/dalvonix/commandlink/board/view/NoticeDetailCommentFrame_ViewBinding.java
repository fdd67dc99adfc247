package com.dalvonix.commandlink.board.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

/**
 * Fills NoticeDetailCommentFrame's four views from a comment row; each lookup throws if the id is
 * missing or the type does not match.
 */
public class NoticeDetailCommentFrame_ViewBinding implements Unbinder {
  private NoticeDetailCommentFrame target;

  @UiThread
  public NoticeDetailCommentFrame_ViewBinding(NoticeDetailCommentFrame target, View source) {
    this.target = target;

    target.author = Utils.findRequiredViewAsType(source, R.id.author, "field 'author'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.head = Utils.findRequiredViewAsType(source, R.id.head, "field 'head'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoticeDetailCommentFrame target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.author = null;
    target.content = null;
    target.time = null;
    target.head = null;
  }
}
