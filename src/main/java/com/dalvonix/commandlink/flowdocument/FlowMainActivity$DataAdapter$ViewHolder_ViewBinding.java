/*
 * Fills one list-row holder of FlowMainActivity's adapter with the row layout's five views, and
 * clears them on unbind. Every lookup is required, so building a holder over a row that lacks any
 * of these ids, or has one of another type, throws. No listeners are set, so unbind() only nulls
 * fields and refuses a second call.
 */
package com.dalvonix.commandlink.flowdocument;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class FlowMainActivity$DataAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FlowMainActivity.DataAdapter.ViewHolder target;

  @UiThread
  public FlowMainActivity$DataAdapter$ViewHolder_ViewBinding(FlowMainActivity.DataAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.imageLevel = Utils.findRequiredViewAsType(source, R.id.imageLevel, "field 'imageLevel'", ImageView.class);
    target.tvLabel = Utils.findRequiredViewAsType(source, R.id.tvLabel, "field 'tvLabel'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.imageView2 = Utils.findRequiredViewAsType(source, R.id.imageView2, "field 'imageView2'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FlowMainActivity.DataAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageLevel = null;
    target.tvLabel = null;
    target.tvDate = null;
    target.tvName = null;
    target.imageView2 = null;
  }
}
