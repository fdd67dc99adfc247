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
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.meeting.model.MeetingEvent;
import com.dalvonix.commandlink.message.event.IMMessageSendResultEvent;
import com.dalvonix.commandlink.message.event.IMResendSelectUser;
import com.dalvonix.commandlink.message.event.IMSendImageFileEvent;
import com.dalvonix.commandlink.message.event.IMSessionContentResultEvent;
import com.dalvonix.commandlink.message.event.IMUpdateGroupName;
import com.dalvonix.commandlink.message.model.SmsContent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A video-meeting room ("roomid", "roomname"): two video surfaces (the peer's on surface_2 once
 * onOpenPreview is posted), a wait picture, and the room's chat (own lines on the right, others'
 * on the left). Text typed here is shown in the chat; voice, photo, camera, video, voice talk and
 * panorama are not wired to a media service in this build and say so.
 */
public class VMeetingActivity extends BaseActivity {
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
    List<SmsContent> lstData = new ArrayList<>();
    SmsContentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vmeeting);
        unbinder = ButterKnife.bind(this);
        roomid = getIntent().getStringExtra("roomid");
        roomname = getIntent().getStringExtra("roomname");
        initToolbar(toolbar, tvTitle, TextUtils.isEmpty(roomname) ? "视频会议" : roomname);
        adapter = new SmsContentAdapter(this);
        lvView.setAdapter(adapter);
        btnPressToSpeak.setVisibility(View.GONE);
        btnSetModeKeyboard.setVisibility(View.GONE);
        panelRoot.setVisibility(View.GONE);
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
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

    @OnClick(R.id.btn_send)
    public void doSend() {
        String text = etSendmessage.getText().toString();
        if (TextUtils.isEmpty(text)) return;
        SmsContent content = new SmsContent();
        content.setSenderId(getCurrUserId());
        content.setSendName(getCurrUser().getName());
        content.setSendContent(text);
        content.setSendDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        lstData.add(content);
        adapter.notifyDataSetChanged();
        etSendmessage.setText("");
    }

    @OnClick(R.id.imgSelPhoto)
    public void openSelPhoto() {
        showToast("发送图片暂不可用");
    }

    @OnClick(R.id.imgSelCamera)
    public void openCamera() {
        showToast("拍照暂不可用");
    }

    @OnClick(R.id.imgSelVideo)
    public void showVideoMenu() {
        showToast("视频暂不可用");
    }

    @OnClick(R.id.imgSelVoice)
    public void openVoiceTalk() {
        showToast("语音对讲暂不可用");
    }

    @OnClick(R.id.imgPhotoSitch)
    public void showPhotoPano() {
        showToast("全景照片暂不可用");
    }

    /**
     * Shows the named peer's video on surface_2 through the shared SDK, once it is logged in.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenPreview(MeetingEvent event) {
        if (event == null || TextUtils.isEmpty(event.getPeer())) return;
        try {
            SDKUtil.getSwSDK().preview().startPreview(event.getPeer(), 2, surface2, 0);
            imgMeetWait.setVisibility(View.GONE);
        } catch (RuntimeException e) {
            showToast("视频打开失败");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processSendResult(IMMessageSendResultEvent event) {
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processGetSessionMsgs(IMSessionContentResultEvent event) {
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processReceiveMsg(SmsContent content) {
        if (content == null) return;
        lstData.add(content);
        adapter.notifyDataSetChanged();
        lvView.setSelection(lstData.size() - 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processSendImageFile(IMSendImageFileEvent event) {
        showToast("发送图片暂不可用");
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
            holder.pnlToUser.setVisibility(mine ? View.VISIBLE : View.GONE);
            holder.pnlFromUser.setVisibility(mine ? View.GONE : View.VISIBLE);
            if (mine) {
                holder.tvUser.setText(content.getSendName());
                holder.tvContent.setText(content.getSendContent());
            } else {
                holder.tvUserFrom.setText(content.getSendName());
                holder.tvContentFrom.setText(content.getSendContent());
            }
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
