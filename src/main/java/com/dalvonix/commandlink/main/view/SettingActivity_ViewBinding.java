/*
 * Connects SettingActivity's annotated fields, such as the title, toolbar, server edit boxes, VPN
 * switch, version text and logout button, to views under a root view. Only the logout button gets
 * a click handler, which calls logout through a debouncing listener. The one-argument constructor
 * searches the activity window's decor view. unbind nulls the fields, detaches the listener and
 * throws IllegalStateException if it is called again.
 */
package com.dalvonix.commandlink.main.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  private View btnLogoutView;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    // Uses the window's decor view as the search root, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.edtDataComServer = Utils.findRequiredViewAsType(source, R.id.edtDataComServer, "field 'edtDataComServer'", EditText.class);
    target.edtMsgServer = Utils.findRequiredViewAsType(source, R.id.edtMsgServer, "field 'edtMsgServer'", EditText.class);
    target.edtMsgServerPort = Utils.findRequiredViewAsType(source, R.id.edtMsgServerPort, "field 'edtMsgServerPort'", EditText.class);
    target.edtUdpMsgServer = Utils.findRequiredViewAsType(source, R.id.edtUdpMsgServer, "field 'edtUdpMsgServer'", EditText.class);
    target.edtUdpMsgServerPort = Utils.findRequiredViewAsType(source, R.id.edtUdpMsgServerPort, "field 'edtUdpMsgServerPort'", EditText.class);
    target.swUseVPN = Utils.findRequiredViewAsType(source, R.id.swUseVPN, "field 'swUseVPN'", Switch.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tvVersion, "field 'tvVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnLogout, "field 'btnLogout' and method 'logout'");
    target.btnLogout = Utils.castView(view, R.id.btnLogout, "field 'btnLogout'", Button.class);
    btnLogoutView = view;
    // Repeat taps that come too quickly are dropped, so logout is not run twice by one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logout();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.toolbar = null;
    target.edtDataComServer = null;
    target.edtMsgServer = null;
    target.edtMsgServerPort = null;
    target.edtUdpMsgServer = null;
    target.edtUdpMsgServerPort = null;
    target.swUseVPN = null;
    target.tvVersion = null;
    target.btnLogout = null;

    // The stored view is used because target.btnLogout was set to null just above.
    btnLogoutView.setOnClickListener(null);
    btnLogoutView = null;
  }
}
