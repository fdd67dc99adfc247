/*
 * Wires the notice list screen's views into NoticeBoardActivity's fields and connects four of them
 * to its click methods: btnAdd to addNotice, tvSend to gotoSend, tvRecv to gotoRecv and search to
 * gotoSearch. The clickable views are kept in the numbered fields so that unbind can detach their
 * listeners. Unbind also nulls every bound field and may run only once.
 */
package com.dalvonix.commandlink.board.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class NoticeBoardActivity_ViewBinding implements Unbinder {
  private NoticeBoardActivity target;

  /**
   * The four numbered fields hold the clicked views in the order btnAdd, tvSend, tvRecv and
   * search, matching the assignments in the constructor.
   */
  private View view2131296356;

  private View view2131297438;

  private View view2131297419;

  private View view2131297207;

  @UiThread
  public NoticeBoardActivity_ViewBinding(NoticeBoardActivity target) {
    // Uses the window's decor view as the root to search, so the layout must already be set when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NoticeBoardActivity_ViewBinding(final NoticeBoardActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing, and castView throws if the view is not of the
    // expected class; the quoted text names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.btnAdd, "field 'btnAdd' and method 'addNotice'");
    target.btnAdd = Utils.castView(view, R.id.btnAdd, "field 'btnAdd'", ImageButton.class);
    view2131296356 = view;
    // ButterKnife's DebouncingOnClickListener skips clicks that arrive before it re-enables itself
    // on the next main-loop pass, so a quick double tap opens the compose screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNotice();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSend, "field 'tvSend' and method 'gotoSend'");
    target.tvSend = Utils.castView(view, R.id.tvSend, "field 'tvSend'", TextView.class);
    view2131297438 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoSend();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvRecv, "field 'tvRecv' and method 'gotoRecv'");
    target.tvRecv = Utils.castView(view, R.id.tvRecv, "field 'tvRecv'", TextView.class);
    view2131297419 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoRecv();
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    view = Utils.findRequiredView(source, R.id.search, "field 'search' and method 'gotoSearch'");
    target.search = Utils.castView(view, R.id.search, "field 'search'", TextView.class);
    view2131297207 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoSearch();
      }
    });
    target.lvBoardlist = Utils.findRequiredViewAsType(source, R.id.lvBoardlist, "field 'lvBoardlist'", ListView.class);
    target.activityNoticeBoard = Utils.findRequiredViewAsType(source, R.id.activity_notice_board, "field 'activityNoticeBoard'", LinearLayout.class);
    target.swipe = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'swipe'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoticeBoardActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnAdd = null;
    target.tvSend = null;
    target.tvRecv = null;
    target.toolbar = null;
    target.appbar = null;
    target.search = null;
    target.lvBoardlist = null;
    target.activityNoticeBoard = null;
    target.swipe = null;

    // Listeners are detached from the stored views, since those views remain after the activity's
    // fields are nulled.
    view2131296356.setOnClickListener(null);
    view2131296356 = null;
    view2131297438.setOnClickListener(null);
    view2131297438 = null;
    view2131297419.setOnClickListener(null);
    view2131297419 = null;
    view2131297207.setOnClickListener(null);
    view2131297207 = null;
  }
}
