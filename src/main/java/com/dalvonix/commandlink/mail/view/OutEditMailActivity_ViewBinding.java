/*
 * Connects OutEditMailActivity to its layout views and routes clicks on the finish and all buttons
 * to doFinish and doAllbutton. The constructor looks up every view. For the two clickable ones it
 * casts after finding, so the same view object can receive a listener. It keeps those two views so
 * unbind can detach the listeners. unbind nulls every field, then removes the listeners, and may
 * run only once.
 */
package com.dalvonix.commandlink.mail.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class OutEditMailActivity_ViewBinding implements Unbinder {
  private OutEditMailActivity target;

  /**
   * Kept only so unbind can detach the click listeners after the activity's own fields have been
   * nulled.
   */
  private View finishClickView;
  private View allButtonClickView;

  @UiThread
  public OutEditMailActivity_ViewBinding(OutEditMailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OutEditMailActivity_ViewBinding(final OutEditMailActivity target, View source) {
    this.target = target;

    View view;
    // An untyped lookup followed by castView keeps a plain View for setOnClickListener. The
    // description names both the field and the method, for the error thrown when the view is
    // missing.
    view = Utils.findRequiredView(source, R.id.finish, "field 'finish' and method 'doFinish'");
    target.finish = Utils.castView(view, R.id.finish, "field 'finish'", TextView.class);
    finishClickView = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled on
    // the main thread, so a quick double tap runs doFinish once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doFinish();
      }
    });
    view = Utils.findRequiredView(source, R.id.all_button, "field 'allButton' and method 'doAllbutton'");
    target.allButton = Utils.castView(view, R.id.all_button, "field 'allButton'", TextView.class);
    // Same pattern as for finish: the view is kept for unbind, and its clicks go to doAllbutton.
    allButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doAllbutton();
      }
    });
    // The remaining views need no listener, so a single typed lookup per field is enough.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.txTitle = Utils.findRequiredViewAsType(source, R.id.txTitle, "field 'txTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.outMailInfo = Utils.findRequiredViewAsType(source, R.id.out_mail_info, "field 'outMailInfo'", ListView.class);
    target.a1 = Utils.findRequiredViewAsType(source, R.id.a1, "field 'a1'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OutEditMailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.finish = null;
    target.allButton = null;
    target.tvTitle = null;
    target.txTitle = null;
    target.toolbar = null;
    target.appBarLayout = null;
    target.outMailInfo = null;
    target.a1 = null;

    // Listeners are removed through the stored views, because target.finish and target.allButton
    // were already set to null above.
    finishClickView.setOnClickListener(null);
    finishClickView = null;
    allButtonClickView.setOnClickListener(null);
    allButtonClickView = null;
  }
}
