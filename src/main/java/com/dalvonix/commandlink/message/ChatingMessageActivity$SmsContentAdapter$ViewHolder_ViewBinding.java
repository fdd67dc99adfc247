/*
 * Binds the twenty-seven view fields of a message row holder to views found in one item view, and
 * clears them on unbind. Every lookup is required, so the item layout must contain every id with
 * the expected widget type, including views the row may hide; one missing view fails the whole
 * binding. The source view is passed in, so there is only this two-argument constructor and no
 * window lookup.
 */
package com.dalvonix.commandlink.message;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class ChatingMessageActivity$SmsContentAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ChatingMessageActivity.SmsContentAdapter.ViewHolder target;

  /**
   * Lookups run in the order written and stop at the first failure, so the error message names the
   * earliest field whose view is missing or mistyped.
   */
  @UiThread
  public ChatingMessageActivity$SmsContentAdapter$ViewHolder_ViewBinding(
      ChatingMessageActivity.SmsContentAdapter.ViewHolder target, View source) {
    this.target = target;

    // The quoted text in each call is used only in that failure message, so it must be kept
    // matching the field name for useful errors.
    target.tvContentSendDate = Utils.findRequiredViewAsType(source, R.id.tvContentSendDate, "field 'tvContentSendDate'", TextView.class);
    target.tvExtraContent = Utils.findRequiredViewAsType(source, R.id.tvExtraContent, "field 'tvExtraContent'", TextView.class);
    target.imgUser = Utils.findRequiredViewAsType(source, R.id.imgUser, "field 'imgUser'", ImageView.class);
    target.tvUser = Utils.findRequiredViewAsType(source, R.id.tvUser, "field 'tvUser'", TextView.class);
    target.pnlToAvator = Utils.findRequiredViewAsType(source, R.id.pnlToAvator, "field 'pnlToAvator'", LinearLayout.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
    target.imgto = Utils.findRequiredViewAsType(source, R.id.imgto, "field 'imgto'", ImageView.class);
    target.pnlToUser = Utils.findRequiredViewAsType(source, R.id.pnlToUser, "field 'pnlToUser'", RelativeLayout.class);
    target.imgUserFrom = Utils.findRequiredViewAsType(source, R.id.imgUserFrom, "field 'imgUserFrom'", ImageView.class);
    target.tvUserFrom = Utils.findRequiredViewAsType(source, R.id.tvUserFrom, "field 'tvUserFrom'", TextView.class);
    target.tvContentFrom = Utils.findRequiredViewAsType(source, R.id.tvContentFrom, "field 'tvContentFrom'", TextView.class);
    // The field name and the id differ here: imgfromfile is found by the id imgfrom_file, so
    // renaming either side must keep this pair in step.
    target.imgfromfile = Utils.findRequiredViewAsType(source, R.id.imgfrom_file, "field 'imgfromfile'", ImageView.class);
    target.imgfrom = Utils.findRequiredViewAsType(source, R.id.imgfrom, "field 'imgfrom'", ImageView.class);
    target.pnlFromUser = Utils.findRequiredViewAsType(source, R.id.pnlFromUser, "field 'pnlFromUser'", LinearLayout.class);
    // These two fields keep the underscore of their ids, unlike imgfromfile above.
    target.imgfrom_secret = Utils.findRequiredViewAsType(source, R.id.imgfrom_secret, "field 'imgfrom_secret'", ImageView.class);
    target.imgto_secret = Utils.findRequiredViewAsType(source, R.id.imgto_secret, "field 'imgto_secret'", ImageView.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.contentLayout, "field 'contentLayout'", LinearLayout.class);
    target.contentLayoutFrom = Utils.findRequiredViewAsType(source, R.id.contentLayoutFrom, "field 'contentLayoutFrom'", LinearLayout.class);
    target.pnlToChat = Utils.findRequiredViewAsType(source, R.id.pnlToChat, "field 'pnlToChat'", LinearLayout.class);
    target.tvChatMsgStatus = Utils.findRequiredViewAsType(source, R.id.tvChatMsgStatus, "field 'tvChatMsgStatus'", TextView.class);
    target.tvChatMsgLength = Utils.findRequiredViewAsType(source, R.id.tvChatMsgLength, "field 'tvChatMsgLength'", TextView.class);
    target.toChatMsgStatusLayout = Utils.findRequiredViewAsType(source, R.id.toChatMsgStatusLayout, "field 'toChatMsgStatusLayout'", LinearLayout.class);
    target.fromChatMsgStatusLayout = Utils.findRequiredViewAsType(source, R.id.fromChatMsgStatusLayout, "field 'fromChatMsgStatusLayout'", LinearLayout.class);
    // Only the length text has a From twin. tvChatMsgStatus is bound once.
    target.tvChatMsgLengthFrom = Utils.findRequiredViewAsType(source, R.id.tvChatMsgLengthFrom, "field 'tvChatMsgLengthFrom'", TextView.class);
    target.tvPlaceholder = Utils.findRequiredViewAsType(source, R.id.tvPlaceholder, "field 'tvPlaceholder'", TextView.class);
    target.tvPlaceholderFrom = Utils.findRequiredViewAsType(source, R.id.tvPlaceholderFrom, "field 'tvPlaceholderFrom'", TextView.class);
    // Despite the tv prefix, this field is an ImageView. The class argument must match the widget
    // in the layout or the lookup fails.
    target.tvFromNoReadIcon = Utils.findRequiredViewAsType(source, R.id.tvFromNoReadIcon, "field 'tvFromNoReadIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy keeps the holder reachable, so its fields can still be cleared after target
    // is set to null.
    ChatingMessageActivity.SmsContentAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a second unbind throws at the check above instead of
    // running again.
    this.target = null;

    // Nulling each field drops the holder's references to the row's views. This list must cover
    // every field bound in the constructor, or stale views stay referenced.
    target.tvContentSendDate = null;
    target.tvExtraContent = null;
    target.imgUser = null;
    target.tvUser = null;
    target.pnlToAvator = null;
    target.tvContent = null;
    target.imgto = null;
    target.pnlToUser = null;
    target.imgUserFrom = null;
    target.tvUserFrom = null;
    target.tvContentFrom = null;
    target.imgfromfile = null;
    target.imgfrom = null;
    target.pnlFromUser = null;
    target.imgfrom_secret = null;
    target.imgto_secret = null;
    target.contentLayout = null;
    target.contentLayoutFrom = null;
    target.pnlToChat = null;
    target.tvChatMsgStatus = null;
    target.tvChatMsgLength = null;
    target.toChatMsgStatusLayout = null;
    target.fromChatMsgStatusLayout = null;
    target.tvChatMsgLengthFrom = null;
    target.tvPlaceholder = null;
    target.tvPlaceholderFrom = null;
    target.tvFromNoReadIcon = null;
  }
}
