/*
 * Binds a MainActivity to its layout: it fills the activity's view fields by id and wires the
 * search button and five menu buttons to their handlers through debounced click listeners. The
 * views with listeners are kept here so unbind can detach them. unbind clears the activity's
 * fields and these listeners, and throws if called twice.
 */
package com.dalvonix.commandlink.main.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * These fields hold only the views that received click listeners. btnMenu06 and mainContent are
   * bound without one and are not kept.
   */
  private View btnSearchView;

  private View btnMenu01View;

  private View btnMenu02View;

  private View btnMenu03View;

  private View btnMenu04View;

  private View btnMenu05View;

  /**
   * The one-argument form searches the activity's whole window from its decor view, so the content
   * view must already be set.
   */
  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // The lookup throws, naming the quoted field, if edtSearch is missing or is not an EditText.
    target.edtSearch = Utils.findRequiredViewAsType(source, R.id.edtSearch, "field 'edtSearch'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnSearch, "field 'btnSearch' and method 'openSearch'");
    target.btnSearch = Utils.castView(view, R.id.btnSearch, "field 'btnSearch'", Button.class);
    btnSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSearch();
      }
    });
    target.layHeader = Utils.findRequiredViewAsType(source, R.id.layHeader, "field 'layHeader'", LinearLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // Each of the five menu buttons calls a different activity method: 01 openPlaActivity, 02
    // openPlaDocument, 03 openGuardMain, 04 openOperDocument, 05 openMessage.
    view = Utils.findRequiredView(source, R.id.btnMenu01, "field 'btnMenu01' and method 'openPlaActivity'");
    target.btnMenu01 = Utils.castView(view, R.id.btnMenu01, "field 'btnMenu01'", AppCompatButton.class);
    btnMenu01View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openPlaActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMenu02, "field 'btnMenu02' and method 'openPlaDocument'");
    target.btnMenu02 = Utils.castView(view, R.id.btnMenu02, "field 'btnMenu02'", AppCompatButton.class);
    btnMenu02View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openPlaDocument();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMenu03, "field 'btnMenu03' and method 'openGuardMain'");
    target.btnMenu03 = Utils.castView(view, R.id.btnMenu03, "field 'btnMenu03'", AppCompatButton.class);
    btnMenu03View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openGuardMain();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMenu04, "field 'btnMenu04' and method 'openOperDocument'");
    target.btnMenu04 = Utils.castView(view, R.id.btnMenu04, "field 'btnMenu04'", AppCompatButton.class);
    btnMenu04View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openOperDocument();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMenu05, "field 'btnMenu05' and method 'openMessage'");
    target.btnMenu05 = Utils.castView(view, R.id.btnMenu05, "field 'btnMenu05'", AppCompatButton.class);
    btnMenu05View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openMessage();
      }
    });
    // btnMenu06 is only stored as a field, so any click behavior for it has to be set elsewhere.
    target.btnMenu06 = Utils.findRequiredViewAsType(source, R.id.btnMenu06, "field 'btnMenu06'", AppCompatButton.class);
    target.mainContent = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'mainContent'", LinearLayout.class);
  }

  /**
   * target is set to null before the fields are cleared, so a repeated call throws
   * IllegalStateException. Overrides must call this method.
   */
  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtSearch = null;
    target.btnSearch = null;
    target.layHeader = null;
    target.toolbar = null;
    target.btnMenu01 = null;
    target.btnMenu02 = null;
    target.btnMenu03 = null;
    target.btnMenu04 = null;
    target.btnMenu05 = null;
    target.btnMenu06 = null;
    target.mainContent = null;

    // Removing the click listeners drops the anonymous handlers, which capture the activity, from
    // the views.
    btnSearchView.setOnClickListener(null);
    btnSearchView = null;
    btnMenu01View.setOnClickListener(null);
    btnMenu01View = null;
    btnMenu02View.setOnClickListener(null);
    btnMenu02View = null;
    btnMenu03View.setOnClickListener(null);
    btnMenu03View = null;
    btnMenu04View.setOnClickListener(null);
    btnMenu04View = null;
    btnMenu05View.setOnClickListener(null);
    btnMenu05View = null;
  }
}
