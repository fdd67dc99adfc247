/*
 * Fills a DeptUsersFragment.ViewHolder with five row views found by id and cast to each field's
 * type, and sets them to null on unbind. It uses the same five ids as the list adapter's holder
 * binding, so either holder fits a row layout that contains them. Construction fails on a missing
 * id or a wrong view type. A second unbind throws IllegalStateException, because the target was
 * already cleared.
 */
package com.dalvonix.commandlink.users;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class DeptUsersFragment$ViewHolder_ViewBinding implements Unbinder {
  private DeptUsersFragment.ViewHolder target;

  @UiThread
  public DeptUsersFragment$ViewHolder_ViewBinding(DeptUsersFragment.ViewHolder target, View source) {
    this.target = target;

    target.nameView = Utils.findRequiredViewAsType(source, R.id.dataItemName, "field 'nameView'", TextView.class);
    target.selImage = Utils.findRequiredViewAsType(source, R.id.selFlag, "field 'selImage'", ImageView.class);
    target.arrowView = Utils.findRequiredViewAsType(source, R.id.dataItemArrow, "field 'arrowView'", ImageView.class);
    target.levelBeamView = Utils.findRequiredViewAsType(source, R.id.dataItemLevelBeam, "field 'levelBeamView'", ImageView.class);
    target.tvSelUsersCount = Utils.findRequiredViewAsType(source, R.id.tvSelUsersCount, "field 'tvSelUsersCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeptUsersFragment.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameView = null;
    target.selImage = null;
    target.arrowView = null;
    target.levelBeamView = null;
    target.tvSelUsersCount = null;
  }
}
