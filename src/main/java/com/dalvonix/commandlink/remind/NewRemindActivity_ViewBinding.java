/*
 * Binds the views of a reminder-editing screen into the fields of a NewRemindActivity and routes
 * clicks on eight views to the activity's handler methods, using ButterKnife. The constructor
 * looks up every view by id in a source view, so all of them must be present in the activity's
 * layout. Fields that also need a click handler keep their view in a private field. unbind() later
 * uses those private fields to detach each listener, and it nulls every field it set. Construction
 * must come before unbind(), and unbind() may run only once.
 */
package com.dalvonix.commandlink.remind;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.ui.components.ninegrid.NineGridlayout;

public class NewRemindActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first thing in unbind(); a null value means the bindings
   * are already released, and unbind() checks for that.
   */
  private NewRemindActivity target;

  /**
   * Each of these eight fields holds a view that got a click listener, so unbind() can remove that
   * listener without looking the view up again.
   */
  private View view2131297364;

  private View view2131297434;

  private View view2131296789;

  private View view2131297170;

  private View view2131296772;

  private View view2131296778;

  private View view2131297171;

  private View view2131297174;

  /**
   * Uses the window's decor view as the search root, so the activity must already have set its
   * content view; otherwise the ids are not found and the lookups below throw.
   */
  @UiThread
  public NewRemindActivity_ViewBinding(NewRemindActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Order within this constructor matters only per view: a view is found, cast into its field,
   * stored for unbind() and then given a listener; views without a handler are found and cast in
   * one call.
   */
  @UiThread
  public NewRemindActivity_ViewBinding(final NewRemindActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException when the id is absent, and the quoted
    // description names the field and method in that message; castView throws when the view is not
    // a TextView.
    view = Utils.findRequiredView(source, R.id.tvCancleRemind, "field 'tvCancleRemind' and method 'cancle'");
    target.tvCancleRemind = Utils.castView(view, R.id.tvCancleRemind, "field 'tvCancleRemind'", TextView.class);
    view2131297364 = view;
    // The anonymous listener captures the final target parameter, so the view keeps the activity
    // reachable until unbind() removes the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancle();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSaveRemind, "field 'tvSaveRemind' and method 'saveRemind'");
    target.tvSaveRemind = Utils.castView(view, R.id.tvSaveRemind, "field 'tvSaveRemind'", TextView.class);
    view2131297434 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveRemind();
      }
    });
    // findRequiredViewAsType does the lookup and the type cast in one step, for views that only
    // need a field and no click handler.
    target.etTitle = Utils.findRequiredViewAsType(source, R.id.etTitle, "field 'etTitle'", EditText.class);
    target.etContent = Utils.findRequiredViewAsType(source, R.id.etContent, "field 'etContent'", EditText.class);
    target.ivAddImage = Utils.findRequiredViewAsType(source, R.id.ivAddImage, "field 'ivAddImage'", NineGridlayout.class);
    target.tvAddImage = Utils.findRequiredViewAsType(source, R.id.tvAddImage, "field 'tvAddImage'", TextView.class);
    target.tvTarget = Utils.findRequiredViewAsType(source, R.id.tvTarget, "field 'tvTarget'", TextView.class);
    target.tvTargetCount = Utils.findRequiredViewAsType(source, R.id.tvTargetCount, "field 'tvTargetCount'", TextView.class);
    target.tvRemindFrequency = Utils.findRequiredViewAsType(source, R.id.tvRemindFrequency, "field 'tvRemindFrequency'", TextView.class);
    // The frequency icon calls selectRemindFrequency, while the whole frequency row further down
    // calls selectRemindFrequencyToo, so the two taps reach different methods.
    view = Utils.findRequiredView(source, R.id.ivRemindFrequencyClick, "field 'ivRemindFrequencyClick' and method 'selectRemindFrequency'");
    target.ivRemindFrequencyClick = Utils.castView(view, R.id.ivRemindFrequencyClick, "field 'ivRemindFrequencyClick'", ImageView.class);
    view2131296789 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectRemindFrequency();
      }
    });
    target.tvRemindTime = Utils.findRequiredViewAsType(source, R.id.tvRemindTime, "field 'tvRemindTime'", TextView.class);
    // The time and type icons are only stored in fields; clicks on the time go through the
    // rlRemindTime row bound at the end.
    target.ivRemindTimeClick = Utils.findRequiredViewAsType(source, R.id.ivRemindTimeClick, "field 'ivRemindTimeClick'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rlRemindDate, "field 'rlRemindDate' and method 'selectRemindDate'");
    target.rlRemindDate = Utils.castView(view, R.id.rlRemindDate, "field 'rlRemindDate'", RelativeLayout.class);
    view2131297170 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectRemindDate();
      }
    });
    target.tvRemindDate = Utils.findRequiredViewAsType(source, R.id.tvRemindDate, "field 'tvRemindDate'", TextView.class);
    target.ivRemindDateClick = Utils.findRequiredViewAsType(source, R.id.ivRemindDateClick, "field 'ivRemindDateClick'", ImageView.class);
    target.tvRemindType = Utils.findRequiredViewAsType(source, R.id.tvRemindType, "field 'tvRemindType'", TextView.class);
    target.ivRemindTypeClick = Utils.findRequiredViewAsType(source, R.id.ivRemindTypeClick, "field 'ivRemindTypeClick'", ImageView.class);
    // Bound only for its click handler; no activity field receives this view.
    view = Utils.findRequiredView(source, R.id.ivAddPerson, "method 'selectUser'");
    view2131296772 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectUser();
      }
    });
    // A click on ivDelPerson calls tvTargetClick, not a method named after the delete icon.
    view = Utils.findRequiredView(source, R.id.ivDelPerson, "method 'tvTargetClick'");
    view2131296778 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tvTargetClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlRemindFrequency, "method 'selectRemindFrequencyToo'");
    view2131297171 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectRemindFrequencyToo();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlRemindTime, "method 'selectRemindTime'");
    view2131297174 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectRemindTime();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NewRemindActivity target = this.target;
    // A second call fails here because the first call already nulled this.target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any field is touched, so a repeat call hits the check above even though the
    // work below has not finished yet.
    this.target = null;

    // Nulling the activity's fields drops its references to the views.
    target.tvCancleRemind = null;
    target.tvSaveRemind = null;
    target.etTitle = null;
    target.etContent = null;
    target.ivAddImage = null;
    target.tvAddImage = null;
    target.tvTarget = null;
    target.tvTargetCount = null;
    target.tvRemindFrequency = null;
    target.ivRemindFrequencyClick = null;
    target.tvRemindTime = null;
    target.ivRemindTimeClick = null;
    target.rlRemindDate = null;
    target.tvRemindDate = null;
    target.ivRemindDateClick = null;
    target.tvRemindType = null;
    target.ivRemindTypeClick = null;

    // Each listener holds the activity, so detaching it removes the view's path back to the
    // target; the stored view field is then nulled as well.
    view2131297364.setOnClickListener(null);
    view2131297364 = null;
    view2131297434.setOnClickListener(null);
    view2131297434 = null;
    view2131296789.setOnClickListener(null);
    view2131296789 = null;
    view2131297170.setOnClickListener(null);
    view2131297170 = null;
    view2131296772.setOnClickListener(null);
    view2131296772 = null;
    view2131296778.setOnClickListener(null);
    view2131296778 = null;
    view2131297171.setOnClickListener(null);
    view2131297171 = null;
    view2131297174.setOnClickListener(null);
    view2131297174 = null;
  }
}
