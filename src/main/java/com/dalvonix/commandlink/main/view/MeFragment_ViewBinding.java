/*
 * Connects MeFragment's annotated fields and click handlers to the views in its layout, and undoes
 * that connection on unbind. The constructor looks up each view by id and fails at once if a
 * required view is missing or of the wrong type. It attaches a debouncing listener to the five
 * clickable views: the avatar and four panels. unbind clears the fields and removes the listeners,
 * and it works only once.
 */
package com.dalvonix.commandlink.main.view;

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

public class MeFragment_ViewBinding implements Unbinder {
  /**
   * Set to null on unbind; a null here marks the binding as already released.
   */
  private MeFragment target;

  /**
   * Each of these view fields keeps one clickable view so unbind can still detach its listener
   * after the fragment's own field is cleared.
   */
  private View view2131296719;

  private View view2131297107;

  private View view2131297106;

  private View view2131297074;

  private View view2131297105;

  @UiThread
  public MeFragment_ViewBinding(final MeFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an IllegalStateException naming the field when the id is
    // absent or the view is of another class.
    target.tvDepartment = Utils.findRequiredViewAsType(source, R.id.tvDepartment, "field 'tvDepartment'", TextView.class);
    // One lookup serves both the field and the click handler, so the message names both.
    view = Utils.findRequiredView(source, R.id.imgPerson, "field 'imgPerson' and method 'setUserImage'");
    target.imgPerson = Utils.castView(view, R.id.imgPerson, "field 'imgPerson'", ImageView.class);
    view2131296719 = view;
    // The debouncing listener ignores repeat clicks that arrive before the previous click has been
    // handled, so a double tap starts the picker only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setUserImage();
      }
    });
    target.tvUsername = Utils.findRequiredViewAsType(source, R.id.tvUsername, "field 'tvUsername'", TextView.class);
    target.tvUserHeadShip = Utils.findRequiredViewAsType(source, R.id.tvUserHeadShip, "field 'tvUserHeadShip'", TextView.class);
    target.tvMobile = Utils.findRequiredViewAsType(source, R.id.tvMobile, "field 'tvMobile'", TextView.class);
    view = Utils.findRequiredView(source, R.id.pnlworkshare, "field 'pnlworkshare' and method 'openWorkshare'");
    target.pnlworkshare = Utils.castView(view, R.id.pnlworkshare, "field 'pnlworkshare'", LinearLayout.class);
    view2131297107 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openWorkshare();
      }
    });
    view = Utils.findRequiredView(source, R.id.pnlsysset, "field 'pnlsysset' and method 'openSysSet'");
    target.pnlsysset = Utils.castView(view, R.id.pnlsysset, "field 'pnlsysset'", LinearLayout.class);
    view2131297106 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSysSet();
      }
    });
    view = Utils.findRequiredView(source, R.id.pnlHelp, "field 'pnlHelp' and method 'callHelp'");
    target.pnlHelp = Utils.castView(view, R.id.pnlHelp, "field 'pnlHelp'", LinearLayout.class);
    view2131297074 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.callHelp();
      }
    });
    view = Utils.findRequiredView(source, R.id.pnlexit, "field 'pnlexit' and method 'doExit'");
    target.pnlexit = Utils.castView(view, R.id.pnlexit, "field 'pnlexit'", LinearLayout.class);
    view2131297105 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doExit();
      }
    });
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tvVersion, "field 'tvVersion'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MeFragment target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDepartment = null;
    target.imgPerson = null;
    target.tvUsername = null;
    target.tvUserHeadShip = null;
    target.tvMobile = null;
    target.pnlworkshare = null;
    target.pnlsysset = null;
    target.pnlHelp = null;
    target.pnlexit = null;
    target.tvVersion = null;

    // Removing the listeners stops the views from reaching the fragment through their click
    // handlers.
    view2131296719.setOnClickListener(null);
    view2131296719 = null;
    view2131297107.setOnClickListener(null);
    view2131297107 = null;
    view2131297106.setOnClickListener(null);
    view2131297106 = null;
    view2131297074.setOnClickListener(null);
    view2131297074 = null;
    view2131297105.setOnClickListener(null);
    view2131297105 = null;
  }
}
