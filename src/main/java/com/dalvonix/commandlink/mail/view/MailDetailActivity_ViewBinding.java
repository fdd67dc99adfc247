/*
 * Connects MailDetailActivity's fields to the views in its layout and wires five clickable views
 * to its handler methods. The constructor looks up each view by id, throwing if a required one is
 * missing or has the wrong type, and stores it in the activity's field. For each clickable view it
 * also keeps the view and sets a listener that calls the matching method. unbind reverses this by
 * nulling every field and removing every listener. A second unbind throws.
 */
package com.dalvonix.commandlink.mail.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class MailDetailActivity_ViewBinding implements Unbinder {
  /**
   * Lets unbind reach the activity's fields. unbind sets it to null, and that is how a repeated
   * call is detected.
   */
  private MailDetailActivity target;

  /**
   * The five clickable views are kept here so their listeners can still be removed after the
   * activity's own fields are nulled.
   */
  private View pnlAttachmentView;
  private View zhuanfaView;
  private View sendView;
  private View imgReturnView;
  private View imgMoreView;

  @UiThread
  public MailDetailActivity_ViewBinding(MailDetailActivity target) {
    // Binds against the window's decor view, which only holds the layout's views once
    // setContentView has run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MailDetailActivity_ViewBinding(final MailDetailActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.detail_img = Utils.findRequiredViewAsType(source, R.id.detail_img, "field 'detail_img'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.dateTime = Utils.findRequiredViewAsType(source, R.id.date_time, "field 'dateTime'", TextView.class);
    target.contentMail = Utils.findRequiredViewAsType(source, R.id.content_mail, "field 'contentMail'", WebView.class);
    target.fujian1 = Utils.findRequiredViewAsType(source, R.id.fujian1, "field 'fujian1'", TextView.class);
    target.fujianContent = Utils.findRequiredViewAsType(source, R.id.fujianContent, "field 'fujianContent'", TextView.class);
    // Looked up as a plain View first, so the same object can be cast into the field and also
    // receive the click listener.
    view = Utils.findRequiredView(source, R.id.pnlAttachment, "field 'pnlAttachment' and method 'openAttachment'");
    target.pnlAttachment = Utils.castView(view, R.id.pnlAttachment, "field 'pnlAttachment'", LinearLayout.class);
    pnlAttachmentView = view;
    // The debouncing listener drops further clicks until the main thread runs again, so a quick
    // double tap opens one attachment screen, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openAttachment();
      }
    });
    view = Utils.findRequiredView(source, R.id.zhuanfa, "field 'zhuanfa' and method 'doZF'");
    target.zhuanfa = Utils.castView(view, R.id.zhuanfa, "field 'zhuanfa'", LinearLayout.class);
    zhuanfaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doZF();
      }
    });
    target.zf = Utils.findRequiredViewAsType(source, R.id.zf, "field 'zf'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.send, "field 'send' and method 'doSend'");
    target.send = Utils.castView(view, R.id.send, "field 'send'", TextView.class);
    sendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doSend();
      }
    });
    target.write = Utils.findRequiredViewAsType(source, R.id.write, "field 'write'", EditText.class);
    target.relativeLayout2 = Utils.findRequiredViewAsType(source, R.id.relativeLayout2, "field 'relativeLayout2'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.img_return, "field 'imgReturn' and method 'doReturn'");
    target.imgReturn = Utils.castView(view, R.id.img_return, "field 'imgReturn'", ImageView.class);
    imgReturnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doReturn();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_more, "field 'imgMore' and method 'doMore'");
    target.imgMore = Utils.castView(view, R.id.img_more, "field 'imgMore'", ImageView.class);
    imgMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doMore();
      }
    });
    target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.relativeLayout, "field 'relativeLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MailDetailActivity target = this.target;
    // A second call finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.toolbar = null;
    target.detail_img = null;
    target.title = null;
    target.name = null;
    target.dateTime = null;
    // After this, contentMail is null, which the activity's attachment callback checks before
    // touching any view.
    target.contentMail = null;
    target.fujian1 = null;
    target.fujianContent = null;
    target.pnlAttachment = null;
    target.zhuanfa = null;
    target.zf = null;
    target.send = null;
    target.write = null;
    target.relativeLayout2 = null;
    target.imgReturn = null;
    target.imgMore = null;
    target.relativeLayout = null;

    // Listeners are removed through the saved views, because the activity fields that pointed at
    // these views were nulled above.
    pnlAttachmentView.setOnClickListener(null);
    pnlAttachmentView = null;
    zhuanfaView.setOnClickListener(null);
    zhuanfaView = null;
    sendView.setOnClickListener(null);
    sendView = null;
    imgReturnView.setOnClickListener(null);
    imgReturnView = null;
    imgMoreView.setOnClickListener(null);
    imgMoreView = null;
  }
}
