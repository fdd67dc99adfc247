package com.dalvonix.commandlink.operdocument;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

/**
 * Binds the fragment's list view to its field; unbind() may run only once per instance.
 */
public class OperOrg2ContentFragment_ViewBinding implements Unbinder {
  private OperOrg2ContentFragment target;

  @UiThread
  public OperOrg2ContentFragment_ViewBinding(OperOrg2ContentFragment target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OperOrg2ContentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
