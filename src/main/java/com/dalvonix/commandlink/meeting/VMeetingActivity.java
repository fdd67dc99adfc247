package com.dalvonix.commandlink.meeting;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.meeting.model.MeetingEvent;
import com.dalvonix.commandlink.message.ChatBaseActivity;
import com.dalvonix.commandlink.message.event.IMMessageSendResultEvent;
import com.dalvonix.commandlink.message.event.IMResendSelectUser;
import com.dalvonix.commandlink.message.event.IMSendImageFileEvent;
import com.dalvonix.commandlink.message.event.IMSessionContentResultEvent;
import com.dalvonix.commandlink.message.event.IMUpdateGroupName;
import com.dalvonix.commandlink.message.model.SmsContent;
import com.dalvonix.commandlink.utils.ConfigUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sw.vc3term.logic.LogicDef;
import sw.vc3term.logic.LogicMain;

/**
 * A video-meeting room (extras "roomid", "roomname", and the room's IM conversation: "sessionid" and
 * "users", "uuid:name;" per member, as v1/vmeeting/getRooms lists them): two video surfaces (the
 * peer's on surface_2 once onOpenPreview is posted), a wait picture, and the room's chat with its
 * members (own lines on the right, others' on the left), a group chat through the IM server as
 * ChatBaseActivity holds it: text, voice notes, pictures, camera, video and panorama go to the
 * members, their messages show here, the history loads on opening; voice talk calls the members.
 * While it is open the user is signed in to the meeting server through SDKUtil's shared SDK (by login
 * name, the camera on surface_1), and a video call to the user is answered here.
 */
