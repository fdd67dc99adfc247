package com.dalvonix.commandlink.mail.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

/**
 * Butter Knife binding for SetMailDetailActivity; it fills the fields and wires the click and
 * focus handlers to the annotated methods.
 */
public class SetMailDetailActivity_ViewBinding implements Unbinder {
  private SetMailDetailActivity target;

  /**
   * Views with listeners are kept so unbind can remove the listeners.
   */
  private View edtMailAddressView;

  private View swSSLView;

  private View btnSaveView;

  private View btnDeleteView;

  private View btnCheckMailView;

  @UiThread
  public SetMailDetailActivity_ViewBinding(SetMailDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetMailDetailActivity_ViewBinding(final SetMailDetailActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The address field is both a bound field and the focus-change source, so it is looked up once
    // and then cast.
    view = Utils.findRequiredView(source, R.id.edtMailAddress, "field 'edtMailAddress' and method 'onFocusChanged'");
    target.edtMailAddress = Utils.castView(view, R.id.edtMailAddress, "field 'edtMailAddress'", EditText.class);
    edtMailAddressView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChanged(p1);
      }
    });
    target.edtUsername = Utils.findRequiredViewAsType(source, R.id.edtUsername, "field 'edtUsername'", EditText.class);
    target.edtPassword = Utils.findRequiredViewAsType(source, R.id.edtPassword, "field 'edtPassword'", EditText.class);
    target.edtServer = Utils.findRequiredViewAsType(source, R.id.edtServer, "field 'edtServer'", EditText.class);
    target.edtPort = Utils.findRequiredViewAsType(source, R.id.edtPort, "field 'edtPort'", EditText.class);
    target.edtSmtpServer = Utils.findRequiredViewAsType(source, R.id.edtSmtpServer, "field 'edtSmtpServer'", EditText.class);
    target.edtSmtpPort = Utils.findRequiredViewAsType(source, R.id.edtSmtpPort, "field 'edtSmtpPort'", EditText.class);
    view = Utils.findRequiredView(source, R.id.swSSL, "field 'swSSL' and method 'onSSLClick'");
    target.swSSL = Utils.castView(view, R.id.swSSL, "field 'swSSL'", Switch.class);
    swSSLView = view;
    // DebouncingOnClickListener drops further clicks until the current click has been handled,
    // which prevents double submission from fast taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSSLClick();
      }
    });
    target.swType = Utils.findRequiredViewAsType(source, R.id.swType, "field 'swType'", Switch.class);
    view = Utils.findRequiredView(source, R.id.btnSave, "field 'btnSave' and method 'savemailconf'");
    target.btnSave = Utils.castView(view, R.id.btnSave, "field 'btnSave'", Button.class);
    btnSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.savemailconf();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDelete, "field 'btnDelete' and method 'deleteMailConf'");
    target.btnDelete = Utils.castView(view, R.id.btnDelete, "field 'btnDelete'", Button.class);
    btnDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteMailConf();
      }
    });
    target.contentSetMailDetail = Utils.findRequiredViewAsType(source, R.id.content_set_mail_detail, "field 'contentSetMailDetail'", LinearLayout.class);
    // btnCheckMail has only a click method and no field, so it is looked up and not stored on the
    // activity.
    view = Utils.findRequiredView(source, R.id.btnCheckMail, "method 'checkMailConf'");
    btnCheckMailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkMailConf();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SetMailDetailActivity target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.toolbar = null;
    target.edtMailAddress = null;
    target.edtUsername = null;
    target.edtPassword = null;
    target.edtServer = null;
    target.edtPort = null;
    target.edtSmtpServer = null;
    target.edtSmtpPort = null;
    target.swSSL = null;
    target.swType = null;
    target.btnSave = null;
    target.btnDelete = null;
    target.contentSetMailDetail = null;

    // Removing the listeners stops the view from holding the activity after unbind.
    edtMailAddressView.setOnFocusChangeListener(null);
    edtMailAddressView = null;
    swSSLView.setOnClickListener(null);
    swSSLView = null;
    btnSaveView.setOnClickListener(null);
    btnSaveView = null;
    btnDeleteView.setOnClickListener(null);
    btnDeleteView = null;
    btnCheckMailView.setOnClickListener(null);
    btnCheckMailView = null;
  }
}
