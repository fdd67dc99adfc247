/*
 * Connects one list row's holder to its child views: the constructor finds each of twelve views by
 * id under the row's root view and stores it in the matching holder field. unbind then clears the
 * same twelve fields, and works only once per binding.
 */
package com.dalvonix.commandlink.main.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class MainActivityQd$SmsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MainActivityQd.SmsAdapter.ViewHolder target;

  /**
   * Each lookup throws if the id is not found or the view is not of the given class; the quoted
   * field name is used in that error message.
   */
  @UiThread
  public MainActivityQd$SmsAdapter$ViewHolder_ViewBinding(MainActivityQd.SmsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvStatus, "field 'tvStatus'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.btnRead = Utils.findRequiredViewAsType(source, R.id.btnRead, "field 'btnRead'", Button.class);
    target.btnOper = Utils.findRequiredViewAsType(source, R.id.btnOper, "field 'btnOper'", Button.class);
    target.llOpers = Utils.findRequiredViewAsType(source, R.id.llOpers, "field 'llOpers'", LinearLayout.class);
    target.imgEventType = Utils.findRequiredViewAsType(source, R.id.imgEventType, "field 'imgEventType'", ImageView.class);
    target.tvEventType = Utils.findRequiredViewAsType(source, R.id.tvEventType, "field 'tvEventType'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
    target.tvSendername = Utils.findRequiredViewAsType(source, R.id.tvSendername, "field 'tvSendername'", TextView.class);
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    target.pnlSmsContent = Utils.findRequiredViewAsType(source, R.id.pnlSmsContent, "field 'pnlSmsContent'", LinearLayout.class);
    target.pnlMsgTop = Utils.findRequiredViewAsType(source, R.id.pnlMsgTop, "field 'pnlMsgTop'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivityQd.SmsAdapter.ViewHolder target = this.target;
    // Clearing target before the fields means a second call fails here instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the holder's references to the row views.
    target.tvStatus = null;
    target.tvDate = null;
    target.btnRead = null;
    target.btnOper = null;
    target.llOpers = null;
    target.imgEventType = null;
    target.tvEventType = null;
    target.tvContent = null;
    target.tvSendername = null;
    target.llContent = null;
    target.pnlSmsContent = null;
    target.pnlMsgTop = null;
  }
}
