/*
 * Connects MailManageActivity to the six views of its layout and releases them on unbind. The
 * constructor resolves each field by id and type, and unbind nulls the same six fields after
 * marking the binding as cleared.
 */
package com.dalvonix.commandlink.mail.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class MailManageActivity_ViewBinding implements Unbinder {
  private MailManageActivity target;

  @UiThread
  public MailManageActivity_ViewBinding(MailManageActivity target) {
    // Without an explicit source view, lookups run against the activity window's decor view, so
    // the layout has to be inflated before this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MailManageActivity_ViewBinding(MailManageActivity target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing or the view has another class. For example,
    // the toolbar must be an android.widget.Toolbar, not the support one.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.allmail1 = Utils.findRequiredViewAsType(source, R.id.allmail1, "field 'allmail1'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.inMailList = Utils.findRequiredViewAsType(source, R.id.in_mail_list, "field 'inMailList'", ListView.class);
    target.swipe = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'swipe'", SwipeRefreshLayout.class);
    target.mainContent = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'mainContent'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MailManageActivity target = this.target;
    // target is read and then cleared first, so calling unbind twice throws instead of nulling
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.allmail1 = null;
    target.toolbar = null;
    target.inMailList = null;
    target.swipe = null;
    target.mainContent = null;
  }
}
