package com.dalvonix.commandlink.message;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.message.event.EventChangeTitle;
import com.dalvonix.commandlink.message.event.EventShowVoiceTalking;
import com.dalvonix.commandlink.message.event.IMBaseEvent;
import com.dalvonix.commandlink.message.event.IMMessageClearResultEvent;
import com.dalvonix.commandlink.message.event.IMMessageDeleteResultEvent;
import com.dalvonix.commandlink.message.event.IMMessageExitChatGroupResultEvent;
import com.dalvonix.commandlink.message.event.IMMessageSendResultEvent;
import com.dalvonix.commandlink.message.event.IMMessageTakebackResultEvent;
import com.dalvonix.commandlink.message.event.IMSendImageFileEvent;
import com.dalvonix.commandlink.message.event.IMSessionContentResultEvent;
import com.dalvonix.commandlink.message.event.IMSessionMuteNotifyEvent;
import com.dalvonix.commandlink.message.event.IMSessionOnDesktopEvent;
import com.dalvonix.commandlink.message.event.IMSessionOnTopEvent;
import com.dalvonix.commandlink.message.event.IMUpdateGroupName;
import com.dalvonix.commandlink.message.event.IMUpdateOtherContentReadInfoEvent;
import com.dalvonix.commandlink.message.model.SmsContent;
import com.dalvonix.commandlink.message.video.VideoActivity;
import com.dalvonix.commandlink.utils.AvatarCacheUtils;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 聊天界面：one conversation (one-to-one, group, work group or secret chat).
 * <p>
 * Extras: sessionid (int, -1 = no session yet), transType (0 one-to-one, otherwise group), users
 * ("uuid:name;" per member), title, issecret, isontop/isondesktop/ismutenotify, contentid.
 * The conversation itself (history, sending, uploads, read marks) is ChatBaseActivity's, shared
 * with the meeting room.
 */
public class ChatingMessageActivity extends ChatBaseActivity {
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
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
    Button ivEmoticonsNormal;
    @BindView(R.id.iv_emoticons_checked)
    Button ivEmoticonsChecked;
    @BindView(R.id.edittext_layout)
    RelativeLayout edittextLayout;
    @BindView(R.id.btn_more)
    Button btnMore;
    @BindView(R.id.btn_send)
    Button btnSend;
    @BindView(R.id.sendMsgLayout)
    RelativeLayout sendMsgLayout;
    @BindView(R.id.imgSelPhoto)
    ImageView imgSelPhoto;
    @BindView(R.id.view_photo)
    LinearLayout viewPhoto;
    @BindView(R.id.imgSelCamera)
    ImageView imgSelCamera;
    @BindView(R.id.view_camera)
    LinearLayout viewCamera;
    @BindView(R.id.imgSelVoice)
    ImageView imgSelVoice;
    @BindView(R.id.view_voice)
    LinearLayout viewVoice;
    @BindView(R.id.custom_botton)
    LinearLayout customBotton;
    @BindView(R.id.panel_root)
    KPSwitchPanelLinearLayout panelRoot;
    @BindView(R.id.imgSelVideo)
    ImageView imgSelVideo;
    @BindView(R.id.pnlVideo)
    LinearLayout pnlVideo;
    @BindView(R.id.imgPhotoSitch)
    ImageView imgPhotoSitch;
    @BindView(R.id.pnl_photositch)
    LinearLayout pnlPhotositch;
    @BindView(R.id.vPager)
    ViewPager expressionViewpager;
    @BindView(R.id.ll_face_container)
    LinearLayout emojiIconContainer;
    @BindView(R.id.btnTalking)
    FloatingActionButton btnTalking;
    @BindView(R.id.svContent)
    SwipeRefreshLayout svContent;

    int isontop = 0;
    int isondesktop = 0;
    int ismutenotify = 0;
    SmsContentAdapter adapter;

