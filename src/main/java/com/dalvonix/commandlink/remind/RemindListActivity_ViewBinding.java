package com.dalvonix.commandlink.remind;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class RemindListActivity_ViewBinding implements Unbinder {
  private RemindListActivity target;

  private View bottomNewView;
  private View btnSendView;
  private View btnRecvView;
  private View tvSearchView;

  @UiThread
  public RemindListActivity_ViewBinding(RemindListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RemindListActivity_ViewBinding(final RemindListActivity target, View source) {
    this.target = target;

    View view;
    target.tvRecv = Utils.findRequiredViewAsType(source, R.id.tvRecv, "field 'tvRecv'", TextView.class);
    target.tvSend = Utils.findRequiredViewAsType(source, R.id.tvSend, "field 'tvSend'", TextView.class);
    target.remindSendListView = Utils.findRequiredViewAsType(source, R.id.remindSendListView, "field 'remindSendListView'", PullToRefreshListView.class);
    target.remindReceiveListView = Utils.findRequiredViewAsType(source, R.id.remindReceiveListView, "field 'remindReceiveListView'", PullToRefreshListView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.bottom_new, "method 'addRemind'");
    bottomNewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addRemind();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSend, "method 'gotoSend'");
    btnSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoSend();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRecv, "method 'gotoRecv'");
    btnRecvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoRecv();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSearch, "method 'gotoSearch'");
    tvSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoSearch();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RemindListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvRecv = null;
    target.tvSend = null;
    target.remindSendListView = null;
    target.remindReceiveListView = null;
    target.toolbar = null;

    bottomNewView.setOnClickListener(null);
    bottomNewView = null;
    btnSendView.setOnClickListener(null);
    btnSendView = null;
    btnRecvView.setOnClickListener(null);
    btnRecvView = null;
    tvSearchView.setOnClickListener(null);
    tvSearchView = null;
  }
}
