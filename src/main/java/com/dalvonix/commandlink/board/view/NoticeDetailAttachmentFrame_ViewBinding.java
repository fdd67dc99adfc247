package com.dalvonix.commandlink.board.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

/**
 * Fills NoticeDetailAttachmentFrame's two views from a file row; each lookup throws if the id is
 * missing or the type does not match.
 */
public class NoticeDetailAttachmentFrame_ViewBinding implements Unbinder {
  private NoticeDetailAttachmentFrame target;

  @UiThread
  public NoticeDetailAttachmentFrame_ViewBinding(NoticeDetailAttachmentFrame target, View source) {
    this.target = target;

    target.filename = Utils.findRequiredViewAsType(source, R.id.tvFilename, "field 'filename'", TextView.class);
    target.fileImage = Utils.findRequiredViewAsType(source, R.id.file_img, "field 'fileImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoticeDetailAttachmentFrame target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.filename = null;
    target.fileImage = null;
  }
}