public class VMeetingActivity extends ChatBaseActivity {
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.edtSearch)
    EditText edtSearch;
    @BindView(R.id.btnSearch)
    Button btnSearch;
    @BindView(R.id.layHeader)
    LinearLayout layHeader;
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.surface_1)
    SurfaceView surface1;
    @BindView(R.id.imgMeetWait)
    ImageView imgMeetWait;
    @BindView(R.id.surface_2)
    SurfaceView surface2;
    @BindView(R.id.lvView)
    ListView lvView;
    @BindView(R.id.mic_image)
    ImageView micImage;
    @BindView(R.id.recording_hint)
    TextView recordingHint;
    @BindView(R.id.view_talk)
    LinearLayout viewTalk;
    @BindView(R.id.btn_set_mode_voice)
    Button btnSetModeVoice;
    @BindView(R.id.btn_set_mode_keyboard)
    Button btnSetModeKeyboard;
    @BindView(R.id.btn_press_to_speak)
    LinearLayout btnPressToSpeak;
    @BindView(R.id.et_sendmessage)
    EditText etSendmessage;
    @BindView(R.id.iv_emoticons_normal)
    ImageView ivEmoticonsNormal;
    @BindView(R.id.iv_emoticons_checked)
    ImageView ivEmoticonsChecked;
    @BindView(R.id.edittext_layout)
    RelativeLayout edittextLayout;
    @BindView(R.id.btn_more)
    Button btnMore;
    @BindView(R.id.btn_send)
    Button btnSend;
    @BindView(R.id.sendMsgLayout)
    LinearLayout sendMsgLayout;
    @BindView(R.id.imgSelPhoto)
    ImageView imgSelPhoto;
    @BindView(R.id.view_photo)
    LinearLayout viewPhoto;
    @BindView(R.id.imgSelCamera)
    ImageView imgSelCamera;
    @BindView(R.id.view_camera)
    LinearLayout viewCamera;
    @BindView(R.id.imgSelVideo)
    ImageView imgSelVideo;
    @BindView(R.id.pnlVideo)
    LinearLayout pnlVideo;
    @BindView(R.id.imgSelVoice)
    ImageView imgSelVoice;
    @BindView(R.id.view_voice)
    LinearLayout viewVoice;
    @BindView(R.id.imgPhotoSitch)
    ImageView imgPhotoSitch;
    @BindView(R.id.pnl_photositch)
    LinearLayout pnlPhotositch;
    @BindView(R.id.custom_botton)
    LinearLayout customBotton;
    @BindView(R.id.panel_root)
    KPSwitchPanelLinearLayout panelRoot;

    String roomid;
    String roomname;
    SmsContentAdapter adapter;
    LogicMain swSDK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vmeeting);
        unbinder = ButterKnife.bind(this);
        roomid = getIntent().getStringExtra("roomid");
        roomname = getIntent().getStringExtra("roomname");
        title = roomname;
        sessionId = getIntent().getIntExtra("sessionid", -1);
        transType = 1;
        parseUsers(getIntent().getStringExtra("users"));
        initToolbar(toolbar, tvTitle, TextUtils.isEmpty(roomname) ? "视频会议" : roomname);
        adapter = new SmsContentAdapter(this);
        lvView.setAdapter(adapter);
        btnPressToSpeak.setVisibility(View.GONE);
        btnSetModeKeyboard.setVisibility(View.GONE);
        panelRoot.setVisibility(View.GONE);
        holdToRecord(btnPressToSpeak);
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        querySessionMsgs();

        swSDK = SDKUtil.getSwSDK();
        if (SDKUtil.initSwSDK(this)) {
            swSDK.config().setEventCallback(new LogicEventCallback());
            swSDK.preview().setCameraPreviewSurface(surface1);
            final String server = ConfigUtils.getMeetingServerUrl(this);
            final String name = ConfigUtils.getLoginname(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    swSDK.login(server, name, "");
                }
            }).start();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        SDKUtil.releaseSwSDK();
        super.onDestroy();
    }

    @OnClick(R.id.btn_set_mode_voice)
    public void setModeVoice() {
        edittextLayout.setVisibility(View.GONE);
        btnSetModeVoice.setVisibility(View.GONE);
        btnSetModeKeyboard.setVisibility(View.VISIBLE);
        btnPressToSpeak.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.btn_set_mode_keyboard)
    public void setModeKeyboard() {
        edittextLayout.setVisibility(View.VISIBLE);
        btnSetModeVoice.setVisibility(View.VISIBLE);
        btnSetModeKeyboard.setVisibility(View.GONE);
        btnPressToSpeak.setVisibility(View.GONE);
    }

    @OnClick(R.id.btn_more)
    public void showMore() {
        panelRoot.setVisibility(panelRoot.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the named peer's video on surface_2 through the shared SDK, once it is logged in.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenPreview(MeetingEvent event) {
        if (event == null || TextUtils.isEmpty(event.getPeer())) return;
        try {
            SDKUtil.getSwSDK().preview().startPreview(event.getPeer(), LogicDef.MediaType.VIDEO, surface2, 0);
            imgMeetWait.setVisibility(View.GONE);
        } catch (RuntimeException e) {
            showToast("视频打开失败");
        }
    }

    /** Answers a video call made to the user and shows the caller; the caller's hang-up brings the wait picture back. */
    class LogicEventCallback implements LogicDef.ILogicEventCallback {
        @Override
        public void onLogicEvent(int iEventCode, LogicDef.EventInfo objEventInfo) {
            if (iEventCode == LogicDef.EventCode.ER_START_TALK_REQ && !((LogicDef.EventInfoReqMsg) objEventInfo).bExpire) {
                String from = ((LogicDef.EventInfoReqMsg) objEventInfo).msgFrom;
                swSDK.modeFree().answerTalk(from, true);
                EventBus.getDefault().post(new MeetingEvent(from));
            } else if (iEventCode == LogicDef.EventCode.ER_STOP_TALK_REQ) {
                final String from = ((LogicDef.EventInfoReqMsg) objEventInfo).msgFrom;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swSDK.preview().stopPreview(from, LogicDef.MediaType.VIDEO);
                        imgMeetWait.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processSendResult(IMMessageSendResultEvent event) {
        super.processSendResult(event);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processGetSessionMsgs(IMSessionContentResultEvent event) {
        super.processGetSessionMsgs(event);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processReceiveMsg(SmsContent content) {
        super.processReceiveMsg(content);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processSendImageFile(IMSendImageFileEvent event) {
        super.processSendImageFile(event);
    }

    @Subscribe
    public void setSelectRecv(IMResendSelectUser event) {
    }

    @Subscribe
    public void onChangeGroupName(IMUpdateGroupName event) {
        if (event != null && !TextUtils.isEmpty(event.getGroupname())) {
            tvTitle.setText(event.getGroupname());
        }
    }

    class SmsContentAdapter extends BaseAdapter {
        LayoutInflater inflater;

        SmsContentAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return lstData.size();
        }

        @Override
        public Object getItem(int position) {
            return lstData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_vmeeting_sms, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SmsContent content = lstData.get(position);
            boolean mine = getCurrUserId() != null && getCurrUserId().equals(content.getSenderId());
            boolean isImage = "7".equals(content.getSmsType());
            holder.pnlToUser.setVisibility(mine ? View.VISIBLE : View.GONE);
            holder.pnlFromUser.setVisibility(mine ? View.GONE : View.VISIBLE);
            TextView text = mine ? holder.tvContent : holder.tvContentFrom;
            ImageView picture = mine ? holder.imgto : holder.imgfrom;
            (mine ? holder.tvUser : holder.tvUserFrom).setText(content.getSendName());
            text.setText(rowText(content));
            text.setVisibility(isImage ? View.GONE : View.VISIBLE);
            picture.setVisibility(isImage ? View.VISIBLE : View.GONE);
            if (isImage) LoadPictureToImageViewByUrl(content.getSendContent(), picture);
            return convertView;
        }

        class ViewHolder {
            @BindView(R.id.imgUser)
            ImageView imgUser;
            @BindView(R.id.tvUser)
            TextView tvUser;
            @BindView(R.id.pnlToAvator)
            LinearLayout pnlToAvator;
            @BindView(R.id.tvContent)
            TextView tvContent;
            @BindView(R.id.imgto)
            ImageView imgto;
            @BindView(R.id.pnlToUser)
            RelativeLayout pnlToUser;
            @BindView(R.id.imgUserFrom)
            ImageView imgUserFrom;
            @BindView(R.id.tvUserFrom)
            TextView tvUserFrom;
            @BindView(R.id.tvContentFrom)
            TextView tvContentFrom;
            @BindView(R.id.imgfrom)
            ImageView imgfrom;
            @BindView(R.id.pnlFromUser)
            LinearLayout pnlFromUser;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