    /** The voice note playing. */
    MediaPlayer voicePlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chating_message);
        unbinder = ButterKnife.bind(this);

        Intent intent = getIntent();
        sessionId = intent.getIntExtra("sessionid", -1);
        transType = intent.getIntExtra("transType", 0);
        isSecret = intent.getBooleanExtra("issecret", false);
        isontop = intent.getIntExtra("isontop", 0);
        isondesktop = intent.getIntExtra("isondesktop", 0);
        ismutenotify = intent.getIntExtra("ismutenotify", 0);
        title = intent.getStringExtra("title");
        if (title == null) title = "";
        if (title.endsWith(";")) title = title.substring(0, title.length() - 1);
        parseUsers(intent.getStringExtra("users"));

        initToolbar(toolbar, tvTitle, isSecret ? title + "（密聊）" : title);

        adapter = new SmsContentAdapter(this);
        lvView.setAdapter(adapter);
        lvView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openContent(lstData.get(position));
            }
        });
        lvView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showContentMenu(lstData.get(position));
                return true;
            }
        });
        svContent.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!querySessionMsgs()) svContent.setRefreshing(false);
            }
        });

        btnTalking.setVisibility(View.GONE);
        btnSetModeKeyboard.setVisibility(View.GONE);
        btnPressToSpeak.setVisibility(View.GONE);
        ivEmoticonsChecked.setVisibility(View.GONE);
        emojiIconContainer.setVisibility(View.GONE);
        panelRoot.setVisibility(View.GONE);
        viewTalk.setVisibility(View.GONE);
        holdToRecord(btnPressToSpeak);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        querySessionMsgs();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (voicePlayer != null) voicePlayer.release();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chating_message, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_setting) {
            openSetting();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openSetting() {
        if (sessionId < 0) {
            showToast("请先发送消息");
            return;
        }
        Class<?> cls = isSecret ? ChatSecretSettingActivity.class
                : (transType == 0 ? ChatPersonSettingActivity.class : ChatGroupSettingActivity.class);
        Intent intent = new Intent(this, cls);
        intent.putExtra("sessionid", String.valueOf(sessionId));
        intent.putExtra("title", title);
        intent.putExtra("isontop", isontop);
        intent.putExtra("isondesktop", isondesktop);
        intent.putExtra("ismutenotify", ismutenotify);
        startActivity(intent);
    }

    public void setModeVoice() {
        edittextLayout.setVisibility(View.GONE);
        btnSetModeVoice.setVisibility(View.GONE);
        btnSetModeKeyboard.setVisibility(View.VISIBLE);
        btnPressToSpeak.setVisibility(View.VISIBLE);
        panelRoot.setVisibility(View.GONE);
    }

    public void setModeKeyboard() {
        edittextLayout.setVisibility(View.VISIBLE);
        btnSetModeKeyboard.setVisibility(View.GONE);
        btnSetModeVoice.setVisibility(View.VISIBLE);
        btnPressToSpeak.setVisibility(View.GONE);
    }

    public void showEmoticons() {
        ivEmoticonsNormal.setVisibility(View.GONE);
        ivEmoticonsChecked.setVisibility(View.VISIBLE);
        panelRoot.setVisibility(View.VISIBLE);
        emojiIconContainer.setVisibility(View.VISIBLE);
        customBotton.setVisibility(View.GONE);
        closeInputMethod();
    }

    public void showKeyboard() {
        ivEmoticonsChecked.setVisibility(View.GONE);
        ivEmoticonsNormal.setVisibility(View.VISIBLE);
        emojiIconContainer.setVisibility(View.GONE);
        panelRoot.setVisibility(View.GONE);
        etSendmessage.requestFocus();
    }

    public void showMore() {
        if (panelRoot.getVisibility() == View.VISIBLE && customBotton.getVisibility() == View.VISIBLE) {
            panelRoot.setVisibility(View.GONE);
            return;
        }
        closeInputMethod();
        panelRoot.setVisibility(View.VISIBLE);
        customBotton.setVisibility(View.VISIBLE);
        emojiIconContainer.setVisibility(View.GONE);
        ivEmoticonsChecked.setVisibility(View.GONE);
        ivEmoticonsNormal.setVisibility(View.VISIBLE);
    }

    private void playVoice(String url) {
        try {
            if (voicePlayer != null) voicePlayer.release();
            voicePlayer = new MediaPlayer();
            voicePlayer.setDataSource(url);
            voicePlayer.prepare();
            voicePlayer.start();
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
            showToast("无法播放语音");
        }
    }

    /**
     * Back to the call that is still running (the button shows only then).
     */
    public void returnVoiceTalk() {
        startVoiceTalk(2);
    }

    /**
     * A picture opens full screen, a video in the player, a secret text or picture in its own
     * screen that may not be captured.
     */
    private void openContent(SmsContent item) {
        String type = item.getSmsType() == null ? "" : item.getSmsType();
        Intent intent = null;
        if ("7".equals(type)) {
            intent = new Intent(this, DisplayImageActivity.class);
            intent.putExtra("imgUrl", item.getSendContent());
        } else if ("102".equals(type)) {
            intent = new Intent(this, SecretImageActivity.class);
            intent.putExtra("imgUrl", item.getSendContent());
        } else if ("91".equals(type)) {
            intent = new Intent(this, SecretMessageActivity.class);
            intent.putExtra("content", item.getSendContent());
        } else if ("8".equals(type)) {
            playVoice(item.getSendContent());
        } else if ("9".equals(type)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getSendContent()));
        } else if ("26".equals(type)) {
            intent = new Intent(this, VideoActivity.class);
            intent.putExtra("title", item.getSendName());
            intent.putExtra("videoUrl", item.getSendContent());
        }
        if (intent != null) startActivity(intent);
    }

    /**
     * Long press: the sender may take a message back (IM 95); anyone may delete it from this
     * conversation (IM 96). The server's answers arrive as the take-back / delete result events.
     */
    private void showContentMenu(final SmsContent item) {
        if (item.getId() == null || item.getId() < 0) return;
        final boolean isSelf = getCurrUserId().equalsIgnoreCase(item.getSenderId());
        String[] items = isSelf ? new String[]{"撤回", "删除"} : new String[]{"删除"};
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                IMBaseEvent event = new IMBaseEvent();
                event.setMsgType(isSelf && which == 0 ? 95 : 96);
                event.setSendUserid(getCurrUserId());
                event.setSessionId(sessionId);
                event.setContentId(item.getId());
                event.setTransType(transType);
                EventBus.getDefault().post(event);
            }
        }).show();
    }

    @Subscribe
    public void showTalkingButton(EventShowVoiceTalking e) {
        final boolean talking = e.isTalking();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (btnTalking != null) btnTalking.setVisibility(talking ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Subscribe
    public void setSecretTitle(EventChangeTitle e) {
        final String newTitle = e.getTitle();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tvTitle != null && newTitle != null) tvTitle.setText(newTitle);
            }
        });
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processSendResult(IMMessageSendResultEvent e) {
        super.processSendResult(e);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processGetSessionMsgs(IMSessionContentResultEvent e) {
        svContent.setRefreshing(false);
        super.processGetSessionMsgs(e);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processUpdateOtherContentReadInfo(IMUpdateOtherContentReadInfoEvent e) {
        if (!isThisSession(e.getSessionId())) return;
        for (SmsContent c : lstData) {
            if (c.getId() != null && c.getId() == e.getContentId()) {
                c.setOtherNoReadCount(0);
                c.setSmsState("1");
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processReceiveMsg(SmsContent content) {
        super.processReceiveMsg(content);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processReceiveMsg(IMMessageDeleteResultEvent e) {
        SmsContent content = e.getContent();
        if (content == null) return;
        for (int i = 0; i < lstData.size(); i++) {
            SmsContent c = lstData.get(i);
            if (c.getId() != null && c.getId().equals(content.getId())) {
                lstData.remove(i);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processReceiveMsg(IMMessageTakebackResultEvent e) {
        SmsContent content = e.getSmsContent();
        if (content == null) return;
        for (SmsContent c : lstData) {
            if (c.getId() != null && c.getId().equals(content.getId())) {
                c.setSmsType("6");
                c.setSendContent("消息已撤回");
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processReceiveMsg(IMMessageClearResultEvent e) {
        if (!isThisSession(e.getSessionId())) return;
        lstData.clear();
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processReceiveMsg(IMMessageExitChatGroupResultEvent e) {
        if (isThisSession(e.getSessionId())) finish();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processSendImageFile(IMSendImageFileEvent e) {
        super.processSendImageFile(e);
    }

    @Subscribe
    public void onChangeGroupName(IMUpdateGroupName e) {
        final String name = e.getGroupname();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (name != null && tvTitle != null) {
                    title = name;
                    tvTitle.setText(name);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processIMSessionOnTopEvent(IMSessionOnTopEvent e) {
        if (isThisSession(e.getSessionId())) isontop = e.getIsontop();
    }

    @Subscribe
    public void processIMSessionOnDesktopEvent(IMSessionOnDesktopEvent e) {
        if (isThisSession(e.getSessionId())) isondesktop = e.getIsOndesktop();
    }

    @Subscribe
    public void processIMSessionMuteNotifyEvent(IMSessionMuteNotifyEvent e) {
        if (isThisSession(e.getSessionId())) ismutenotify = e.getIsmutenotify();
    }

    /**
     * One row per message: the current user's own messages on the right (pnlToUser), the others'
     * on the left (pnlFromUser).
     */
    class SmsContentAdapter extends BaseAdapter {
        LayoutInflater inflater;

        SmsContentAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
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
                convertView = inflater.inflate(R.layout.item_chating_message, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SmsContent item = lstData.get(position);
            boolean isSelf = getCurrUserId().equalsIgnoreCase(item.getSenderId());
            holder.tvContentSendDate.setText(item.getSendDate());
            holder.tvExtraContent.setVisibility(View.GONE);
            holder.pnlToUser.setVisibility(isSelf ? View.VISIBLE : View.GONE);
            holder.pnlFromUser.setVisibility(isSelf ? View.GONE : View.VISIBLE);
            holder.imgto_secret.setVisibility(isSecret && isSelf ? View.VISIBLE : View.GONE);
            holder.imgfrom_secret.setVisibility(isSecret && !isSelf ? View.VISIBLE : View.GONE);
            holder.tvChatMsgLength.setVisibility(View.GONE);
            holder.tvChatMsgLengthFrom.setVisibility(View.GONE);
            holder.tvPlaceholder.setVisibility(View.GONE);
            holder.tvPlaceholderFrom.setVisibility(View.GONE);
            holder.imgfromfile.setVisibility(View.GONE);

            String type = item.getSmsType() == null ? "6" : item.getSmsType();
            boolean isImage = "7".equals(type);
            CharSequence text = rowText(item);
            if ("8".equals(type)) {
                TextView length = isSelf ? holder.tvChatMsgLength : holder.tvChatMsgLengthFrom;
                length.setVisibility(View.VISIBLE);
                length.setText(item.getMsgLength() + "″");
            }

            String avatar = AvatarCacheUtils.get(item.getSenderId());
            if (isSelf) {
                holder.tvUser.setText(item.getSendName());
                holder.tvContent.setText(text);
                holder.tvContent.setVisibility(isImage ? View.GONE : View.VISIBLE);
                holder.imgto.setVisibility(isImage ? View.VISIBLE : View.GONE);
                if (isImage) LoadPictureToImageViewByUrl(item.getSendContent(), holder.imgto);
                setAvatar(avatar, holder.imgUser);
                String status = "1".equals(item.getSmsState()) ? "已读" : ("-1".equals(item.getSmsState()) ? "发送失败" : "未读");
                if (item.getId() != null && item.getId() == -1) status = "发送中";
                holder.tvChatMsgStatus.setText(transType == 0 ? status : "");
            } else {
                holder.tvUserFrom.setText(item.getSendName());
                holder.tvContentFrom.setText(text);
                holder.tvContentFrom.setVisibility(isImage ? View.GONE : View.VISIBLE);
                holder.imgfrom.setVisibility(isImage ? View.VISIBLE : View.GONE);
                if (isImage) LoadPictureToImageViewByUrl(item.getSendContent(), holder.imgfrom);
                setAvatar(avatar, holder.imgUserFrom);
                holder.tvFromNoReadIcon.setVisibility("1".equals(item.getSmsState()) ? View.GONE : View.VISIBLE);
            }
            return convertView;
        }

        private void setAvatar(String url, ImageView view) {
            if (!TextUtils.isEmpty(url)) {
                LoadPictureToImageViewByUrl(url, view);
            } else {
                view.setImageResource(R.mipmap.icon_user_photo);
            }
        }

        class ViewHolder {
            @BindView(R.id.tvContentSendDate)
            TextView tvContentSendDate;
            @BindView(R.id.tvExtraContent)
            TextView tvExtraContent;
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
            @BindView(R.id.imgfrom_file)
            ImageView imgfromfile;
            @BindView(R.id.imgfrom)
            ImageView imgfrom;
            @BindView(R.id.pnlFromUser)
            LinearLayout pnlFromUser;
            @BindView(R.id.imgfrom_secret)
            ImageView imgfrom_secret;
            @BindView(R.id.imgto_secret)
            ImageView imgto_secret;
            @BindView(R.id.contentLayout)
            LinearLayout contentLayout;
            @BindView(R.id.contentLayoutFrom)
            LinearLayout contentLayoutFrom;
            @BindView(R.id.pnlToChat)
            LinearLayout pnlToChat;
            @BindView(R.id.tvChatMsgStatus)
            TextView tvChatMsgStatus;
            @BindView(R.id.tvChatMsgLength)
            TextView tvChatMsgLength;
            @BindView(R.id.toChatMsgStatusLayout)
            LinearLayout toChatMsgStatusLayout;
            @BindView(R.id.fromChatMsgStatusLayout)
            LinearLayout fromChatMsgStatusLayout;
            @BindView(R.id.tvChatMsgLengthFrom)
            TextView tvChatMsgLengthFrom;
            @BindView(R.id.tvPlaceholder)
            TextView tvPlaceholder;
            @BindView(R.id.tvPlaceholderFrom)
            TextView tvPlaceholderFrom;
            @BindView(R.id.tvFromNoReadIcon)
            ImageView tvFromNoReadIcon;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
