/*
 * Wires one adapter row's views into its ViewHolder by id and clears them again on unbind.
 * findRequiredViewAsType throws if the row layout lacks any of the three ids or if a view has
 * another type.
 */
package com.dalvonix.commandlink.operdocument;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class CallPhoneSelectDialog$CallPhoneSelectAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CallPhoneSelectDialog.CallPhoneSelectAdapter.ViewHolder target;

  @UiThread
  public CallPhoneSelectDialog$CallPhoneSelectAdapter$ViewHolder_ViewBinding(
      CallPhoneSelectDialog.CallPhoneSelectAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.btnCall = Utils.findRequiredViewAsType(source, R.id.btnCall, "field 'btnCall'", ImageView.class);
    target.btnMsg = Utils.findRequiredViewAsType(source, R.id.btnMsg, "field 'btnMsg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CallPhoneSelectDialog.CallPhoneSelectAdapter.ViewHolder target = this.target;
    // The target is nulled before its fields, so a second unbind throws IllegalStateException here
    // instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.btnCall = null;
    target.btnMsg = null;
  }
}
