/*
 * Binds PlaDocMainActivity's annotated fields to views found by id and wires five buttons to its
 * click methods, then undoes all of it in unbind. The constructor looks up each required view,
 * casts it to the field's type and assigns it. It sets a debouncing listener that calls
 * showAllDocs or showEventTypeWindow. It also keeps its own reference to each clicked view,
 * because unbind clears the activity's fields before removing the listeners.
 */
package com.dalvonix.commandlink.pladocument;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

/**
 * Created once per bind; unbind may be called only once, after which the activity's bound fields
 * are null.
 */
public class PlaDocMainActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private PlaDocMainActivity target;

  /**
   * Kept apart from the target's fields so listeners can still be removed after those fields are
   * nulled.
   */
  private View viewSearchAll;
  private View viewEvent1;
  private View viewEvent2;
  private View viewEvent3;
  private View viewEvent4;

  @UiThread
  public PlaDocMainActivity_ViewBinding(PlaDocMainActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlaDocMainActivity_ViewBinding(final PlaDocMainActivity target, View source) {
    this.target = target;

    View view;
    // A missing view or a view of the wrong type throws at once, naming the field in the message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.btn_search_all, "field 'btnSearchAll' and method 'showAllDocs'");
    target.btnSearchAll = Utils.castView(view, R.id.btn_search_all, "field 'btnSearchAll'", Button.class);
    viewSearchAll = view;
    // A debouncing listener ignores rapid repeat clicks, so one tap runs showAllDocs once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showAllDocs();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_event_1, "field 'btnEvent1' and method 'showEventTypeWindow'");
    target.btnEvent1 = Utils.castView(view, R.id.btn_event_1, "field 'btnEvent1'", Button.class);
    viewEvent1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is cast to Button before the call, throwing if it is not one.
        target.showEventTypeWindow(Utils.castParam(p0, "doClick", 0, "showEventTypeWindow", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_event_2, "field 'btnEvent2' and method 'showEventTypeWindow'");
    target.btnEvent2 = Utils.castView(view, R.id.btn_event_2, "field 'btnEvent2'", Button.class);
    viewEvent2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showEventTypeWindow(Utils.castParam(p0, "doClick", 0, "showEventTypeWindow", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_event_3, "field 'btnEvent3' and method 'showEventTypeWindow'");
    target.btnEvent3 = Utils.castView(view, R.id.btn_event_3, "field 'btnEvent3'", Button.class);
    viewEvent3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showEventTypeWindow(Utils.castParam(p0, "doClick", 0, "showEventTypeWindow", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_event_4, "field 'btnEvent4' and method 'showEventTypeWindow'");
    target.btnEvent4 = Utils.castView(view, R.id.btn_event_4, "field 'btnEvent4'", Button.class);
    viewEvent4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showEventTypeWindow(Utils.castParam(p0, "doClick", 0, "showEventTypeWindow", 0, Button.class));
      }
    });
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.lvPlaDocs = Utils.findRequiredViewAsType(source, R.id.lvPlaDocs, "field 'lvPlaDocs'", ListView.class);
    target.mainContent = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'mainContent'", LinearLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaDocMainActivity target = this.target;
    // A second unbind throws instead of silently clearing already-null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.btnSearchAll = null;
    target.btnEvent1 = null;
    target.btnEvent2 = null;
    target.btnEvent3 = null;
    target.btnEvent4 = null;
    target.appbar = null;
    target.lvPlaDocs = null;
    target.mainContent = null;
    target.tvTitle = null;

    // Removing listeners stops later clicks from calling into the released activity.
    viewSearchAll.setOnClickListener(null);
    viewSearchAll = null;
    viewEvent1.setOnClickListener(null);
    viewEvent1 = null;
    viewEvent2.setOnClickListener(null);
    viewEvent2 = null;
    viewEvent3.setOnClickListener(null);
    viewEvent3 = null;
    viewEvent4.setOnClickListener(null);
    viewEvent4 = null;
  }
}
