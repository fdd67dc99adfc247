/*
 * Fills a DeptUsersFragment list-adapter ViewHolder with the five views of one row. Each view is
 * looked up by id in the row view and cast to its field's type, and all five fields are set to
 * null on unbind. Construction fails when an id is missing or belongs to another view type, and
 * the quoted field name appears in that error. unbind works only once: the target is cleared
 * first, so a second call throws IllegalStateException.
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

public class DeptUsersFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DeptUsersFragment.ViewHolder target;

  @UiThread
  public DeptUsersFragment$ListAdapter$ViewHolder_ViewBinding(DeptUsersFragment.ViewHolder target,
      View source) {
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
