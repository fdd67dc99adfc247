/*
 * Fills LoginActivity's annotated fields with views found by id and sends clicks on the login,
 * register and settings controls to dologin, openReg and openSetting. The three clickable views
 * are kept in their own fields so that unbind can remove their listeners after it nulls the
 * activity's fields. unbind may run only once.
 */
package com.dalvonix.commandlink.main.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;
import com.xw.repo.XEditText;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View btnLoginView;

  private View btnReguserView;

  private View btnSettingView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the search root, which holds the layout set in onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // Every lookup throws if its id is missing or the view has a different type, and the message
    // names the field.
    target.lblPassword = Utils.findRequiredViewAsType(source, R.id.lblPassword, "field 'lblPassword'", TextView.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", XEditText.class);
    view = Utils.findRequiredView(source, R.id.btnLogin, "field 'btnLogin' and method 'dologin'");
    target.btnLogin = Utils.castView(view, R.id.btnLogin, "field 'btnLogin'", Button.class);
    btnLoginView = view;
    // Debounced so a quick double tap does not start two login requests and two wait dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dologin();
      }
    });
    // btnReguser is bound as a TextView but handles clicks like a button, with the same
    // debouncing.
    view = Utils.findRequiredView(source, R.id.btnReguser, "field 'btnReguser' and method 'openReg'");
    target.btnReguser = Utils.castView(view, R.id.btnReguser, "field 'btnReguser'", TextView.class);
    btnReguserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openReg();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSetting, "field 'btnSetting' and method 'openSetting'");
    target.btnSetting = Utils.castView(view, R.id.btnSetting, "field 'btnSetting'", TextView.class);
    btnSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSetting();
      }
    });
    target.pnlSetting = Utils.findRequiredViewAsType(source, R.id.pnlSetting, "field 'pnlSetting'", RelativeLayout.class);
    target.edtUsername = Utils.findRequiredViewAsType(source, R.id.username, "field 'edtUsername'", EditText.class);
    target.imgTopBanner = Utils.findRequiredViewAsType(source, R.id.imgTopBanner, "field 'imgTopBanner'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblPassword = null;
    target.password = null;
    target.btnLogin = null;
    target.btnReguser = null;
    target.btnSetting = null;
    target.pnlSetting = null;
    target.edtUsername = null;
    target.imgTopBanner = null;

    // Removing each listener drops an anonymous callback that holds the activity through the
    // captured target.
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
    btnReguserView.setOnClickListener(null);
    btnReguserView = null;
    btnSettingView.setOnClickListener(null);
    btnSettingView = null;
  }
}
