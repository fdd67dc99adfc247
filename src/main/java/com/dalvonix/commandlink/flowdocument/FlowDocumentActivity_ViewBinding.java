/*
 * Connects FlowDocumentActivity's fields to views and routes the three stage buttons' clicks to
 * showLevel1, showLevel2 and showLevel3. The one-argument constructor searches the window's decor
 * view. The other constructor looks up each id in source and fails at once if a view is missing or
 * has the wrong type. The button views are kept so that unbind() can detach their listeners after
 * nulling the activity's fields.
 */
package com.dalvonix.commandlink.flowdocument;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class FlowDocumentActivity_ViewBinding implements Unbinder {
  private FlowDocumentActivity target;

  /**
   * Kept only for unbind(), which still needs these views after the activity's button fields have
   * been set to null.
   */
  private View btnEvent1View;

  private View btnEvent2View;

  private View btnEvent3View;

  @UiThread
  public FlowDocumentActivity_ViewBinding(FlowDocumentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FlowDocumentActivity_ViewBinding(final FlowDocumentActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.btn_event_1, "field 'btnEvent1' and method 'showLevel1'");
    target.btnEvent1 = Utils.castView(view, R.id.btn_event_1, "field 'btnEvent1'", Button.class);
    btnEvent1View = view;
    // DebouncingOnClickListener drops further clicks on any debounced view until a posted runnable
    // re-enables them, so a quick double tap calls showLevel1 only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showLevel1();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_event_2, "field 'btnEvent2' and method 'showLevel2'");
    target.btnEvent2 = Utils.castView(view, R.id.btn_event_2, "field 'btnEvent2'", Button.class);
    btnEvent2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showLevel2();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_event_3, "field 'btnEvent3' and method 'showLevel3'");
    target.btnEvent3 = Utils.castView(view, R.id.btn_event_3, "field 'btnEvent3'", Button.class);
    btnEvent3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showLevel3();
      }
    });
    target.fragSubFrame = Utils.findRequiredViewAsType(source, R.id.fragSubFrame, "field 'fragSubFrame'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FlowDocumentActivity target = this.target;
    // A second unbind() fails here, because target was nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.toolbar = null;
    target.btnEvent1 = null;
    target.btnEvent2 = null;
    target.btnEvent3 = null;
    target.fragSubFrame = null;

    // Removing the listeners stops later clicks from calling into an activity whose fields are
    // already null.
    btnEvent1View.setOnClickListener(null);
    btnEvent1View = null;
    btnEvent2View.setOnClickListener(null);
    btnEvent2View = null;
    btnEvent3View.setOnClickListener(null);
    btnEvent3View = null;
  }
}
