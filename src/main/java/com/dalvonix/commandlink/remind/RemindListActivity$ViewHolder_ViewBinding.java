/*
 * Binds the four views of a remind list row into a RemindListActivity.ViewHolder's fields, and
 * clears them again on unbind.
 */
package com.dalvonix.commandlink.remind;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class RemindListActivity$ViewHolder_ViewBinding implements Unbinder {
  private RemindListActivity.ViewHolder target;

  @UiThread
  public RemindListActivity$ViewHolder_ViewBinding(RemindListActivity.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup searches the row view by id and casts it to the given type; ButterKnife's
    // required lookup throws if the view is absent, naming the field in its message.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
    target.tvMktime = Utils.findRequiredViewAsType(source, R.id.tvMktime, "field 'tvMktime'", TextView.class);
    target.ivClick = Utils.findRequiredViewAsType(source, R.id.ivClick, "field 'ivClick'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RemindListActivity.ViewHolder target = this.target;
    // unbind works once: it nulls target first, so a second call finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvContent = null;
    target.tvMktime = null;
    target.ivClick = null;
  }
}
