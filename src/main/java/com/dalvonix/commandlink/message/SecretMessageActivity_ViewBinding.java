/*
 * Links SecretMessageActivity's content text, content panel and close button to its fields, and
 * makes a close-button click call close(). Each lookup throws if the id is missing or the type
 * does not match. unbind clears the fields and detaches the listener.
 */
package com.dalvonix.commandlink.message;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class SecretMessageActivity_ViewBinding implements Unbinder {
  private SecretMessageActivity target;

  /**
   * Kept apart from target.btnClose so that the listener can be removed once the target's fields
   * are null.
   */
  private View btnCloseView;

  @UiThread
  public SecretMessageActivity_ViewBinding(SecretMessageActivity target) {
    // Lookups start at the activity window's decor view, so the layout must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SecretMessageActivity_ViewBinding(final SecretMessageActivity target, View source) {
    this.target = target;

    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
    target.contentSecretMessage = Utils.findRequiredViewAsType(source, R.id.content_secret_message, "field 'contentSecretMessage'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btnClose, "field 'btnClose' and method 'close'");
    target.btnClose = Utils.castView(view, R.id.btnClose, "field 'btnClose'", ImageView.class);
    btnCloseView = view;
    // The debouncing listener drops clicks that come before its posted runnable runs, so rapid
    // taps call close once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SecretMessageActivity target = this.target;
    // Throws on a second call, so each binding is unbound once only.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;
    target.contentSecretMessage = null;
    target.btnClose = null;

    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
  }
}
