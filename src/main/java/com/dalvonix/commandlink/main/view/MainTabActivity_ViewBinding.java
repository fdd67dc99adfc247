/*
 * Binds a MainTabActivity to its layout. It stores the header, toolbar, view pager, four tab views
 * and the tab indicator in the activity's fields. Only btnLeft and btnRight get debounced click
 * listeners, which call doSearch and showPopup. unbind clears all fields and both listeners, and a
 * second call throws.
 */
package com.dalvonix.commandlink.main.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.ui.components.NoScrollViewPager;
import com.yinglan.alphatabs.AlphaTabView;
import com.yinglan.alphatabs.AlphaTabsIndicator;

public class MainTabActivity_ViewBinding implements Unbinder {
  private MainTabActivity target;

  /**
   * Only the two header buttons that carry listeners are kept, so unbind can detach them.
   */
  private View btnLeftView;

  private View btnRightView;

  /**
   * Looks views up from the window's decor view, so the layout must already be set on the
   * activity.
   */
  @UiThread
  public MainTabActivity_ViewBinding(MainTabActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainTabActivity_ViewBinding(final MainTabActivity target, View source) {
    this.target = target;

    View view;
    // The left header button calls doSearch and the right one (bound below) calls showPopup. A
    // missing id or wrong view type throws during binding.
    view = Utils.findRequiredView(source, R.id.btnLeft, "field 'btnLeft' and method 'doSearch'");
    target.btnLeft = Utils.castView(view, R.id.btnLeft, "field 'btnLeft'", ImageView.class);
    btnLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doSearch();
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnRight, "field 'btnRight' and method 'showPopup'");
    target.btnRight = Utils.castView(view, R.id.btnRight, "field 'btnRight'", ImageView.class);
    btnRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showPopup();
      }
    });
    target.layHeader = Utils.findRequiredViewAsType(source, R.id.layHeader, "field 'layHeader'", LinearLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The pager and tab views are stored without listeners here, so any link between tabs and
    // pages is set up elsewhere.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", NoScrollViewPager.class);
    target.tabMsg = Utils.findRequiredViewAsType(source, R.id.tabMsg, "field 'tabMsg'", AlphaTabView.class);
    target.tabContract = Utils.findRequiredViewAsType(source, R.id.tabContract, "field 'tabContract'", AlphaTabView.class);
    target.tabWork = Utils.findRequiredViewAsType(source, R.id.tabWork, "field 'tabWork'", AlphaTabView.class);
    target.tabMe = Utils.findRequiredViewAsType(source, R.id.tabMe, "field 'tabMe'", AlphaTabView.class);
    target.alphaIndicator = Utils.findRequiredViewAsType(source, R.id.alphaIndicator, "field 'alphaIndicator'", AlphaTabsIndicator.class);
  }

  /**
   * target is cleared before anything else, so calling unbind twice throws. Overrides must call
   * this method.
   */
  @Override
  @CallSuper
  public void unbind() {
    MainTabActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLeft = null;
    target.tvTitle = null;
    target.btnRight = null;
    target.layHeader = null;
    target.toolbar = null;
    target.viewPager = null;
    target.tabMsg = null;
    target.tabContract = null;
    target.tabWork = null;
    target.tabMe = null;
    target.alphaIndicator = null;

    // Detaching the listeners drops the handlers that capture the activity.
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    btnRightView.setOnClickListener(null);
    btnRightView = null;
  }
}
