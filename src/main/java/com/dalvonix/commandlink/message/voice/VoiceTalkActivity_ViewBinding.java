/*
 * Connects the voice-talk layout to VoiceTalkActivity. The constructor finds each required view by
 * id, casts it and stores it in the activity's field. It also attaches debounced click listeners
 * that call cancelCalling, startTalk, shutdown or quiteTalk on the activity, and both btnShutdown
 * and btnCloseTalk lead to shutdown. The binding keeps its own references to the five clickable
 * views so that unbind can remove their listeners after it clears the activity's fields.
 * Construction must run on the UI thread once the layout is in place, and unbind may run only
 * once.
 */
package com.dalvonix.commandlink.message.voice;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class VoiceTalkActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null marks the bindings as already cleared.
   */
  private VoiceTalkActivity target;

  /**
   * The binding's own references to the five clickable views. They are kept apart from the
   * activity's fields because unbind nulls those fields before it removes the listeners.
   */
  private View cancelCallingView;
  private View startTalkView;
  private View shutdownView;
  private View closeTalkView;
  private View quiteTalkView;

  @UiThread
  public VoiceTalkActivity_ViewBinding(VoiceTalkActivity target) {
    // Lookups start from the window's decor view, so the activity's content view must already be
    // set or each required lookup fails with an exception.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VoiceTalkActivity_ViewBinding(final VoiceTalkActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.txtSendUser = Utils.findRequiredViewAsType(source, R.id.txtSendUser, "field 'txtSendUser'", TextView.class);
    target.pnlFirstUserName = Utils.findRequiredViewAsType(source, R.id.pnlFirstUserName, "field 'pnlFirstUserName'", LinearLayout.class);
    target.groupMembers = Utils.findRequiredViewAsType(source, R.id.groupMembers, "field 'groupMembers'", GridView.class);
    // Clickable views are fetched and then cast in two steps because the raw view is also kept and
    // given a listener. The description names both the field and the method, so a missing id
    // reports which binding broke.
    view = Utils.findRequiredView(source, R.id.btnCancelCalling, "field 'btnCancelCalling' and method 'cancelCalling'");
    target.btnCancelCalling = Utils.castView(view, R.id.btnCancelCalling, "field 'btnCancelCalling'", ImageButton.class);
    cancelCallingView = view;
    // The debouncing listener filters out rapid repeat taps before calling the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancelCalling();
      }
    });
    target.pnlCalling = Utils.findRequiredViewAsType(source, R.id.pnlCalling, "field 'pnlCalling'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btnStart, "field 'btnStart' and method 'startTalk'");
    target.btnStart = Utils.castView(view, R.id.btnStart, "field 'btnStart'", ImageButton.class);
    startTalkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startTalk();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnShutdown, "field 'btnShutdown' and method 'shutdown'");
    target.btnShutdown = Utils.castView(view, R.id.btnShutdown, "field 'btnShutdown'", ImageButton.class);
    shutdownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.shutdown();
      }
    });
    target.pnlIncoming = Utils.findRequiredViewAsType(source, R.id.pnlIncoming, "field 'pnlIncoming'", RelativeLayout.class);
    // A second way to reach shutdown: a tap here does the same as a tap on btnShutdown.
    view = Utils.findRequiredView(source, R.id.btnCloseTalk, "field 'btnCloseTalk' and method 'shutdown'");
    target.btnCloseTalk = Utils.castView(view, R.id.btnCloseTalk, "field 'btnCloseTalk'", ImageButton.class);
    closeTalkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.shutdown();
      }
    });
    target.pnlCloseTalking = Utils.findRequiredViewAsType(source, R.id.pnlCloseTalking, "field 'pnlCloseTalking'", RelativeLayout.class);
    target.contentVoiceTalk = Utils.findRequiredViewAsType(source, R.id.content_voice_talk, "field 'contentVoiceTalk'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnQuiteTalk, "field 'btnQuiteTalk' and method 'quiteTalk'");
    target.btnQuiteTalk = Utils.castView(view, R.id.btnQuiteTalk, "field 'btnQuiteTalk'", ImageButton.class);
    quiteTalkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.quiteTalk();
      }
    });
    target.imgUser = Utils.findRequiredViewAsType(source, R.id.imgUser, "field 'imgUser'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VoiceTalkActivity target = this.target;
    // A second unbind finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so the check above trips on any later call.
    this.target = null;

    target.tvTitle = null;
    target.toolbar = null;
    target.txtSendUser = null;
    target.pnlFirstUserName = null;
    target.groupMembers = null;
    target.btnCancelCalling = null;
    target.pnlCalling = null;
    target.btnStart = null;
    target.btnShutdown = null;
    target.pnlIncoming = null;
    target.btnCloseTalk = null;
    target.pnlCloseTalking = null;
    target.contentVoiceTalk = null;
    target.btnQuiteTalk = null;
    target.imgUser = null;

    // Each anonymous listener captures the activity, so the listeners are removed to stop views
    // that outlive this binding from keeping the activity reachable.
    cancelCallingView.setOnClickListener(null);
    cancelCallingView = null;
    startTalkView.setOnClickListener(null);
    startTalkView = null;
    shutdownView.setOnClickListener(null);
    shutdownView = null;
    closeTalkView.setOnClickListener(null);
    closeTalkView = null;
    quiteTalkView.setOnClickListener(null);
    quiteTalkView = null;
  }
}
