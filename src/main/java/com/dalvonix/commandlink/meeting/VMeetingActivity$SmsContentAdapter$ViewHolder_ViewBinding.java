/*
 * Looks up eleven views of a list row holder by id inside the given row view and stores them in
 * the holder; unbind clears all of them and may run only once. There is no one-argument
 * constructor, so the caller always supplies the row view. A lookup whose id is missing or whose
 * view has another type fails with an error naming the field.
 */
package com.dalvonix.commandlink.meeting;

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

public class VMeetingActivity$SmsContentAdapter$ViewHolder_ViewBinding implements Unbinder {
  private VMeetingActivity.SmsContentAdapter.ViewHolder target;

  @UiThread
  public VMeetingActivity$SmsContentAdapter$ViewHolder_ViewBinding(VMeetingActivity.SmsContentAdapter.ViewHolder target,
      View source) {
    // target is stored before the lookups so unbind can reach the holder later.
    this.target = target;

    target.imgUser = Utils.findRequiredViewAsType(source, R.id.imgUser, "field 'imgUser'", ImageView.class);
    target.tvUser = Utils.findRequiredViewAsType(source, R.id.tvUser, "field 'tvUser'", TextView.class);
    // The panels have different types: pnlToAvator and pnlFromUser must be LinearLayouts and
    // pnlToUser a RelativeLayout, or the lookup throws.
    target.pnlToAvator = Utils.findRequiredViewAsType(source, R.id.pnlToAvator, "field 'pnlToAvator'", LinearLayout.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
    target.imgto = Utils.findRequiredViewAsType(source, R.id.imgto, "field 'imgto'", ImageView.class);
    target.pnlToUser = Utils.findRequiredViewAsType(source, R.id.pnlToUser, "field 'pnlToUser'", RelativeLayout.class);
    target.imgUserFrom = Utils.findRequiredViewAsType(source, R.id.imgUserFrom, "field 'imgUserFrom'", ImageView.class);
    target.tvUserFrom = Utils.findRequiredViewAsType(source, R.id.tvUserFrom, "field 'tvUserFrom'", TextView.class);
    target.tvContentFrom = Utils.findRequiredViewAsType(source, R.id.tvContentFrom, "field 'tvContentFrom'", TextView.class);
    target.imgfrom = Utils.findRequiredViewAsType(source, R.id.imgfrom, "field 'imgfrom'", ImageView.class);
    target.pnlFromUser = Utils.findRequiredViewAsType(source, R.id.pnlFromUser, "field 'pnlFromUser'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VMeetingActivity.SmsContentAdapter.ViewHolder target = this.target;
    // A second unbind throws here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgUser = null;
    target.tvUser = null;
    target.pnlToAvator = null;
    target.tvContent = null;
    target.imgto = null;
    target.pnlToUser = null;
    target.imgUserFrom = null;
    target.tvUserFrom = null;
    target.tvContentFrom = null;
    target.imgfrom = null;
    target.pnlFromUser = null;
  }
}
