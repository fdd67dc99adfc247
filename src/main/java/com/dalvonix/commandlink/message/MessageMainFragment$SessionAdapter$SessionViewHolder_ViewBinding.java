/*
 * Binds the views of one session row in MessageMainFragment's list to the fields of
 * SessionViewHolder and clears them on unbind. The ids are looked up under the source view passed
 * in, so they resolve only within that row. Each lookup is required and throws if the id is absent
 * or the view has another type. No click handlers are wired in this class.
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

public class MessageMainFragment$SessionAdapter$SessionViewHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private MessageMainFragment.SessionAdapter.SessionViewHolder target;

  /**
   * There is no window-based constructor here, because a view holder has no window; callers must
   * pass the row's root view as source.
   */
  @UiThread
  public MessageMainFragment$SessionAdapter$SessionViewHolder_ViewBinding(
      MessageMainFragment.SessionAdapter.SessionViewHolder target, View source) {
    this.target = target;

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
    MessageMainFragment.SessionAdapter.SessionViewHolder target = this.target;
    // A second unbind throws IllegalStateException rather than clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields only drops the holder's references to the row views; the views themselves
    // are left untouched.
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
