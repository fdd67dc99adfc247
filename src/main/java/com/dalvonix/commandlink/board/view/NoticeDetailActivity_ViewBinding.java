/*
 * Connects NoticeDetailActivity to its layout. The constructor finds each view by id, casts it to
 * the field's type and stores it on the activity, and attaches click listeners that call
 * confirmRecv, gotoReadInfo and sendComment. A lookup throws if a required view is absent, naming
 * the field in its message. unbind reverses all of this and may be called only once.
 */
package com.dalvonix.commandlink.board.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class NoticeDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the binding as already released.
   */
  private NoticeDetailActivity target;

  /**
   * The three clickable views are kept so unbind can still remove their listeners after the
   * activity's fields are cleared.
   */
  private View btnConfirmView;
  private View btnMoreView;
  private View btnSendComView;

  @UiThread
  public NoticeDetailActivity_ViewBinding(NoticeDetailActivity target) {
    // Searches the window's decor view, so it must run after the activity has called
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NoticeDetailActivity_ViewBinding(final NoticeDetailActivity target, View source) {
    this.target = target;

    View view;
    target.textView11 = Utils.findRequiredViewAsType(source, R.id.textView11, "field 'textView11'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.tvSendTitle = Utils.findRequiredViewAsType(source, R.id.tvSendTitle, "field 'tvSendTitle'", TextView.class);
    target.tvAuthor = Utils.findRequiredViewAsType(source, R.id.tvAuthor, "field 'tvAuthor'", TextView.class);
    target.tvDept = Utils.findRequiredViewAsType(source, R.id.tvDept, "field 'tvDept'", TextView.class);
    target.tvSendTime = Utils.findRequiredViewAsType(source, R.id.tvSendTime, "field 'tvSendTime'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
    target.lvFile = Utils.findRequiredViewAsType(source, R.id.lvFile, "field 'lvFile'", ListView.class);
    // Found as a plain View first, so the same reference serves both the typed field and the click
    // listener.
    view = Utils.findRequiredView(source, R.id.btnConfirm, "field 'btnConfirm' and method 'confirmRecv'");
    target.btnConfirm = Utils.castView(view, R.id.btnConfirm, "field 'btnConfirm'", Button.class);
    btnConfirmView = view;
    // The debouncing listener ignores further clicks until the main thread has moved on, so a fast
    // double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmRecv();
      }
    });
    target.textView27 = Utils.findRequiredViewAsType(source, R.id.textView27, "field 'textView27'", TextView.class);
    target.tvBackNum = Utils.findRequiredViewAsType(source, R.id.tvBackNum, "field 'tvBackNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnMore, "field 'btnMore' and method 'gotoReadInfo'");
    target.btnMore = Utils.castView(view, R.id.btnMore, "field 'btnMore'", TextView.class);
    btnMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoReadInfo();
      }
    });
    target.tvReNum = Utils.findRequiredViewAsType(source, R.id.tvReNum, "field 'tvReNum'", TextView.class);
    target.lvReply = Utils.findRequiredViewAsType(source, R.id.lvReply, "field 'lvReply'", ListView.class);
    target.etComment = Utils.findRequiredViewAsType(source, R.id.etComment, "field 'etComment'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnSendCom, "field 'btnSendCom' and method 'sendComment'");
    target.btnSendCom = Utils.castView(view, R.id.btnSendCom, "field 'btnSendCom'", Button.class);
    btnSendComView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendComment();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NoticeDetailActivity target = this.target;
    // A second call throws, so the owner must call unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView11 = null;
    target.toolbar = null;
    target.appbar = null;
    target.tvSendTitle = null;
    target.tvAuthor = null;
    target.tvDept = null;
    target.tvSendTime = null;
    target.tvContent = null;
    target.lvFile = null;
    target.btnConfirm = null;
    target.textView27 = null;
    target.tvBackNum = null;
    target.btnMore = null;
    target.tvReNum = null;
    target.lvReply = null;
    target.etComment = null;
    target.btnSendCom = null;

    // Removing the listeners stops the views from holding the activity through the listeners'
    // captured target.
    btnConfirmView.setOnClickListener(null);
    btnConfirmView = null;
    btnMoreView.setOnClickListener(null);
    btnMoreView = null;
    btnSendComView.setOnClickListener(null);
    btnSendComView = null;
  }
}
