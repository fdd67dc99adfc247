/*
 * Fills an OutEditMailActivity ViewHolder with seven views found by id in a row view, and nulls
 * them again on unbind.
 */
package com.dalvonix.commandlink.mail.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class OutEditMailActivity$ViewHolder_ViewBinding implements Unbinder {
  private OutEditMailActivity.ViewHolder target;

  @UiThread
  public OutEditMailActivity$ViewHolder_ViewBinding(OutEditMailActivity.ViewHolder target,
      View source) {
    this.target = target;

    // Field names differ from their ids: touxiang takes ivAttachment as an ImageView, and
    // imgTouxiang takes mailStatusLayout as a RelativeLayout. A layout change must keep these
    // types, or the lookup throws.
    target.touxiang = Utils.findRequiredViewAsType(source, R.id.ivAttachment, "field 'touxiang'", ImageView.class);
    target.imgTouxiang = Utils.findRequiredViewAsType(source, R.id.mailStatusLayout, "field 'imgTouxiang'", RelativeLayout.class);
    target.dateTime = Utils.findRequiredViewAsType(source, R.id.date_time, "field 'dateTime'", TextView.class);
    target.returnButton = Utils.findRequiredViewAsType(source, R.id.return_button, "field 'returnButton'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // Every lookup searches only the given row view, so all seven ids must exist in that row
    // layout.
    target.contentText = Utils.findRequiredViewAsType(source, R.id.content_text, "field 'contentText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OutEditMailActivity.ViewHolder target = this.target;
    // Clearing target before the fields means any later unbind call throws with this message.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.touxiang = null;
    target.imgTouxiang = null;
    target.dateTime = null;
    target.returnButton = null;
    target.name = null;
    target.title = null;
    target.contentText = null;
  }
}
