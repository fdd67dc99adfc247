/*
 * Connects a MainActivityQd instance to its layout. The constructor looks up each required view by
 * resource id, stores it in the matching field on the activity, and attaches click handlers that
 * forward to the activity's methods. The six menu rows also get touch handlers. Views that carry a
 * listener are also kept in this binding's own fields so that unbind can remove those listeners
 * later. unbind clears every activity field and every listener, and may run only once per binding.
 * The constructor has to run on the UI thread after the activity's layout is in place.
 */
package com.dalvonix.commandlink.main.view;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class MainActivityQd_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled in. unbind sets it to null, and that null is how a second
   * unbind call is detected.
   */
  private MainActivityQd target;

  /**
   * This field and the ones below hold only views that received a listener, so unbind can remove
   * those listeners. Views bound without a listener, such as lvData or pnlMenus, are not kept
   * here.
   */
  private View btnSearchView;

  private View btnMenuTogerView;

  private View pnlMenuTogerView;

  private View ivMsgView;

  private View tvMsgView;

  private View llMsgView;

  private View ivPlanView;

  private View tvPlanView;

  private View llPlanView;

  private View ivUsersView;

  private View tvUsersView;

  private View llUsersView;

  private View llFlowView;

  private View llJiqunView;

  private View ivMoreView;

  private View tvMoreView;

  private View llMoreView;

  /**
   * Uses the window's decor view as the lookup root, so ids are searched across the whole activity
   * window, not one sub-tree.
   */
  @UiThread
  public MainActivityQd_ViewBinding(MainActivityQd target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Lint flags touch listeners on views that never call performClick. The handlers below only
   * delegate to onMenuToggerTouch, so the warning is suppressed here.
   */
  @SuppressLint({"ClickableViewAccessibility"})
  @UiThread
  public MainActivityQd_ViewBinding(final MainActivityQd target, View source) {
    this.target = target;

    // Reused as a temporary for every view that needs both a typed field on the activity and a
    // listener.
    View view;
    // If the id is missing from the layout or the view is not of the given class, the lookup
    // throws an exception carrying the quoted description. A layout mismatch therefore fails here
    // at bind time instead of later as a null field.
    target.edtSearch = Utils.findRequiredViewAsType(source, R.id.edtSearch, "field 'edtSearch'", ImageView.class);
    // The untyped lookup and the cast are split so the same View can be stored in the typed field,
    // kept in btnSearchView, and given a listener.
    view = Utils.findRequiredView(source, R.id.btnSearch, "field 'btnSearch' and method 'openSearch'");
    target.btnSearch = Utils.castView(view, R.id.btnSearch, "field 'btnSearch'", ImageView.class);
    btnSearchView = view;
    // The debouncing listener drops extra clicks that arrive before the current one has been
    // handled, so a quick double tap does not run openSearch twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSearch();
      }
    });
    target.layHeader = Utils.findRequiredViewAsType(source, R.id.layHeader, "field 'layHeader'", LinearLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.lvData = Utils.findRequiredViewAsType(source, R.id.lvData, "field 'lvData'", ListView.class);
    target.imgNoData = Utils.findRequiredViewAsType(source, R.id.imgNoData, "field 'imgNoData'", ImageView.class);
    target.swipe = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'swipe'", PtrClassicFrameLayout.class);
    // The icon here and the panel bound next both call toggleMainMenu, so a tap on either the
    // button or its surrounding panel toggles the menu.
    view = Utils.findRequiredView(source, R.id.btnMenuTogger, "field 'btnMenuTogger' and method 'toggleMainMenu'");
    target.btnMenuTogger = Utils.castView(view, R.id.btnMenuTogger, "field 'btnMenuTogger'", ImageView.class);
    btnMenuTogerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleMainMenu();
      }
    });
    view = Utils.findRequiredView(source, R.id.pnlMenuTogger, "field 'pnlMenuTogger' and method 'toggleMainMenu'");
    target.pnlMenuTogger = Utils.castView(view, R.id.pnlMenuTogger, "field 'pnlMenuTogger'", LinearLayout.class);
    pnlMenuTogerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleMainMenu();
      }
    });
    // The message entry binds its icon, its label and its row container (ll_msg) to the same
    // openMessage handler, so a tap anywhere in the entry does the same thing. The plan, users and
    // more entries follow the same pattern.
    view = Utils.findRequiredView(source, R.id.iv_msg, "field 'ivMsg' and method 'openMessage'");
    target.ivMsg = Utils.castView(view, R.id.iv_msg, "field 'ivMsg'", ImageView.class);
    ivMsgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openMessage();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_msg, "field 'tvMsg' and method 'openMessage'");
    target.tvMsg = Utils.castView(view, R.id.tv_msg, "field 'tvMsg'", TextView.class);
    tvMsgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openMessage();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_msg, "field 'llMsg', method 'openMessage', and method 'onMenuToggerTouch'");
    target.llMsg = Utils.castView(view, R.id.ll_msg, "field 'llMsg'", LinearLayout.class);
    llMsgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openMessage();
      }
    });
    // A touch listener runs before the view's own click handling. When onMenuToggerTouch returns
    // true the event is consumed and openMessage does not fire; returning false lets the click
    // through.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onMenuToggerTouch(p0, p1);
      }
    });
    // The plan entry maps icon, label and row to openPlaActivity.
    view = Utils.findRequiredView(source, R.id.iv_plan, "field 'ivPlan' and method 'openPlaActivity'");
    target.ivPlan = Utils.castView(view, R.id.iv_plan, "field 'ivPlan'", ImageView.class);
    ivPlanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openPlaActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_plan, "field 'tvPlan' and method 'openPlaActivity'");
    target.tvPlan = Utils.castView(view, R.id.tv_plan, "field 'tvPlan'", TextView.class);
    tvPlanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openPlaActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_plan, "field 'llPlan', method 'openPlaActivity', and method 'onMenuToggerTouch'");
    target.llPlan = Utils.castView(view, R.id.ll_plan, "field 'llPlan'", LinearLayout.class);
    llPlanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openPlaActivity();
      }
    });
    // Same touch rule as ll_msg: a true result from onMenuToggerTouch suppresses the
    // openPlaActivity click.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onMenuToggerTouch(p0, p1);
      }
    });
    // The users entry maps icon, label and row to openUsers.
    view = Utils.findRequiredView(source, R.id.iv_users, "field 'ivUsers' and method 'openUsers'");
    target.ivUsers = Utils.castView(view, R.id.iv_users, "field 'ivUsers'", ImageView.class);
    ivUsersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openUsers();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_users, "field 'tvUsers' and method 'openUsers'");
    target.tvUsers = Utils.castView(view, R.id.tv_users, "field 'tvUsers'", TextView.class);
    tvUsersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openUsers();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_users, "field 'llUsers', method 'openUsers', and method 'onMenuToggerTouch'");
    target.llUsers = Utils.castView(view, R.id.ll_users, "field 'llUsers'", LinearLayout.class);
    llUsersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openUsers();
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onMenuToggerTouch(p0, p1);
      }
    });
    // For the flow entry only the ll_flow container gets listeners. Its icon and label are stored
    // as fields with no click handler of their own.
    target.ivFlow = Utils.findRequiredViewAsType(source, R.id.iv_flow, "field 'ivFlow'", ImageView.class);
    target.tvFlow = Utils.findRequiredViewAsType(source, R.id.tv_flow, "field 'tvFlow'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_flow, "field 'llFlow', method 'openFlow', and method 'onMenuToggerTouch'");
    target.llFlow = Utils.castView(view, R.id.ll_flow, "field 'llFlow'", LinearLayout.class);
    llFlowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openFlow();
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onMenuToggerTouch(p0, p1);
      }
    });
    // The jiqun entry is bound like flow: the icon and label are fields only, and the ll_jiqun
    // container carries both the openJiQunClient click and the touch handler.
    target.ivJiqun = Utils.findRequiredViewAsType(source, R.id.iv_jiqun, "field 'ivJiqun'", ImageView.class);
    target.tvJiqun = Utils.findRequiredViewAsType(source, R.id.tv_jiqun, "field 'tvJiqun'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_jiqun, "field 'llJiqun', method 'openJiQunClient', and method 'onMenuToggerTouch'");
    target.llJiqun = Utils.castView(view, R.id.ll_jiqun, "field 'llJiqun'", LinearLayout.class);
    llJiqunView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openJiQunClient();
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onMenuToggerTouch(p0, p1);
      }
    });
    // The more entry maps icon, label and row to showMorePopupMenu, with the touch handler on
    // ll_more as on the other rows.
    view = Utils.findRequiredView(source, R.id.iv_more, "field 'ivMore' and method 'showMorePopupMenu'");
    target.ivMore = Utils.castView(view, R.id.iv_more, "field 'ivMore'", ImageView.class);
    ivMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMorePopupMenu();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_more, "field 'tvMore' and method 'showMorePopupMenu'");
    target.tvMore = Utils.castView(view, R.id.tv_more, "field 'tvMore'", TextView.class);
    tvMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMorePopupMenu();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_more, "field 'llMore', method 'showMorePopupMenu', and method 'onMenuToggerTouch'");
    target.llMore = Utils.castView(view, R.id.ll_more, "field 'llMore'", LinearLayout.class);
    llMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMorePopupMenu();
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onMenuToggerTouch(p0, p1);
      }
    });
    // The menu grid and its scroll container are bound as plain fields with no listeners.
    target.pnlMenus = Utils.findRequiredViewAsType(source, R.id.pnlMenus, "field 'pnlMenus'", GridLayout.class);
    target.pnlScrollView = Utils.findRequiredViewAsType(source, R.id.pnlScrollView, "field 'pnlScrollView'", ScrollView.class);
  }

  /**
   * Subclasses that override this must call it (CallSuper). It clears the activity's view fields
   * first, then detaches listeners. The anonymous listeners capture the final target, so leaving
   * them on the views would keep the activity reachable from its view tree.
   */
  @Override
  @CallSuper
  public void unbind() {
    MainActivityQd target = this.target;
    // Clearing this.target before the work means a second call throws instead of dereferencing
    // views that were already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtSearch = null;
    target.btnSearch = null;
    target.layHeader = null;
    target.toolbar = null;
    target.lvData = null;
    target.imgNoData = null;
    target.swipe = null;
    target.btnMenuTogger = null;
    target.pnlMenuTogger = null;
    target.ivMsg = null;
    target.tvMsg = null;
    target.llMsg = null;
    target.ivPlan = null;
    target.tvPlan = null;
    target.llPlan = null;
    target.ivUsers = null;
    target.tvUsers = null;
    target.llUsers = null;
    target.ivFlow = null;
    target.tvFlow = null;
    target.llFlow = null;
    target.ivJiqun = null;
    target.tvJiqun = null;
    target.llJiqun = null;
    target.ivMore = null;
    target.tvMore = null;
    target.llMore = null;
    target.pnlMenus = null;
    target.pnlScrollView = null;

    // Only views that got a click listener in the constructor are detached here. Each kept field
    // is set to null right after so the binding drops its reference too.
    btnSearchView.setOnClickListener(null);
    btnSearchView = null;
    btnMenuTogerView.setOnClickListener(null);
    btnMenuTogerView = null;
    pnlMenuTogerView.setOnClickListener(null);
    pnlMenuTogerView = null;
    ivMsgView.setOnClickListener(null);
    ivMsgView = null;
    tvMsgView.setOnClickListener(null);
    tvMsgView = null;
    llMsgView.setOnClickListener(null);
    // Only the six ll_* rows received touch listeners, so only those also need
    // setOnTouchListener(null).
    llMsgView.setOnTouchListener(null);
    llMsgView = null;
    ivPlanView.setOnClickListener(null);
    ivPlanView = null;
    tvPlanView.setOnClickListener(null);
    tvPlanView = null;
    llPlanView.setOnClickListener(null);
    llPlanView.setOnTouchListener(null);
    llPlanView = null;
    ivUsersView.setOnClickListener(null);
    ivUsersView = null;
    tvUsersView.setOnClickListener(null);
    tvUsersView = null;
    llUsersView.setOnClickListener(null);
    llUsersView.setOnTouchListener(null);
    llUsersView = null;
    llFlowView.setOnClickListener(null);
    llFlowView.setOnTouchListener(null);
    llFlowView = null;
    llJiqunView.setOnClickListener(null);
    llJiqunView.setOnTouchListener(null);
    llJiqunView = null;
    ivMoreView.setOnClickListener(null);
    ivMoreView = null;
    tvMoreView.setOnClickListener(null);
    tvMoreView = null;
    llMoreView.setOnClickListener(null);
    llMoreView.setOnTouchListener(null);
    llMoreView = null;
  }
}
