/*
 * Links the OperMessageDialog's title, message, input box, image, scroll panel and send button to
 * the dialog's fields, and makes a click on the send button call sendOperMessage. unbind undoes
 * both. The constructor must run after the dialog's layout is set, because each lookup throws when
 * its id is missing or the view has another type.
 */
package com.dalvonix.commandlink.message;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class OperMessageDialog_ViewBinding implements Unbinder {
  private OperMessageDialog target;

  /**
   * Kept apart from target.btnSend so that unbind can still remove the click listener after it has
   * cleared the target's fields.
   */
  private View btnSendView;

  @UiThread
  public OperMessageDialog_ViewBinding(OperMessageDialog target) {
    // Uses the dialog window's decor view as the root for every lookup, so any view in the window
    // can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OperMessageDialog_ViewBinding(final OperMessageDialog target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'tvMessage'", TextView.class);
    target.editSendtext = Utils.findRequiredViewAsType(source, R.id.editSendtext, "field 'editSendtext'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btnSend, "field 'btnSend' and method 'sendOperMessage'");
    target.btnSend = Utils.castView(view, R.id.btnSend, "field 'btnSend'", Button.class);
    btnSendView = view;
    // The debouncing listener ignores further clicks until a runnable it posts to the view has
    // run, so a burst of taps sends only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendOperMessage();
      }
    });
    target.imgMessage = Utils.findRequiredViewAsType(source, R.id.imgMessage, "field 'imgMessage'", ImageView.class);
    target.pnlContent = Utils.findRequiredViewAsType(source, R.id.pnlContent, "field 'pnlContent'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OperMessageDialog target = this.target;
    // A second call throws instead of doing nothing, so unbind must be called exactly once for
    // each binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvMessage = null;
    target.editSendtext = null;
    target.btnSend = null;
    target.imgMessage = null;
    target.pnlContent = null;

    btnSendView.setOnClickListener(null);
    btnSendView = null;
  }
}
