/*
 * Binds the views of a ReRemindPopupWindow's inflated layout into its fields with ButterKnife. It
 * wires ivClose to closeWindow() and rlRemindTime to setRemindTime(), and keeps those two views so
 * unbind() can detach their listeners. The popup obtains this binding through
 * ButterKnife.bind(this, contentView), which passes the content view in as the source.
 */
package com.dalvonix.commandlink.remind;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class ReRemindPopupWindow_ViewBinding implements Unbinder {
  private ReRemindPopupWindow target;

  /**
   * Hold the two views that received click listeners, so unbind() can remove them.
   */
  private View view2131296775;

  private View view2131297174;

  /**
   * Each lookup throws IllegalStateException if its id is missing from source, so the layout must
   * contain all eight ids.
   */
  @UiThread
  public ReRemindPopupWindow_ViewBinding(final ReRemindPopupWindow target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ivClose, "field 'ivClose' and method 'closeWindow'");
    target.ivClose = Utils.castView(view, R.id.ivClose, "field 'ivClose'", ImageView.class);
    view2131296775 = view;
    // Uses a debouncing listener, so quick repeated taps on the close icon are not all delivered
    // to closeWindow().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeWindow();
      }
    });
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rlTitle, "field 'rlTitle'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rlRemindTime, "field 'rlRemindTime' and method 'setRemindTime'");
    target.rlRemindTime = Utils.castView(view, R.id.rlRemindTime, "field 'rlRemindTime'", RelativeLayout.class);
    view2131297174 = view;
    // A tap on the whole time row opens the time picker, not only a tap on its text.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setRemindTime();
      }
    });
    target.rlRemindPeople = Utils.findRequiredViewAsType(source, R.id.rlRemindPeople, "field 'rlRemindPeople'", RelativeLayout.class);
    target.rlRemindType = Utils.findRequiredViewAsType(source, R.id.rlRemindType, "field 'rlRemindType'", RelativeLayout.class);
    target.spRemindPeople = Utils.findRequiredViewAsType(source, R.id.spRemindPeople, "field 'spRemindPeople'", Spinner.class);
    target.tvRemindTime = Utils.findRequiredViewAsType(source, R.id.tvRemindTime, "field 'tvRemindTime'", TextView.class);
    // btnConfirm gets no listener here; the popup's constructor attaches the caller's listener
    // after binding.
    target.btnConfirm = Utils.findRequiredViewAsType(source, R.id.btnConfirm, "field 'btnConfirm'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReRemindPopupWindow target = this.target;
    // A second call throws because the first already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivClose = null;
    target.rlTitle = null;
    target.rlRemindTime = null;
    target.rlRemindPeople = null;
    target.rlRemindType = null;
    target.spRemindPeople = null;
    target.tvRemindTime = null;
    target.btnConfirm = null;

    // The listeners capture the popup, so removing them releases the views' references to it.
    view2131296775.setOnClickListener(null);
    view2131296775 = null;
    view2131297174.setOnClickListener(null);
    view2131297174 = null;
  }
}
