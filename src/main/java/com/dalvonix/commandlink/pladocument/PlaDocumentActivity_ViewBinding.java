/*
 * Wires PlaDocumentActivity's fields to views in its layout and routes a click on any of the five
 * event buttons to showTab with that button. The clicked views are kept so unbind can detach their
 * listeners. unbind clears the target, nulls every bound field and then removes each listener, and
 * a second unbind throws.
 */
package com.dalvonix.commandlink.pladocument;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class PlaDocumentActivity_ViewBinding implements Unbinder {
  private PlaDocumentActivity target;

  /**
   * Kept only so unbind can still reach each button and remove its listener after the target's
   * fields are nulled.
   */
  private View event1ClickView;
  private View event2ClickView;
  private View event3ClickView;
  private View event4ClickView;
  private View event5ClickView;

  @UiThread
  public PlaDocumentActivity_ViewBinding(PlaDocumentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlaDocumentActivity_ViewBinding(final PlaDocumentActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    View view;
    // Looked up untyped first, so the same view serves both the field cast and the click listener.
    view = Utils.findRequiredView(source, R.id.btn_event_1, "field 'btnEvent1' and method 'showTab'");
    target.btnEvent1 = Utils.castView(view, R.id.btn_event_1, "field 'btnEvent1'", Button.class);
    event1ClickView = view;
    // ButterKnife's debouncing listener drops clicks that arrive before it re-enables itself on
    // the next main-loop pass, so a quick double tap reaches showTab once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // castParam casts the clicked view to Button for showTab. All five listeners are
        // identical, and showTab tells the buttons apart by their tags.
        target.showTab(Utils.castParam(clicked, "doClick", 0, "showTab", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_event_2, "field 'btnEvent2' and method 'showTab'");
    target.btnEvent2 = Utils.castView(view, R.id.btn_event_2, "field 'btnEvent2'", Button.class);
    event2ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.showTab(Utils.castParam(clicked, "doClick", 0, "showTab", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_event_3, "field 'btnEvent3' and method 'showTab'");
    target.btnEvent3 = Utils.castView(view, R.id.btn_event_3, "field 'btnEvent3'", Button.class);
    event3ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.showTab(Utils.castParam(clicked, "doClick", 0, "showTab", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_event_4, "field 'btnEvent4' and method 'showTab'");
    target.btnEvent4 = Utils.castView(view, R.id.btn_event_4, "field 'btnEvent4'", Button.class);
    event4ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.showTab(Utils.castParam(clicked, "doClick", 0, "showTab", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_event_5, "field 'btnEvent5' and method 'showTab'");
    target.btnEvent5 = Utils.castView(view, R.id.btn_event_5, "field 'btnEvent5'", Button.class);
    event5ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.showTab(Utils.castParam(clicked, "doClick", 0, "showTab", 0, Button.class));
      }
    });
    // The remaining views have no listeners and are bound by type only.
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.fragSubFrame = Utils.findRequiredViewAsType(source, R.id.fragSubFrame, "field 'fragSubFrame'", FrameLayout.class);
    target.mainContent = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'mainContent'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaDocumentActivity target = this.target;
    // A second unbind throws. target is nulled before anything else, so that check holds.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.btnEvent1 = null;
    target.btnEvent2 = null;
    target.btnEvent3 = null;
    target.btnEvent4 = null;
    target.btnEvent5 = null;
    target.appbar = null;
    target.fragSubFrame = null;
    target.mainContent = null;

    // Removing each listener stops later taps from calling into the activity after unbind.
    event1ClickView.setOnClickListener(null);
    event1ClickView = null;
    event2ClickView.setOnClickListener(null);
    event2ClickView = null;
    event3ClickView.setOnClickListener(null);
    event3ClickView = null;
    event4ClickView.setOnClickListener(null);
    event4ClickView = null;
    event5ClickView.setOnClickListener(null);
    event5ClickView = null;
  }
}
