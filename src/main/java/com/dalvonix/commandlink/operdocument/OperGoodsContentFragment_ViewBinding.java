/*
 * Binds an OperGoodsContentFragment's lvView field to the ExpandableListView with id lvView inside
 * the source view, and clears it on unbind; findRequiredViewAsType throws if that view is missing
 * or has another type.
 */
package com.dalvonix.commandlink.operdocument;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class OperGoodsContentFragment_ViewBinding implements Unbinder {
  private OperGoodsContentFragment target;

  @UiThread
  public OperGoodsContentFragment_ViewBinding(OperGoodsContentFragment target, View source) {
    this.target = target;

    target.lvView = Utils.findRequiredViewAsType(source, R.id.lvView, "field 'lvView'", ExpandableListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OperGoodsContentFragment target = this.target;
    // target is nulled on the first unbind, so a second call fails here and does not clear the
    // field twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvView = null;
  }
}
