/*
 * Fills the five view fields of a PlaDocumentAdapter row holder from a row's view, and clears them
 * again on unbind. The constructor runs once per inflated row.
 */
package com.dalvonix.commandlink.plaevent.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class PlaDocumentAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PlaDocumentAdapter.ViewHolder target;

  /**
   * Each lookup throws if its id is missing from the row layout or the view has the wrong type.
   */
  @UiThread
  public PlaDocumentAdapter$ViewHolder_ViewBinding(PlaDocumentAdapter.ViewHolder target, View source) {
    this.target = target;

    // These fields are package-private in ViewHolder so this class in the same package can set
    // them.
    target.imageLevel = Utils.findRequiredViewAsType(source, R.id.imageLevel, "field 'imageLevel'", ImageView.class);
    target.tvLabel = Utils.findRequiredViewAsType(source, R.id.tvLabel, "field 'tvLabel'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.imageView2 = Utils.findRequiredViewAsType(source, R.id.imageView2, "field 'imageView2'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaDocumentAdapter.ViewHolder target = this.target;
    // Unbinding twice throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageLevel = null;
    target.tvLabel = null;
    target.tvDate = null;
    target.tvName = null;
    target.imageView2 = null;
  }
}
