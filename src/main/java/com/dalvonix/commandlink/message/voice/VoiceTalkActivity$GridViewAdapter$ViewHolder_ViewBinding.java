/*
 * Binds a grid row's ViewHolder to its views: the constructor looks up the image and name views in
 * the inflated row by resource id, and unbind() clears them again.
 */
package com.dalvonix.commandlink.message.voice;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class VoiceTalkActivity$GridViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private VoiceTalkActivity.GridViewAdapter.ViewHolder target;

  @UiThread
  public VoiceTalkActivity$GridViewAdapter$ViewHolder_ViewBinding(VoiceTalkActivity.GridViewAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // If either id is missing from the row layout, or the view has another type, ButterKnife
    // throws, and the quoted field name appears in the message.
    target.imgUser = Utils.findRequiredViewAsType(source, R.id.imgUser, "field 'imgUser'", ImageView.class);
    target.tvUsername = Utils.findRequiredViewAsType(source, R.id.tvUsername, "field 'tvUsername'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VoiceTalkActivity.GridViewAdapter.ViewHolder target = this.target;
    // Target is cleared before the fields, so a second unbind() throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgUser = null;
    target.tvUsername = null;
  }
}
