/*
 * Wires OperFlowContentFragment's four section buttons, its text view and its scroll panel from
 * the inflated fragment view. Each button's click goes to the matching show method. Each clickable
 * view is also kept here so that unbind can remove its listener. unbind nulls all six fields in
 * the fragment and may run only once. The fragment binds through ButterKnife.bind in onCreateView
 * and calls unbind in onDestroyView.
 */
package com.dalvonix.commandlink.operdocument;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class OperFlowContentFragment_ViewBinding implements Unbinder {
  private OperFlowContentFragment target;

  private View btnLevelRuleView;
  private View btnBeginFlowView;
  private View btnMainProcessView;
  private View btnContactView;

  /**
   * There is only a two-argument form because a fragment has no window; source is the view just
   * inflated in onCreateView.
   */
  @UiThread
  public OperFlowContentFragment_ViewBinding(final OperFlowContentFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup fails at bind time, with the field and method named in the message, if the
    // id is missing or the view has the wrong type, rather than failing later with a null pointer.
    view = Utils.findRequiredView(source, R.id.btnLevelRule, "field 'btnLevelRule' and method 'showLevelRule'");
    target.btnLevelRule = Utils.castView(view, R.id.btnLevelRule, "field 'btnLevelRule'", Button.class);
    btnLevelRuleView = view;
    // The debouncing listener ignores repeat clicks until the first has been handled, so a double
    // tap sets the text only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showLevelRule();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBeginFlow, "field 'btnBeginFlow' and method 'showBeginFlow'");
    target.btnBeginFlow = Utils.castView(view, R.id.btnBeginFlow, "field 'btnBeginFlow'", Button.class);
    btnBeginFlowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showBeginFlow();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMainProcess, "field 'btnMainProcess' and method 'showMainProcess'");
    target.btnMainProcess = Utils.castView(view, R.id.btnMainProcess, "field 'btnMainProcess'", Button.class);
    btnMainProcessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMainProcess();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnContact, "field 'btnContact' and method 'showContact'");
    target.btnContact = Utils.castView(view, R.id.btnContact, "field 'btnContact'", Button.class);
    btnContactView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showContact();
      }
    });
    // These are bound after the buttons, but clicks can only arrive once construction is complete,
    // so the show methods always find tvContent set.
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
    target.pnlContent = Utils.findRequiredViewAsType(source, R.id.pnlContent, "field 'pnlContent'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OperFlowContentFragment target = this.target;
    // A second unbind throws instead of touching views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLevelRule = null;
    target.btnBeginFlow = null;
    target.btnMainProcess = null;
    target.btnContact = null;
    target.tvContent = null;
    target.pnlContent = null;

    // Detaching the listeners drops the anonymous classes that capture the fragment, so the
    // buttons no longer keep it reachable.
    btnLevelRuleView.setOnClickListener(null);
    btnLevelRuleView = null;
    btnBeginFlowView.setOnClickListener(null);
    btnBeginFlowView = null;
    btnMainProcessView.setOnClickListener(null);
    btnMainProcessView = null;
    btnContactView.setOnClickListener(null);
    btnContactView = null;
  }
}
