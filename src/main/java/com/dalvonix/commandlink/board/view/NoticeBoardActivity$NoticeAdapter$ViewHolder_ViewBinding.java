/*
 * Binds the five views of one notice row to a NoticeAdapter ViewHolder by looking each one up by
 * id under the row's root view, and clears them again on unbind.
 */
package com.dalvonix.commandlink.board.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class NoticeBoardActivity$NoticeAdapter$ViewHolder_ViewBinding implements Unbinder {
  private NoticeBoardActivity.NoticeAdapter.ViewHolder target;

  @UiThread
  public NoticeBoardActivity$NoticeAdapter$ViewHolder_ViewBinding(
      NoticeBoardActivity.NoticeAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the row layout or the view is not of the given
    // class; the quoted text names the field in that error.
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.author = Utils.findRequiredViewAsType(source, R.id.author, "field 'author'", TextView.class);
    target.notice = Utils.findRequiredViewAsType(source, R.id.notice, "field 'notice'", TextView.class);
    target.newsign = Utils.findRequiredViewAsType(source, R.id.imgNew, "field 'newsign'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoticeBoardActivity.NoticeAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first call drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.time = null;
    target.title = null;
    target.author = null;
    target.notice = null;
    target.newsign = null;
  }
}
