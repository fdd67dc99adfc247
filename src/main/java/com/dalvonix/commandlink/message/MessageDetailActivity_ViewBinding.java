/*
 * Connects MessageDetailActivity's annotated fields to views in its layout, routes btnSend clicks
 * to sendOperMessage, and undoes all of it in unbind. The constructor must run after the layout is
 * set, because every lookup is required and a missing id or a mismatched view type throws. unbind
 * may run only once.
 */
package com.dalvonix.commandlink.message;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class MessageDetailActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between binding and unbind; null marks the bindings as cleared.
   */
  private MessageDetailActivity target;

  /**
   * Kept separately so that unbind can still detach the click listener after the target's btnSend
   * field has been nulled.
   */
  private View viewBtnSend;

  @UiThread
  public MessageDetailActivity_ViewBinding(MessageDetailActivity target) {
    // Using the window's decor view as the root lets the lookups search the whole activity
    // hierarchy, including the toolbar.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MessageDetailActivity_ViewBinding(final MessageDetailActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvContentSender = Utils.findRequiredViewAsType(source, R.id.tvContentSender, "field 'tvContentSender'", TextView.class);
    target.tvContentSendDate = Utils.findRequiredViewAsType(source, R.id.tvContentSendDate, "field 'tvContentSendDate'", TextView.class);
    target.pnlSender = Utils.findRequiredViewAsType(source, R.id.pnlSender, "field 'pnlSender'", RelativeLayout.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
    target.imgContent = Utils.findRequiredViewAsType(source, R.id.imgContent, "field 'imgContent'", ImageView.class);
    target.pnlContent = Utils.findRequiredViewAsType(source, R.id.pnlContent, "field 'pnlContent'", ScrollView.class);
    target.editSendtext = Utils.findRequiredViewAsType(source, R.id.editSendtext, "field 'editSendtext'", EditText.class);
    // The description string is used only in the exception message when the id is missing.
    view = Utils.findRequiredView(source, R.id.btnSend, "field 'btnSend' and method 'sendOperMessage'");
    target.btnSend = Utils.castView(view, R.id.btnSend, "field 'btnSend'", Button.class);
    viewBtnSend = view;
    // DebouncingOnClickListener drops repeat clicks that arrive before the previous one has been
    // handled, which lowers the chance of a double tap posting two reply events.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendOperMessage();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageDetailActivity target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.toolbar = null;
    target.tvContentSender = null;
    target.tvContentSendDate = null;
    target.pnlSender = null;
    target.tvContent = null;
    target.imgContent = null;
    target.pnlContent = null;
    target.editSendtext = null;
    target.btnSend = null;

    // Removing the listener means the button no longer holds the activity through the anonymous
    // listener.
    viewBtnSend.setOnClickListener(null);
    viewBtnSend = null;
  }
}
