/*
 * Connects the group call screen's fields to views in its layout, wires two click handlers, and
 * undoes all of it on unbind. Construction finds each view by id under a root view, assigns it to
 * the activity's field, and attaches debounced listeners that call closeTalk and changeGroupName.
 * The clicked views are kept in this object so that unbind can detach their listeners after
 * nulling the activity fields. Each binding object is unbound once; a second call throws.
 */
package com.dalvonix.commandlink.message.groupcall;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;
import com.skyfishjy.library.RippleBackground;

public class GroupCallActivity_ViewBinding implements Unbinder {
  private GroupCallActivity target;

  /**
   * Kept only so that unbind can remove the close button's click listener, since the activity
   * field is nulled first.
   */
  private View btnCloseTalkView;

  private View txtChangeGroupNameView;

  @UiThread
  public GroupCallActivity_ViewBinding(GroupCallActivity target) {
    // Uses the window's decor view as the search root, so an id anywhere in the activity's view
    // tree can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupCallActivity_ViewBinding(final GroupCallActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws with the quoted field name when the id is absent or the view has another
    // type, so a layout mismatch surfaces at bind time rather than as a later null.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.imgUser = Utils.findRequiredViewAsType(source, R.id.imgUser, "field 'imgUser'", ImageView.class);
    target.txtSendUser = Utils.findRequiredViewAsType(source, R.id.txtSendUser, "field 'txtSendUser'", TextView.class);
    target.pnlFirstUserName = Utils.findRequiredViewAsType(source, R.id.pnlFirstUserName, "field 'pnlFirstUserName'", LinearLayout.class);
    target.micImage = Utils.findRequiredViewAsType(source, R.id.mic_image, "field 'micImage'", ImageView.class);
    target.viewTalk = Utils.findRequiredViewAsType(source, R.id.view_talk, "field 'viewTalk'", LinearLayout.class);
    // Found as a plain View first because the same view serves as both the field and the click
    // source; the description names both for the error message.
    view = Utils.findRequiredView(source, R.id.btnCloseTalk, "field 'btnCloseTalk' and method 'closeTalk'");
    target.btnCloseTalk = Utils.castView(view, R.id.btnCloseTalk, "field 'btnCloseTalk'", ImageButton.class);
    btnCloseTalkView = view;
    // The debouncing listener ignores further clicks until it re-enables itself on the next
    // main-thread pass, so a fast double tap calls closeTalk once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.closeTalk();
      }
    });
    target.pnlCloseTalk = Utils.findRequiredViewAsType(source, R.id.pnlCloseTalk, "field 'pnlCloseTalk'", LinearLayout.class);
    target.contentGroupCall = Utils.findRequiredViewAsType(source, R.id.content_group_call, "field 'contentGroupCall'", LinearLayout.class);
    target.groupMembers = Utils.findRequiredViewAsType(source, R.id.groupMembers, "field 'groupMembers'", GridView.class);
    target.pnlTalking = Utils.findRequiredViewAsType(source, R.id.pnlTalking, "field 'pnlTalking'", RippleBackground.class);
    target.recordingHint = Utils.findRequiredViewAsType(source, R.id.recording_hint, "field 'recordingHint'", TextView.class);
    // Same pattern as the close button: this TextView is both a bound field and the trigger for
    // changeGroupName.
    view = Utils.findRequiredView(source, R.id.txtChangeGroupName, "field 'txtChangeGroupName' and method 'changeGroupName'");
    target.txtChangeGroupName = Utils.castView(view, R.id.txtChangeGroupName, "field 'txtChangeGroupName'", TextView.class);
    txtChangeGroupNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.changeGroupName();
      }
    });
    target.micImageNotalk = Utils.findRequiredViewAsType(source, R.id.mic_image_notalk, "field 'micImageNotalk'", ImageView.class);
    target.pnlNoTalking = Utils.findRequiredViewAsType(source, R.id.pnlNoTalking, "field 'pnlNoTalking'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupCallActivity target = this.target;
    // Copying target to a local and nulling the field before clearing views makes a repeated
    // unbind fail here, instead of touching already cleared state.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's view fields releases its references to the layout's views.
    target.tvTitle = null;
    target.toolbar = null;
    target.imgUser = null;
    target.txtSendUser = null;
    target.pnlFirstUserName = null;
    target.micImage = null;
    target.viewTalk = null;
    target.btnCloseTalk = null;
    target.pnlCloseTalk = null;
    target.contentGroupCall = null;
    target.groupMembers = null;
    target.pnlTalking = null;
    target.recordingHint = null;
    target.txtChangeGroupName = null;
    target.micImageNotalk = null;
    target.pnlNoTalking = null;

    // Removing the listeners drops the anonymous classes that capture the activity, so the views
    // no longer keep it reachable.
    btnCloseTalkView.setOnClickListener(null);
    btnCloseTalkView = null;
    txtChangeGroupNameView.setOnClickListener(null);
    txtChangeGroupNameView = null;
  }
}
