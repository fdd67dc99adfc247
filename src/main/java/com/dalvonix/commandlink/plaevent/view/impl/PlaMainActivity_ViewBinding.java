/*
 * Binds the views of a PlaMainActivity layout to that activity's fields and wires four event
 * buttons to one click handler, showEventTypeWindow. The constructor looks up each view by id
 * under a root view and casts it to the field's type. The four clicked views are also kept here,
 * so that unbind can detach their listeners. Unbind must run once, after binding: it nulls every
 * bound field and drops the listeners.
 */
package com.dalvonix.commandlink.plaevent.view.impl;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class PlaMainActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value is how a second unbind call is
   * detected.
   */
  private PlaMainActivity target;

  /**
   * Keeps the first event button so unbind can remove its click listener; the three fields after
   * it do the same for the other buttons.
   */
  private View view2131296438;

  private View view2131296439;

  private View view2131296440;

  private View view2131296441;

  /**
   * Uses the window's decor view as the root, so ids are searched across the whole activity
   * window.
   */
  @UiThread
  public PlaMainActivity_ViewBinding(PlaMainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlaMainActivity_ViewBinding(final PlaMainActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has another type, and the
    // quoted text names the field in that error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.btnSearchAll = Utils.findRequiredViewAsType(source, R.id.btn_search_all, "field 'btnSearchAll'", Button.class);
    view = Utils.findRequiredView(source, R.id.btn_event_1, "field 'btnEvent1' and method 'showEventTypeWindow'");
    target.btnEvent1 = Utils.castView(view, R.id.btn_event_1, "field 'btnEvent1'", Button.class);
    view2131296438 = view;
    // Butter Knife's debouncing listener drops a click that comes in right after another one, so a
    // quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is cast to Button and passed on, so showEventTypeWindow can tell which
        // of the four buttons was tapped.
        target.showEventTypeWindow(Utils.<Button>castParam(p0, "doClick", 0, "showEventTypeWindow", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_event_2, "field 'btnEvent2' and method 'showEventTypeWindow'");
    target.btnEvent2 = Utils.castView(view, R.id.btn_event_2, "field 'btnEvent2'", Button.class);
    view2131296439 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showEventTypeWindow(Utils.<Button>castParam(p0, "doClick", 0, "showEventTypeWindow", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_event_3, "field 'btnEvent3' and method 'showEventTypeWindow'");
    target.btnEvent3 = Utils.castView(view, R.id.btn_event_3, "field 'btnEvent3'", Button.class);
    view2131296440 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showEventTypeWindow(Utils.<Button>castParam(p0, "doClick", 0, "showEventTypeWindow", 0, Button.class));
      }
    });
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.mainContent = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'mainContent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_event_4, "field 'btnEvent4' and method 'showEventTypeWindow'");
    target.btnEvent4 = Utils.castView(view, R.id.btn_event_4, "field 'btnEvent4'", Button.class);
    view2131296441 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showEventTypeWindow(Utils.<Button>castParam(p0, "doClick", 0, "showEventTypeWindow", 0, Button.class));
      }
    });
    target.lvPlaDocs = Utils.findRequiredViewAsType(source, R.id.lvPlaDocs, "field 'lvPlaDocs'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read and cleared before any field is touched, so a second call fails at once
    // instead of clearing twice.
    PlaMainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.btnSearchAll = null;
    target.btnEvent1 = null;
    target.btnEvent2 = null;
    target.btnEvent3 = null;
    target.appbar = null;
    target.mainContent = null;
    target.btnEvent4 = null;
    target.lvPlaDocs = null;

    // Each listener captures target, so removing it drops that last reference from the views back
    // to the activity.
    view2131296438.setOnClickListener(null);
    view2131296438 = null;
    view2131296439.setOnClickListener(null);
    view2131296439 = null;
    view2131296440.setOnClickListener(null);
    view2131296440 = null;
    view2131296441.setOnClickListener(null);
    view2131296441 = null;
  }
}
