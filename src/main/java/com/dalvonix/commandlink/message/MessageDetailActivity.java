/*
 * Shows one received message passed in as JSON and lets the user type a reply, which is handed off
 * as an event rather than sent directly. onCreate decodes the "smscontent" extra into SmsContent
 * and fills in the sender and the date, and the body text only for type "6". sendOperMessage packs
 * the typed text, the current user, sessionId and one receiver entry into an IMMessageSendEvent,
 * posts it on the default EventBus and closes the screen.
 */
package com.dalvonix.commandlink.message;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.message.event.IMMessageSendEvent;
import com.dalvonix.commandlink.message.model.SmsContent;
import com.dalvonix.commandlink.utils.ConfigUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MessageDetailActivity extends BaseActivity {
    @BindView(R.id.btnSend)
    Button btnSend;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvContentSender)
    TextView tvContentSender;
    @BindView(R.id.tvContentSendDate)
    TextView tvContentSendDate;
    @BindView(R.id.pnlSender)
    RelativeLayout pnlSender;
    @BindView(R.id.tvContent)
    TextView tvContent;
    @BindView(R.id.imgContent)
    ImageView imgContent;
    @BindView(R.id.pnlContent)
    ScrollView pnlContent;
    @BindView(R.id.editSendtext)
    EditText editSendtext;

    /**
     * Decoded message from the launching intent; stays null when the extra is missing or empty.
     */
    SmsContent smsContent;
    /**
     * These fields feed the reply: senderid and sendername form the receiver entry, and sessionId
     * becomes the session of the outgoing event.
     */
    String contentTitle;
    String sendername;
    String senddate;
    String recvContent;
    String senderid;
    int sessionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        // Binding must follow setContentView, because every lookup searches the inflated layout;
        // the returned Unbinder is stored in the inherited unbinder field.
        unbinder = ButterKnife.bind(this);
        initToolbar(toolbar, tvTitle, "消息");
        String strEntity = getIntent().getStringExtra("smscontent");
        if (!TextUtils.isEmpty(strEntity)) {
            Gson gson = new Gson();
            smsContent = gson.fromJson(strEntity, SmsContent.class);
            if (smsContent != null) {
                senderid = smsContent.getSenderId();
                sendername = smsContent.getSendName();
                if (smsContent.getSmsSessionId() != null) sessionId = smsContent.getSmsSessionId();
                tvContentSender.setText(smsContent.getSendName());
                tvContentSendDate.setText(smsContent.getSendDate());
                // The type is compared as text, ignoring case, against "6"; for any other type
                // tvContent keeps whatever the layout gives it.
                if (smsContent.getSmsType().equalsIgnoreCase(String.valueOf(6))) {
                    tvContent.setText(smsContent.getSendContent());
                }
            }
        }
    }

    @OnClick(R.id.btnSend)
    public void sendOperMessage() {
        String content = editSendtext.getText().toString();
        IMMessageSendEvent imMessageSendEvent = new IMMessageSendEvent();
        imMessageSendEvent.setMessage(content);
        imMessageSendEvent.setSendUserName(ConfigUtils.getUsername(this));
        imMessageSendEvent.setSendUserid(ConfigUtils.getUUID(this));
        // 设置会话Id
        imMessageSendEvent.setSessionId(sessionId);
        // 设置接收人
        String recvuser = senderid + ":" + sendername;
        // The single receiver entry has the form senderid:sendername, for example "7:ops"; the
        // list could hold several receivers, but only this one is added.
        List<String> recvUserid = new ArrayList<>();
        recvUserid.add(recvuser);
        imMessageSendEvent.setRecvUserid(recvUserid);
        // finish() runs right after posting, whether or not any subscriber acted on the event.
        EventBus.getDefault().post(imMessageSendEvent);
        finish();
    }
}
