/*
 * Binds a search-result row holder to its views: the constructor looks up the title, content,
 * subcontent and favour-icon views in the inflated row by id and stores them on the holder, and
 * unbind later clears those references so the row views can be released.
 */
package com.dalvonix.commandlink.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class SearchActivity$SearchContentAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SearchActivity.SearchContentAdapter.ViewHolder target;

  @UiThread
  public SearchActivity$SearchContentAdapter$ViewHolder_ViewBinding(SearchActivity.SearchContentAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the row or the view has a different type, so
    // the row layout must contain all four ids.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    target.subcontent = Utils.findRequiredViewAsType(source, R.id.subcontent, "field 'subcontent'", TextView.class);
    target.ivFavour = Utils.findRequiredViewAsType(source, R.id.ivFavour, "field 'ivFavour'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchActivity.SearchContentAdapter.ViewHolder target = this.target;
    // Unbind may run only once per binding; a second call finds the target already nulled by the
    // first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.content = null;
    target.subcontent = null;
    target.ivFavour = null;
  }
}
