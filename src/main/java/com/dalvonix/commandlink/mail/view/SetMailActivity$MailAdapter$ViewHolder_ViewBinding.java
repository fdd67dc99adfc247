package com.dalvonix.commandlink.mail.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

/**
 * Butter Knife binding for one list row; it fills the ViewHolder's fields from the row view.
 */
public class SetMailActivity$MailAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SetMailActivity.MailAdapter.ViewHolder target;

  @UiThread
  public SetMailActivity$MailAdapter$ViewHolder_ViewBinding(SetMailActivity.MailAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mailtype1 = Utils.findRequiredViewAsType(source, R.id.mailtype1, "field 'mailtype1'", ImageView.class);
    target.tvMailAddress = Utils.findRequiredViewAsType(source, R.id.tvMailAddress, "field 'tvMailAddress'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetMailActivity.MailAdapter.ViewHolder target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the holder's references to the row views.
    target.mailtype1 = null;
    target.tvMailAddress = null;
  }
}
