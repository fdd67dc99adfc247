/*
 * Binds the views of a GoodsCallPhoneSelectDialog into its fields and sends two button clicks to
 * its methods, using ButterKnife helpers. The constructor looks up each view by id under a root
 * view and stores it in the dialog. It also keeps the two clickable views here, so that unbind can
 * later detach their listeners. unbind may run only once: it nulls every bound field and removes
 * both listeners.
 */
package com.dalvonix.commandlink.operdocument;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class GoodsCallPhoneSelectDialog_ViewBinding implements Unbinder {
  private GoodsCallPhoneSelectDialog target;

  private View btnCloseView;
  private View btnCallView;

  @UiThread
  public GoodsCallPhoneSelectDialog_ViewBinding(GoodsCallPhoneSelectDialog target) {
    // With no explicit root, lookups search the dialog window's whole decor view, so the dialog's
    // content must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GoodsCallPhoneSelectDialog_ViewBinding(final GoodsCallPhoneSelectDialog target,
      View source) {
    this.target = target;

    View view;
    target.tvGoodsName = Utils.findRequiredViewAsType(source, R.id.tvGoodsName, "field 'tvGoodsName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnClose, "field 'btnClose' and method 'closeDialog'");
    target.btnClose = Utils.castView(view, R.id.btnClose, "field 'btnClose'", ImageButton.class);
    btnCloseView = view;
    // The debouncing listener ignores repeat clicks until the first one has been handled, so a
    // double tap calls closeDialog only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeDialog();
      }
    });
    target.tvLinkMan = Utils.findRequiredViewAsType(source, R.id.tvLinkMan, "field 'tvLinkMan'", TextView.class);
    target.tvMobile = Utils.findRequiredViewAsType(source, R.id.tvMobile, "field 'tvMobile'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnCall, "field 'btnCall' and method 'callPhone'");
    target.btnCall = Utils.castView(view, R.id.btnCall, "field 'btnCall'", Button.class);
    btnCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.callPhone();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GoodsCallPhoneSelectDialog target = this.target;
    // A second unbind throws here instead of dereferencing views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvGoodsName = null;
    target.btnClose = null;
    target.tvLinkMan = null;
    target.tvMobile = null;
    target.btnCall = null;

    // Removing the listeners drops the anonymous classes that capture the dialog, so the views no
    // longer keep it reachable.
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
    btnCallView.setOnClickListener(null);
    btnCallView = null;
  }
}
