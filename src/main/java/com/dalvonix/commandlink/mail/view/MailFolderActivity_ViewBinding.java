/*
 * Connects MailFolderActivity to the title, toolbar and pull-to-refresh list in its layout, and
 * clears those fields again on unbind.
 */
package com.dalvonix.commandlink.mail.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvonix.commandlink.R;

public class MailFolderActivity_ViewBinding implements Unbinder {
  private MailFolderActivity target;

  @UiThread
  public MailFolderActivity_ViewBinding(MailFolderActivity target) {
    // The one-argument form searches the activity window's decor view. The content view must
    // therefore be set before binding, which is why onCreate calls setContentView first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MailFolderActivity_ViewBinding(MailFolderActivity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mailFileList = Utils.findRequiredViewAsType(source, R.id.mailFileList, "field 'mailFileList'", PullToRefreshListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MailFolderActivity target = this.target;
    // A second unbind throws, because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.toolbar = null;
    target.mailFileList = null;
  }
}
