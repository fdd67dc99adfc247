/*
 * Connects a VMeetingActivity to its layout. The constructor looks up each required view by
 * resource id, casts it and stores it in the activity's field. It also attaches debounced click
 * listeners to nine controls, and each listener forwards to a method on the activity. The binding
 * keeps the target and those nine clicked views so that unbind can later clear every activity
 * field and detach the listeners. Construct it on the UI thread once the layout exists, and call
 * unbind at most once.
 */
package com.dalvonix.commandlink.meeting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.dalvonix.commandlink.R;

public class VMeetingActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; it becomes null after unbind, which is how a second unbind is detected.
   */
  private VMeetingActivity target;

  /**
   * The nine fields ending in View hold the same objects as the matching activity fields. They are
   * kept here because unbind nulls the activity fields first and still needs these references to
   * remove the click listeners.
   */
  private View btnSetModeVoiceView;

  private View btnSetModeKeyboardView;

  private View btnMoreView;

  private View btnSendView;

  private View imgSelPhotoView;

  private View imgSelCameraView;

  private View imgSelVideoView;

  private View imgSelVoiceView;

  private View imgPhotoSitchView;

  @UiThread
  public VMeetingActivity_ViewBinding(VMeetingActivity target) {
    // Searches from the window's decor view, so the content view must already be set; otherwise
    // the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VMeetingActivity_ViewBinding(final VMeetingActivity target, View source) {
    this.target = target;

    // Reused holder for each clicked view: it is found once as a plain View, then cast for the
    // field, so one lookup serves both the field and its listener.
    View view;
    // Each findRequiredViewAsType throws IllegalStateException if the id is missing from source or
    // the view has another class, and the quoted description names the field in that message.
    // Lookups run in order, so a failure leaves earlier fields assigned and later ones unset.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.edtSearch = Utils.findRequiredViewAsType(source, R.id.edtSearch, "field 'edtSearch'", EditText.class);
    target.btnSearch = Utils.findRequiredViewAsType(source, R.id.btnSearch, "field 'btnSearch'", Button.class);
    target.layHeader = Utils.findRequiredViewAsType(source, R.id.layHeader, "field 'layHeader'", LinearLayout.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.surface1 = Utils.findRequiredViewAsType(source, R.id.surface_1, "field 'surface1'", SurfaceView.class);
    target.imgMeetWait = Utils.findRequiredViewAsType(source, R.id.imgMeetWait, "field 'imgMeetWait'", ImageView.class);
    target.surface2 = Utils.findRequiredViewAsType(source, R.id.surface_2, "field 'surface2'", SurfaceView.class);
    target.lvView = Utils.findRequiredViewAsType(source, R.id.lvView, "field 'lvView'", ListView.class);
    target.micImage = Utils.findRequiredViewAsType(source, R.id.mic_image, "field 'micImage'", ImageView.class);
    target.recordingHint = Utils.findRequiredViewAsType(source, R.id.recording_hint, "field 'recordingHint'", TextView.class);
    target.viewTalk = Utils.findRequiredViewAsType(source, R.id.view_talk, "field 'viewTalk'", LinearLayout.class);
    // For views with a click handler the description names both the field and the method, so a
    // missing view reports both.
    view = Utils.findRequiredView(source, R.id.btn_set_mode_voice, "field 'btnSetModeVoice' and method 'setModeVoice'");
    target.btnSetModeVoice = Utils.castView(view, R.id.btn_set_mode_voice, "field 'btnSetModeVoice'", Button.class);
    btnSetModeVoiceView = view;
    // DebouncingOnClickListener drops extra clicks that arrive before it re-enables, so a rapid
    // double tap calls setModeVoice once. The same pattern repeats for the other eight handlers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Uses the final constructor parameter, captured by the listener, so clicks still reach
        // the activity even after this.target is set to null. Unbind removes the listener to drop
        // that reference.
        target.setModeVoice();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_set_mode_keyboard, "field 'btnSetModeKeyboard' and method 'setModeKeyboard'");
    target.btnSetModeKeyboard = Utils.castView(view, R.id.btn_set_mode_keyboard, "field 'btnSetModeKeyboard'", Button.class);
    btnSetModeKeyboardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setModeKeyboard();
      }
    });
    // Bound only as a LinearLayout; this binding attaches no listener to it.
    target.btnPressToSpeak = Utils.findRequiredViewAsType(source, R.id.btn_press_to_speak, "field 'btnPressToSpeak'", LinearLayout.class);
    target.etSendmessage = Utils.findRequiredViewAsType(source, R.id.et_sendmessage, "field 'etSendmessage'", EditText.class);
    target.ivEmoticonsNormal = Utils.findRequiredViewAsType(source, R.id.iv_emoticons_normal, "field 'ivEmoticonsNormal'", ImageView.class);
    target.ivEmoticonsChecked = Utils.findRequiredViewAsType(source, R.id.iv_emoticons_checked, "field 'ivEmoticonsChecked'", ImageView.class);
    target.edittextLayout = Utils.findRequiredViewAsType(source, R.id.edittext_layout, "field 'edittextLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_more, "field 'btnMore' and method 'showMore'");
    target.btnMore = Utils.castView(view, R.id.btn_more, "field 'btnMore'", Button.class);
    btnMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMore();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_send, "field 'btnSend' and method 'doSend'");
    target.btnSend = Utils.castView(view, R.id.btn_send, "field 'btnSend'", Button.class);
    btnSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doSend();
      }
    });
    target.sendMsgLayout = Utils.findRequiredViewAsType(source, R.id.sendMsgLayout, "field 'sendMsgLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.imgSelPhoto, "field 'imgSelPhoto' and method 'openSelPhoto'");
    target.imgSelPhoto = Utils.castView(view, R.id.imgSelPhoto, "field 'imgSelPhoto'", ImageView.class);
    imgSelPhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSelPhoto();
      }
    });
    target.viewPhoto = Utils.findRequiredViewAsType(source, R.id.view_photo, "field 'viewPhoto'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.imgSelCamera, "field 'imgSelCamera' and method 'openCamera'");
    target.imgSelCamera = Utils.castView(view, R.id.imgSelCamera, "field 'imgSelCamera'", ImageView.class);
    imgSelCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openCamera();
      }
    });
    target.viewCamera = Utils.findRequiredViewAsType(source, R.id.view_camera, "field 'viewCamera'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.imgSelVideo, "field 'imgSelVideo' and method 'showVideoMenu'");
    target.imgSelVideo = Utils.castView(view, R.id.imgSelVideo, "field 'imgSelVideo'", ImageView.class);
    imgSelVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showVideoMenu();
      }
    });
    target.pnlVideo = Utils.findRequiredViewAsType(source, R.id.pnlVideo, "field 'pnlVideo'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.imgSelVoice, "field 'imgSelVoice' and method 'openVoiceTalk'");
    target.imgSelVoice = Utils.castView(view, R.id.imgSelVoice, "field 'imgSelVoice'", ImageView.class);
    imgSelVoiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openVoiceTalk();
      }
    });
    target.viewVoice = Utils.findRequiredViewAsType(source, R.id.view_voice, "field 'viewVoice'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.imgPhotoSitch, "field 'imgPhotoSitch' and method 'showPhotoPano'");
    target.imgPhotoSitch = Utils.castView(view, R.id.imgPhotoSitch, "field 'imgPhotoSitch'", ImageView.class);
    imgPhotoSitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showPhotoPano();
      }
    });
    target.pnlPhotositch = Utils.findRequiredViewAsType(source, R.id.pnl_photositch, "field 'pnlPhotositch'", LinearLayout.class);
    target.customBotton = Utils.findRequiredViewAsType(source, R.id.custom_botton, "field 'customBotton'", LinearLayout.class);
    // panelRoot must be a KPSwitchPanelLinearLayout; a plain layout under this id fails the type
    // check.
    target.panelRoot = Utils.findRequiredViewAsType(source, R.id.panel_root, "field 'panelRoot'", KPSwitchPanelLinearLayout.class);
  }

  /**
   * Subclasses overriding unbind must call this version, or the activity fields and listeners stay
   * attached.
   */
  @Override
  @CallSuper
  public void unbind() {
    VMeetingActivity target = this.target;
    // A second call throws instead of silently doing nothing, because the first call nulled
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first; the local copy still reaches the activity for the field resets below.
    this.target = null;

    // Nulling the fields lets the views be released while the activity object lives on. Any later
    // use of these fields fails with NullPointerException.
    target.tvTitle = null;
    target.toolbar = null;
    target.edtSearch = null;
    target.btnSearch = null;
    target.layHeader = null;
    target.appbar = null;
    target.surface1 = null;
    target.imgMeetWait = null;
    target.surface2 = null;
    target.lvView = null;
    target.micImage = null;
    target.recordingHint = null;
    target.viewTalk = null;
    target.btnSetModeVoice = null;
    target.btnSetModeKeyboard = null;
    target.btnPressToSpeak = null;
    target.etSendmessage = null;
    target.ivEmoticonsNormal = null;
    target.ivEmoticonsChecked = null;
    target.edittextLayout = null;
    target.btnMore = null;
    target.btnSend = null;
    target.sendMsgLayout = null;
    target.imgSelPhoto = null;
    target.viewPhoto = null;
    target.imgSelCamera = null;
    target.viewCamera = null;
    target.imgSelVideo = null;
    target.pnlVideo = null;
    target.imgSelVoice = null;
    target.viewVoice = null;
    target.imgPhotoSitch = null;
    target.pnlPhotositch = null;
    target.customBotton = null;
    target.panelRoot = null;

    // Listeners are removed through the saved views because the matching activity fields are
    // already null. This also drops each listener's captured reference to the activity.
    btnSetModeVoiceView.setOnClickListener(null);
    btnSetModeVoiceView = null;
    btnSetModeKeyboardView.setOnClickListener(null);
    btnSetModeKeyboardView = null;
    btnMoreView.setOnClickListener(null);
    btnMoreView = null;
    btnSendView.setOnClickListener(null);
    btnSendView = null;
    imgSelPhotoView.setOnClickListener(null);
    imgSelPhotoView = null;
    imgSelCameraView.setOnClickListener(null);
    imgSelCameraView = null;
    imgSelVideoView.setOnClickListener(null);
    imgSelVideoView = null;
    imgSelVoiceView.setOnClickListener(null);
    imgSelVoiceView = null;
    imgPhotoSitchView.setOnClickListener(null);
    imgPhotoSitchView = null;
  }
}
