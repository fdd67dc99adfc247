/*
 * Wires the four views of one attachment row into a MailAdapter ViewHolder, then releases them.
 * The constructor looks up each view by id inside the row view and stores it on the holder, and
 * unbind sets those fields back to null.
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

public class MailFolderActivity$MailAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MailFolderActivity.MailAdapter.ViewHolder target;

  @UiThread
  public MailFolderActivity$MailAdapter$ViewHolder_ViewBinding(
      MailFolderActivity.MailAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view is not of the given class.
    // The quoted field name goes into that error message.
    target.imgFiletype = Utils.findRequiredViewAsType(source, R.id.imgFiletype, "field 'imgFiletype'", ImageView.class);
    target.tvFilename = Utils.findRequiredViewAsType(source, R.id.tvFilename, "field 'tvFilename'", TextView.class);
    target.img2 = Utils.findRequiredViewAsType(source, R.id.img2, "field 'img2'", ImageView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MailFolderActivity.MailAdapter.ViewHolder target = this.target;
    // target is cleared before the fields are nulled, so a second unbind call fails here instead
    // of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgFiletype = null;
    target.tvFilename = null;
    target.img2 = null;
    target.container = null;
  }
}
