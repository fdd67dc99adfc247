/*
 * Binds the activity's eight annotated view fields to views found by id and clears them again on
 * unbind. The one-argument constructor searches the window's decor view. Each lookup fails with an
 * error naming the field if the id is missing or the view has another type. unbind works once; a
 * second call throws IllegalStateException.
 */
package com.dalvonix.commandlink.meeting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class MeetingActivity_ViewBinding implements Unbinder {
  private MeetingActivity target;

  @UiThread
  public MeetingActivity_ViewBinding(MeetingActivity target) {
    // The decor view is the root of the whole window, so every id in the content layout can be
    // found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MeetingActivity_ViewBinding(MeetingActivity target, View source) {
    this.target = target;

    // The quoted field name is what the error reports when this lookup fails.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
    target.textTips = Utils.findRequiredViewAsType(source, R.id.text_tips, "field 'textTips'", TextView.class);
    target.surface1 = Utils.findRequiredViewAsType(source, R.id.surface_1, "field 'surface1'", SurfaceView.class);
    target.surface2 = Utils.findRequiredViewAsType(source, R.id.surface_2, "field 'surface2'", SurfaceView.class);
    target.editMyId = Utils.findRequiredViewAsType(source, R.id.edit_my_id, "field 'editMyId'", EditText.class);
    target.editPeerId = Utils.findRequiredViewAsType(source, R.id.edit_peer_id, "field 'editPeerId'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MeetingActivity target = this.target;
    // target is cleared first, so a repeated unbind throws instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.toolbar = null;
    target.textTitle = null;
    target.textTips = null;
    target.surface1 = null;
    target.surface2 = null;
    target.editMyId = null;
    target.editPeerId = null;
  }
}
