package com.dalvonix.commandlink.message;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.message.event.IMMessageSendEvent;
import com.dalvonix.commandlink.message.model.SmsContent;
import com.dalvonix.commandlink.utils.ConfigUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息批示（回复）对话框：the dialog twin of MessageDetailActivity, opened from the inbox of
 * MainActivityQd. Shows one received message and posts the typed reply as an IMMessageSendEvent
 * (IM 6) to the message's session and sender.
 */
public class OperMessageDialog extends Dialog {
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvMessage)
    TextView tvMessage;
    @BindView(R.id.editSendtext)
    EditText editSendtext;
    @BindView(R.id.btnSend)
    Button btnSend;
    @BindView(R.id.imgMessage)
    ImageView imgMessage;
    @BindView(R.id.pnlContent)
    ScrollView pnlContent;

    Context context;
    SmsContent smsContent;

    public OperMessageDialog(Context context, SmsContent smsContent) {
        super(context);
        this.context = context;
        this.smsContent = smsContent;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_oper_message);
        ButterKnife.bind(this);
        if (smsContent != null) {
            tvTitle.setText(smsContent.getSendName() + "  " + smsContent.getSendDate());
            // Only a text message (type 6) has a body to show.
            if (String.valueOf(6).equalsIgnoreCase(smsContent.getSmsType())) {
                tvMessage.setText(smsContent.getSendContent());
            }
        }
    }

    @OnClick(R.id.btnSend)
    public void sendOperMessage() {
        if (smsContent == null) {
            dismiss();
            return;
        }
        String content = editSendtext.getText().toString();
        IMMessageSendEvent imMessageSendEvent = new IMMessageSendEvent();
        imMessageSendEvent.setMessage(content);
        imMessageSendEvent.setSendUserName(ConfigUtils.getUsername(context));
        imMessageSendEvent.setSendUserid(ConfigUtils.getUUID(context));
        if (smsContent.getSmsSessionId() != null) {
            imMessageSendEvent.setSessionId(smsContent.getSmsSessionId());
        }
        // 接收人：senderid:sendername
        List<String> recvUserid = new ArrayList<>();
        recvUserid.add(smsContent.getSenderId() + ":" + smsContent.getSendName());
        imMessageSendEvent.setRecvUserid(recvUserid);
        EventBus.getDefault().post(imMessageSendEvent);
        dismiss();
    }
}
