/*
 * Wires a session row's views into a SessionViewHolder and detaches them again. The constructor
 * looks up each of nine view ids inside the row's root view and stores it, cast to the expected
 * widget type, in the matching holder field. unbind later clears all nine fields. One binding
 * serves one holder, and unbind may run only once.
 */
package com.dalvonix.commandlink.message.groupcall;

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

public class GroupCallListActivity$SessionAdapter$SessionViewHolder_ViewBinding implements Unbinder {
  private GroupCallListActivity.SessionAdapter.SessionViewHolder target;

  @UiThread
  public GroupCallListActivity$SessionAdapter$SessionViewHolder_ViewBinding(
      GroupCallListActivity.SessionAdapter.SessionViewHolder target, View source) {
    this.target = target;

    // Each lookup throws an exception that names the field if the id is missing from the inflated
    // row or belongs to another widget type, so the row layout must contain all nine ids with
    // these types.
    target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", RelativeLayout.class);
    target.rowBG = Utils.findRequiredViewAsType(source, R.id.rowBG, "field 'rowBG'", LinearLayout.class);
    target.imageLevel = Utils.findRequiredViewAsType(source, R.id.imageLevel, "field 'imageLevel'", ImageView.class);
    target.pnlStatus = Utils.findRequiredViewAsType(source, R.id.pnlStatus, "field 'pnlStatus'", RelativeLayout.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
    target.rowButton = Utils.findRequiredViewAsType(source, R.id.rowButton, "field 'rowButton'", ImageView.class);
    target.rowFG = Utils.findRequiredViewAsType(source, R.id.rowFG, "field 'rowFG'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupCallListActivity.SessionAdapter.SessionViewHolder target = this.target;
    // A second call throws instead of quietly doing nothing, because the first call left target
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.delete = null;
    target.rowBG = null;
    target.imageLevel = null;
    target.pnlStatus = null;
    target.tvName = null;
    target.tvDate = null;
    target.tvContent = null;
    target.rowButton = null;
    target.rowFG = null;
  }
}
