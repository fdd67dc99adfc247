/*
 * Connects a SessionViewHolder's fields to the views inside one inflated row, and disconnects them
 * again. The constructor looks up each field by resource id with findRequiredViewAsType, which
 * throws if a view is missing or of the wrong class, so a layout change surfaces as soon as the
 * row is created. unbind nulls every field.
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

public class GroupMessageActivity$SessionAdapter$SessionViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the bound holder until unbind. Its null value is how a second unbind is detected.
   */
  private GroupMessageActivity.SessionAdapter.SessionViewHolder target;

  @UiThread
  public GroupMessageActivity$SessionAdapter$SessionViewHolder_ViewBinding(GroupMessageActivity.SessionAdapter.SessionViewHolder target,
      View source) {
    this.target = target;

    target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", RelativeLayout.class);
    target.rowBG = Utils.findRequiredViewAsType(source, R.id.rowBG, "field 'rowBG'", LinearLayout.class);
    target.imageLevel = Utils.findRequiredViewAsType(source, R.id.imageLevel, "field 'imageLevel'", ImageView.class);
    target.pnlStatus = Utils.findRequiredViewAsType(source, R.id.pnlStatus, "field 'pnlStatus'", RelativeLayout.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.tvNewCount = Utils.findRequiredViewAsType(source, R.id.tvNewCount, "field 'tvNewCount'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
    target.rowButton = Utils.findRequiredViewAsType(source, R.id.rowButton, "field 'rowButton'", ImageView.class);
    target.rowFG = Utils.findRequiredViewAsType(source, R.id.rowFG, "field 'rowFG'", LinearLayout.class);
    target.pnlTextContent = Utils.findRequiredViewAsType(source, R.id.pnlTextContent, "field 'pnlTextContent'", RelativeLayout.class);
    target.imgMuteNotify = Utils.findRequiredViewAsType(source, R.id.imgMuteNotify, "field 'imgMuteNotify'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupMessageActivity.SessionAdapter.SessionViewHolder target = this.target;
    // A second unbind throws instead of silently doing nothing, because target was nulled on the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.delete = null;
    target.rowBG = null;
    target.imageLevel = null;
    target.pnlStatus = null;
    target.tvName = null;
    target.tvDate = null;
    target.tvNewCount = null;
    target.tvContent = null;
    target.rowButton = null;
    target.rowFG = null;
    target.pnlTextContent = null;
    target.imgMuteNotify = null;
  }
}
