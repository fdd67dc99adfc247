/*
 * Binds a SortAdapter.ViewHolder to its row layout. The constructor looks up each required view by
 * id and casts it into the holder's field. For the six buttons, it also installs a click listener
 * that forwards to the matching holder method. Those six button views are kept in this object's
 * own fields, because unbind must reach them to detach their listeners after the holder's fields
 * are cleared. Construction must happen on the UI thread before any click, and unbind may run only
 * once.
 */
package com.dalvonix.commandlink.ui.components.sortlistview;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

import net.cachapa.expandablelayout.ExpandableLinearLayout;

public class SortAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null here to detect a second call.
   */
  private SortAdapter.ViewHolder target;

  /**
   * Each of these six fields keeps one clickable button view so that unbind can clear its
   * listener: btnFavour first, then btnPhone, btnMsg, btnAppMsg, btnNotice and btnSecret.
   */
  private View view2131296379;

  private View view2131296407;

  private View view2131296400;

  private View view2131296357;

  private View view2131296404;

  private View view2131296420;

  @UiThread
  public SortAdapter$ViewHolder_ViewBinding(SortAdapter.ViewHolder target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent from the layout; the description string names the field and the
    // click method in that error.
    view = Utils.findRequiredView(source, R.id.btnFavour, "field 'btnFavour' and method 'makeFavour'");
    // Fails with the same description if the found view is not an ImageView, rather than with a
    // bare ClassCastException later.
    target.btnFavour = Utils.castView(view, R.id.btnFavour, "field 'btnFavour'", ImageView.class);
    view2131296379 = view;
    // The debouncing listener ignores a click that follows another before clicks are re-enabled on
    // the main thread, so a quick double tap calls makeFavour once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.makeFavour();
      }
    });
    // Views without click handlers are looked up and type-checked in one step and are not kept in
    // fields here, since they have no listener to remove.
    target.catalog = Utils.findRequiredViewAsType(source, R.id.catalog, "field 'catalog'", TextView.class);
    target.selFlag = Utils.findRequiredViewAsType(source, R.id.selFlag, "field 'selFlag'", ImageView.class);
    target.imgPeople = Utils.findRequiredViewAsType(source, R.id.imgPeople, "field 'imgPeople'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.tvHeadship = Utils.findRequiredViewAsType(source, R.id.tvHeadship, "field 'tvHeadship'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnPhone, "field 'btnPhone' and method 'makecall'");
    target.btnPhone = Utils.castView(view, R.id.btnPhone, "field 'btnPhone'", ImageView.class);
    view2131296407 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.makecall();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMsg, "field 'btnMsg' and method 'makemsg'");
    target.btnMsg = Utils.castView(view, R.id.btnMsg, "field 'btnMsg'", ImageView.class);
    view2131296400 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.makemsg();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAppMsg, "field 'btnAppMsg' and method 'sendAppMsg'");
    target.btnAppMsg = Utils.castView(view, R.id.btnAppMsg, "field 'btnAppMsg'", ImageView.class);
    view2131296357 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendAppMsg();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNotice, "field 'btnNotice' and method 'makeNotice'");
    target.btnNotice = Utils.castView(view, R.id.btnNotice, "field 'btnNotice'", ImageView.class);
    view2131296404 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.makeNotice();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSecret, "field 'btnSecret' and method 'sendAppSecretMsg'");
    target.btnSecret = Utils.castView(view, R.id.btnSecret, "field 'btnSecret'", ImageView.class);
    view2131296420 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendAppSecretMsg();
      }
    });
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ExpandableLinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SortAdapter.ViewHolder target = this.target;
    // A second unbind fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the holder's view fields lets the row's views be released even if the holder itself
    // is retained.
    target.btnFavour = null;
    target.catalog = null;
    target.selFlag = null;
    target.imgPeople = null;
    target.title = null;
    target.tvHeadship = null;
    target.btnPhone = null;
    target.btnMsg = null;
    target.btnAppMsg = null;
    target.btnNotice = null;
    target.btnSecret = null;
    target.container = null;

    // Listeners are detached so the button views no longer reference the holder through the
    // forwarding callbacks.
    view2131296379.setOnClickListener(null);
    view2131296379 = null;
    view2131296407.setOnClickListener(null);
    view2131296407 = null;
    view2131296400.setOnClickListener(null);
    view2131296400 = null;
    view2131296357.setOnClickListener(null);
    view2131296357 = null;
    view2131296404.setOnClickListener(null);
    view2131296404 = null;
    view2131296420.setOnClickListener(null);
    view2131296420 = null;
  }
}
