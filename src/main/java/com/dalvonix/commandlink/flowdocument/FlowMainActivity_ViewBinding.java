/*
 * Connects FlowMainActivity's fields to views and sends clicks on all four category buttons to
 * showTab. Each button's view is kept in its own field, so unbind() can remove the listeners after
 * clearing the activity's references. All lookups are required and fail at once on a missing id or
 * the wrong view type.
 */
package com.dalvonix.commandlink.flowdocument;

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

public class FlowMainActivity_ViewBinding implements Unbinder {
  private FlowMainActivity target;

  /**
   * The four button views are held here because the activity's fields are nulled before the
   * listeners are removed.
   */
  private View btnEvent2View;

  private View btnEvent1View;

  private View btnEvent4View;

  private View btnEvent3View;

  @UiThread
  public FlowMainActivity_ViewBinding(FlowMainActivity target) {
    // Uses the window's decor view as the root, so each id is searched across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FlowMainActivity_ViewBinding(final FlowMainActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The buttons are bound in the order 2, 1, 4, 3. The order has no effect, because each lookup
    // is independent.
    view = Utils.findRequiredView(source, R.id.btn_event_2, "field 'btnEvent2' and method 'showTab'");
    target.btnEvent2 = Utils.castView(view, R.id.btn_event_2, "field 'btnEvent2'", Button.class);
    btnEvent2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked view to Button for showTab, which then reads that button's
        // tag. The four listeners differ only in the view they are attached to.
        target.showTab(Utils.castParam(p0, "doClick", 0, "showTab", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_event_1, "field 'btnEvent1' and method 'showTab'");
    target.btnEvent1 = Utils.castView(view, R.id.btn_event_1, "field 'btnEvent1'", Button.class);
    btnEvent1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showTab(Utils.castParam(p0, "doClick", 0, "showTab", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_event_4, "field 'btnEvent4' and method 'showTab'");
    target.btnEvent4 = Utils.castView(view, R.id.btn_event_4, "field 'btnEvent4'", Button.class);
    btnEvent4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showTab(Utils.castParam(p0, "doClick", 0, "showTab", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_event_3, "field 'btnEvent3' and method 'showTab'");
    target.btnEvent3 = Utils.castView(view, R.id.btn_event_3, "field 'btnEvent3'", Button.class);
    btnEvent3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showTab(Utils.castParam(p0, "doClick", 0, "showTab", 0, Button.class));
      }
    });
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.lvPlaDocs = Utils.findRequiredViewAsType(source, R.id.lvPlaDocs, "field 'lvPlaDocs'", ListView.class);
    target.mainContent = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'mainContent'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FlowMainActivity target = this.target;
    // Guards against a second call: target is nulled right after this check, so unbinding twice
    // throws instead of touching cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.toolbar = null;
    target.btnEvent2 = null;
    target.btnEvent1 = null;
    target.btnEvent4 = null;
    target.btnEvent3 = null;
    target.appbar = null;
    target.lvPlaDocs = null;
    target.mainContent = null;

    // After the listeners are removed, a later click on these views no longer calls showTab.
    btnEvent2View.setOnClickListener(null);
    btnEvent2View = null;
    btnEvent1View.setOnClickListener(null);
    btnEvent1View = null;
    btnEvent4View.setOnClickListener(null);
    btnEvent4View = null;
    btnEvent3View.setOnClickListener(null);
    btnEvent3View = null;
  }
}
