/*
 * Fills the five views of an OperOrgContentFragment.OperOrgContentAdapter.ViewHolder, an image,
 * three text views and the call image, from a row view by id, and nulls them on unbind. Each
 * lookup throws if the id is missing from the row or is bound to a different view type.
 */
package com.dalvonix.commandlink.operdocument;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class OperOrgContentFragment$OperOrgContentAdapter$ViewHolder_ViewBinding implements Unbinder {
  private OperOrgContentFragment.OperOrgContentAdapter.ViewHolder target;

  @UiThread
  public OperOrgContentFragment$OperOrgContentAdapter$ViewHolder_ViewBinding(OperOrgContentFragment.OperOrgContentAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Every id here must be present in item_list_oper_document_org, the layout
    // OperOrgContentAdapter inflates for its rows.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvHeadship = Utils.findRequiredViewAsType(source, R.id.tvHeadship, "field 'tvHeadship'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.btnCall = Utils.findRequiredViewAsType(source, R.id.btnCall, "field 'btnCall'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OperOrgContentFragment.OperOrgContentAdapter.ViewHolder target = this.target;
    // Clearing target first makes unbind a one-time call; a repeat throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.tvTitle = null;
    target.tvHeadship = null;
    target.tvName = null;
    target.btnCall = null;
  }
}
