/*
 * Links NewMessageActivity's annotated fields to views in its layout and routes taps on the
 * receiver picker icon to openSelectRecv. Every lookup is required, so a missing id or a wrong
 * view type throws during binding. unbind clears the fields and the listener and may be called
 * only once. The floating button is not wired here; the activity sets its listener itself.
 */
package com.dalvonix.commandlink.message;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class NewMessageActivity_ViewBinding implements Unbinder {
  private NewMessageActivity target;

  /**
   * Kept so that unbind can remove the click listener after btnSelectReceive has been nulled.
   */
  private View viewBtnSelectReceive;

  @UiThread
  public NewMessageActivity_ViewBinding(NewMessageActivity target) {
    // Using the decor view as the root makes the whole window searchable, including the toolbar.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewMessageActivity_ViewBinding(final NewMessageActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.edtReceiveName = Utils.findRequiredViewAsType(source, R.id.edtReceiveName, "field 'edtReceiveName'", EditText.class);
    // findRequiredView followed by castView is used instead of one typed lookup because the raw
    // view is also needed to attach the listener.
    view = Utils.findRequiredView(source, R.id.btnSelectReceive, "field 'btnSelectReceive' and method 'openSelectRecv'");
    target.btnSelectReceive = Utils.castView(view, R.id.btnSelectReceive, "field 'btnSelectReceive'", ImageView.class);
    viewBtnSelectReceive = view;
    // The debouncing listener drops repeat taps that arrive before the previous one is handled, so
    // one quick double tap opens the picker only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSelectRecv();
      }
    });
    target.edtContent = Utils.findRequiredViewAsType(source, R.id.edtContent, "field 'edtContent'", EditText.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewMessageActivity target = this.target;
    // A second unbind throws IllegalStateException instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.toolbar = null;
    target.edtReceiveName = null;
    target.btnSelectReceive = null;
    target.edtContent = null;
    target.scrollView = null;
    target.fab = null;

    // Detaching the listener removes the view's reference back to the activity through the
    // anonymous listener.
    viewBtnSelectReceive.setOnClickListener(null);
    viewBtnSelectReceive = null;
  }
}
