/*
 * Binds an OperMemberContentFragment's lvMember field to the ExpandableListView with id lvMember
 * inside the source view, and sets that field back to null on unbind; a missing view or a view of
 * the wrong type fails at lookup time.
 */
package com.dalvonix.commandlink.operdocument;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class OperMemberContentFragment_ViewBinding implements Unbinder {
  private OperMemberContentFragment target;

  @UiThread
  public OperMemberContentFragment_ViewBinding(OperMemberContentFragment target, View source) {
    this.target = target;

    target.lvMember = Utils.findRequiredViewAsType(source, R.id.lvMember, "field 'lvMember'", ExpandableListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OperMemberContentFragment target = this.target;
    // The first unbind clears target, so calling unbind again throws instead of running a second
    // time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvMember = null;
  }
}
