/*
 * Connects RegActivity's annotated view fields to views found under a root view, and wires the
 * register button, settings text and check-code button to regUser, openSetting and genCheckCode.
 * The one-argument constructor uses the activity window's decor view as the root. Each lookup
 * fails with an error naming the field if the view is absent or of the wrong type. The three
 * clickable views are kept here so unbind can detach their listeners after the activity's fields
 * are cleared.
 */
package com.dalvonix.commandlink.main.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class RegActivity_ViewBinding implements Unbinder {
  private RegActivity target;

  private View btnRegView;
  private View tvSettingView;
  private View btnCheckCodeView;

  /**
   * Searches the whole window, so it must be called after setContentView has inflated the layout.
   */
  @UiThread
  public RegActivity_ViewBinding(RegActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegActivity_ViewBinding(final RegActivity target, View source) {
    this.target = target;

    View view;
    target.imgTopBanner = Utils.findRequiredViewAsType(source, R.id.imgTopBanner, "field 'imgTopBanner'", ImageView.class);
    target.edtMobile = Utils.findRequiredViewAsType(source, R.id.edtMobile, "field 'edtMobile'", EditText.class);
    target.edtPassword = Utils.findRequiredViewAsType(source, R.id.edtPassword, "field 'edtPassword'", EditText.class);
    target.pnlReginfo = Utils.findRequiredViewAsType(source, R.id.pnlReginfo, "field 'pnlReginfo'", LinearLayout.class);
    target.lvDeptInfo = Utils.findRequiredViewAsType(source, R.id.lvDeptInfo, "field 'lvDeptInfo'", ListView.class);
    // The description names both the field and the click method, so an error for this id points at
    // both users of it.
    view = Utils.findRequiredView(source, R.id.btnReg, "field 'btnReg' and method 'regUser'");
    target.btnReg = Utils.castView(view, R.id.btnReg, "field 'btnReg'", Button.class);
    btnRegView = view;
    // The debouncing listener drops repeat taps that come too quickly, which keeps a double tap
    // from starting two registrations.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.regUser();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSetting, "field 'tvSetting' and method 'openSetting'");
    target.tvSetting = Utils.castView(view, R.id.tvSetting, "field 'tvSetting'", TextView.class);
    tvSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSetting();
      }
    });
    target.edtUsername = Utils.findRequiredViewAsType(source, R.id.edtUsername, "field 'edtUsername'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnCheckCode, "field 'btnCheckCode' and method 'genCheckCode'");
    target.btnCheckCode = Utils.castView(view, R.id.btnCheckCode, "field 'btnCheckCode'", Button.class);
    btnCheckCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.genCheckCode();
      }
    });
    target.edtCheckCode = Utils.findRequiredViewAsType(source, R.id.edtCheckCode, "field 'edtCheckCode'", EditText.class);
  }

  /**
   * Nulls every bound field and removes the three click listeners. Calling it a second time throws
   * IllegalStateException, because target is cleared on the first call.
   */
  @Override
  @CallSuper
  public void unbind() {
    RegActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgTopBanner = null;
    target.edtMobile = null;
    target.edtPassword = null;
    target.pnlReginfo = null;
    target.lvDeptInfo = null;
    target.btnReg = null;
    target.tvSetting = null;
    target.edtUsername = null;
    target.btnCheckCode = null;
    target.edtCheckCode = null;

    // Listeners are removed through the stored views rather than target.btnReg and the others,
    // which were set to null just above.
    btnRegView.setOnClickListener(null);
    btnRegView = null;
    tvSettingView.setOnClickListener(null);
    tvSettingView = null;
    btnCheckCodeView.setOnClickListener(null);
    btnCheckCodeView = null;
  }
}
