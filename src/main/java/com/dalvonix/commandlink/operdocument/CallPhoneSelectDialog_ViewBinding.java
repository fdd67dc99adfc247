/*
 * Binds the dialog's views by id and routes the close and send buttons to closeDialog and sendMsg;
 * unbind reverses all of it. The two button views are kept in fields so unbind can detach their
 * listeners after the target's fields are cleared.
 */
package com.dalvonix.commandlink.operdocument;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class CallPhoneSelectDialog_ViewBinding implements Unbinder {
  private CallPhoneSelectDialog target;

  private View closeButtonView;
  private View sendButtonView;

  @UiThread
  public CallPhoneSelectDialog_ViewBinding(CallPhoneSelectDialog target) {
    // Uses the dialog window's decor view as the search root, so it only works once the content
    // view has been set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CallPhoneSelectDialog_ViewBinding(final CallPhoneSelectDialog target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.lvPhones = Utils.findRequiredViewAsType(source, R.id.lvPhones, "field 'lvPhones'", ListView.class);
    View view;
    // The view is found first as a plain View and then cast, because the same view is needed for
    // the listener and is kept for unbind.
    view = Utils.findRequiredView(source, R.id.btnClose, "field 'btnClose' and method 'closeDialog'");
    target.btnClose = Utils.castView(view, R.id.btnClose, "field 'btnClose'", ImageButton.class);
    closeButtonView = view;
    // DebouncingOnClickListener ignores clicks that arrive right after one it accepted, so a quick
    // double tap calls closeDialog once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeDialog();
      }
    });
    target.tvNameDept = Utils.findRequiredViewAsType(source, R.id.tvNameDept, "field 'tvNameDept'", TextView.class);
    target.tvDuty = Utils.findRequiredViewAsType(source, R.id.tvDuty, "field 'tvDuty'", TextView.class);
    target.tvDutyTitle = Utils.findRequiredViewAsType(source, R.id.tvDutyTitle, "field 'tvDutyTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnSendMsg, "field 'btnSendMsg' and method 'sendMsg'");
    target.btnSendMsg = Utils.castView(view, R.id.btnSendMsg, "field 'btnSendMsg'", Button.class);
    sendButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendMsg();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CallPhoneSelectDialog target = this.target;
    // Calling unbind a second time throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.lvPhones = null;
    target.btnClose = null;
    target.tvNameDept = null;
    target.tvDuty = null;
    target.tvDutyTitle = null;
    target.btnSendMsg = null;

    // Listeners are removed so the views no longer hold a reference to the dialog.
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    sendButtonView.setOnClickListener(null);
    sendButtonView = null;
  }
}
