/*
 * Binds the chat screen's layout to ChatingMessageActivity. The constructor looks up each view by
 * id under a root view and stores it in the activity's matching field. For the clickable controls
 * it also attaches a listener that forwards to an activity method. The View references kept in
 * this object exist only so unbind can detach those listeners later. Construction must run on the
 * UI thread after the layout is in place, because a missing or wrongly typed view stops binding
 * with an exception. unbind reverses the work exactly once.
 */
package com.dalvonix.commandlink.message;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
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

public class ChatingMessageActivity_ViewBinding implements Unbinder {
  /**
   * Activity that receives the views; unbind sets it to null, which is how a repeated unbind is
   * detected.
   */
  private ChatingMessageActivity target;

  /**
   * Each of these holds a view that was given a click listener, so unbind can remove that listener
   * after the activity's own fields are already cleared.
   */
  private View btnSetModeVoiceView;
  private View btnSetModeKeyboardView;
  private View ivEmoticonsNormalView;
  private View ivEmoticonsCheckedView;
  private View btnMoreView;
  private View btnSendView;
  private View imgSelPhotoView;
  private View imgSelCameraView;
  private View imgSelVoiceView;
  private View imgSelVideoView;
  private View imgPhotoSitchView;
  private View btnTalkingView;

  @UiThread
  public ChatingMessageActivity_ViewBinding(ChatingMessageActivity target) {
    // Uses the window's decor view as the search root, so every id below must be present in the
    // activity's current window; this needs setContentView to have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatingMessageActivity_ViewBinding(final ChatingMessageActivity target, View source) {
    this.target = target;

    // Reused for each clickable control: it holds the found view while that view is cast into the
    // activity field, saved for unbind and given its listener.
    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.lvView = Utils.findRequiredViewAsType(source, R.id.lvView, "field 'lvView'", ListView.class);
    target.micImage = Utils.findRequiredViewAsType(source, R.id.mic_image, "field 'micImage'", ImageView.class);
    target.recordingHint = Utils.findRequiredViewAsType(source, R.id.recording_hint, "field 'recordingHint'", TextView.class);
    target.viewTalk = Utils.findRequiredViewAsType(source, R.id.view_talk, "field 'viewTalk'", LinearLayout.class);
    // Clickable views are found as a plain View first, so one reference can be both cast into the
    // field and kept in btnSetModeVoiceView; the description names both the field and the method
    // for the error message.
    view = Utils.findRequiredView(source, R.id.btn_set_mode_voice, "field 'btnSetModeVoice' and method 'setModeVoice'");
    target.btnSetModeVoice = Utils.castView(view, R.id.btn_set_mode_voice, "field 'btnSetModeVoice'", Button.class);
    btnSetModeVoiceView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a fast double tap reaches
    // setModeVoice only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The listener calls the final target parameter directly, so it keeps a reference to the
        // activity until unbind removes the listener from the view.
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
    // btnPressToSpeak is only looked up here; it gets no click listener from this binding.
    target.btnPressToSpeak = Utils.findRequiredViewAsType(source, R.id.btn_press_to_speak, "field 'btnPressToSpeak'", LinearLayout.class);
    target.etSendmessage = Utils.findRequiredViewAsType(source, R.id.et_sendmessage, "field 'etSendmessage'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_emoticons_normal, "field 'ivEmoticonsNormal' and method 'showEmoticons'");
    // castView checks that the view with this id really is a Button and throws otherwise.
    target.ivEmoticonsNormal = Utils.castView(view, R.id.iv_emoticons_normal, "field 'ivEmoticonsNormal'", Button.class);
    ivEmoticonsNormalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showEmoticons();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_emoticons_checked, "field 'ivEmoticonsChecked' and method 'showKeyboard'");
    target.ivEmoticonsChecked = Utils.castView(view, R.id.iv_emoticons_checked, "field 'ivEmoticonsChecked'", Button.class);
    ivEmoticonsCheckedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showKeyboard();
      }
    });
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
    target.sendMsgLayout = Utils.findRequiredViewAsType(source, R.id.sendMsgLayout, "field 'sendMsgLayout'", RelativeLayout.class);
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
    target.customBotton = Utils.findRequiredViewAsType(source, R.id.custom_botton, "field 'customBotton'", LinearLayout.class);
    // The view with id panel_root must be a KPSwitchPanelLinearLayout, the panel type from the
    // kpswitch library, or binding throws.
    target.panelRoot = Utils.findRequiredViewAsType(source, R.id.panel_root, "field 'panelRoot'", KPSwitchPanelLinearLayout.class);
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
    // The lookup goes by the id vPager, so renaming the field does not change which view is bound.
    target.expressionViewpager = Utils.findRequiredViewAsType(source, R.id.vPager, "field 'expressionViewpager'", ViewPager.class);
    // emojiIconContainer is filled from the view with id ll_face_container.
    target.emojiIconContainer = Utils.findRequiredViewAsType(source, R.id.ll_face_container, "field 'emojiIconContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnTalking, "field 'btnTalking' and method 'returnVoiceTalk'");
    // This control must be a FloatingActionButton; its clicks go to returnVoiceTalk.
    target.btnTalking = Utils.castView(view, R.id.btnTalking, "field 'btnTalking'", FloatingActionButton.class);
    btnTalkingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.returnVoiceTalk();
      }
    });
    // Last lookup. If any earlier lookup threw, no binding object exists, so unbind can never see
    // a half-filled set of saved views.
    target.svContent = Utils.findRequiredViewAsType(source, R.id.svContent, "field 'svContent'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatingMessageActivity target = this.target;
    // A null target means unbind already ran, so a second call fails here instead of touching
    // cleared state.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the rest of the work so the guard above trips on any later call.
    this.target = null;

    // After these assignments the activity's view fields are null, so activity code that reads
    // them after unbind gets a NullPointerException.
    target.tvTitle = null;
    target.toolbar = null;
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
    target.imgSelVoice = null;
    target.viewVoice = null;
    target.customBotton = null;
    target.panelRoot = null;
    target.imgSelVideo = null;
    target.pnlVideo = null;
    target.imgPhotoSitch = null;
    target.pnlPhotositch = null;
    target.expressionViewpager = null;
    target.emojiIconContainer = null;
    target.btnTalking = null;
    target.svContent = null;

    // Removing each listener breaks the link from the view back to the activity. Every saved view
    // is non-null here because the constructor either assigned all of them or threw.
    btnSetModeVoiceView.setOnClickListener(null);
    btnSetModeVoiceView = null;
    btnSetModeKeyboardView.setOnClickListener(null);
    btnSetModeKeyboardView = null;
    ivEmoticonsNormalView.setOnClickListener(null);
    ivEmoticonsNormalView = null;
    ivEmoticonsCheckedView.setOnClickListener(null);
    ivEmoticonsCheckedView = null;
    btnMoreView.setOnClickListener(null);
    btnMoreView = null;
    btnSendView.setOnClickListener(null);
    btnSendView = null;
    imgSelPhotoView.setOnClickListener(null);
    imgSelPhotoView = null;
    imgSelCameraView.setOnClickListener(null);
    imgSelCameraView = null;
    imgSelVoiceView.setOnClickListener(null);
    imgSelVoiceView = null;
    imgSelVideoView.setOnClickListener(null);
    imgSelVideoView = null;
    imgPhotoSitchView.setOnClickListener(null);
    imgPhotoSitchView = null;
    btnTalkingView.setOnClickListener(null);
    btnTalkingView = null;
  }
}
