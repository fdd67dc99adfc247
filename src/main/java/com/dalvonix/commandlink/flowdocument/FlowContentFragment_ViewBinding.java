/*
 * Binds FlowContentFragment's list view from an inflated layout and clears it again. The
 * constructor looks up R.id.lvView in source and fails if it is absent or not a ListView; unbind()
 * nulls the field and may run only once.
 */
package com.dalvonix.commandlink.flowdocument;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class FlowContentFragment_ViewBinding implements Unbinder {
  private FlowContentFragment target;

  @UiThread
  public FlowContentFragment_ViewBinding(FlowContentFragment target, View source) {
    this.target = target;

    target.lvView = Utils.findRequiredViewAsType(source, R.id.lvView, "field 'lvView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FlowContentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvView = null;
  }
}
