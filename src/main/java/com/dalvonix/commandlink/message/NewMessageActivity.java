/*
 * Composes a text, sends it as a phone SMS to each chosen recipient and records the send on the
 * server. The recipient list arrives through the EventBus subscription, content can be prefilled
 * from the "message" extra, and the floating button triggers doSendSMS. Two broadcast receivers
 * registered in onCreate report the sent and delivered results for each SMS. onDestroy unregisters
 * them along with the EventBus subscription.
 */
package com.dalvonix.commandlink.message;

import com.dalvonix.commandlink.message.event.IMSelectRecvUsers;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.message.model.SmsContent;
import com.dalvonix.commandlink.model.ComResult;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.SmsService;
import com.dalvonix.commandlink.users.DeptUsersMainActivity;
import com.dalvonix.commandlink.users.model.OrgManager;
import com.dalvonix.commandlink.utils.ProgressUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewMessageActivity extends BaseActivity {
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.edtReceiveName)
    EditText edtReceiveName;
    @BindView(R.id.btnSelectReceive)
    ImageView btnSelectReceive;
    @BindView(R.id.edtContent)
    EditText edtContent;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.fab)
    FloatingActionButton fab;
    /**
     * The recipients chosen most recently; each new selection replaces the list rather than
     * merging into it, and doSendSMS reads it.
     */
    List<OrgManager> lstRecv = new ArrayList<>();
    /**
     * These action strings tie the PendingIntents built in initBrodcrast to the receivers'
     * IntentFilters, so both sides must use the same value.
     */
    private static String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";
    private static String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";
    PendingIntent sentPI;
    PendingIntent deliveredPI;
    BroadcastReceiver sentReceiver;
    BroadcastReceiver deliveredReceiver;
    /**
     * Created together with the activity instance and shared by every send from this screen.
     */
    SmsService smsService=(SmsService) NetUtils.getNetService("SmsService");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_message);
        unbinder = ButterKnife.bind(this);
        initToolbar(toolbar, tvTitle, "新增消息");
        // EventBus throws when an object registers twice, so this check guards against a repeat
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        String strEntity = getIntent().getStringExtra("message");
        if (!TextUtils.isEmpty(strEntity)) {
            edtContent.setText(strEntity);
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSendSMS();
            }
        });
        // Must run before any send, because doSendSMS passes sentPI and deliveredPI, which stay
        // null until this call.
        initBrodcrast();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops EventBus and the system from calling into a
        // destroyed activity. Each receiver must have been registered exactly once, since
        // unregisterReceiver throws for an unknown receiver.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(sentReceiver);
        unregisterReceiver(deliveredReceiver);
        super.onDestroy();
    }

    public void initBrodcrast() {
        Intent sentIntent = new Intent(SMS_SEND_ACTIOIN);
        Intent deliveryIntent = new Intent(SMS_DELIVERED_ACTION);
        // With request code 0 and no flags, later calls return the existing PendingIntent for an
        // equal intent, so every message shares one sent callback and one delivered callback.
        sentPI = PendingIntent.getBroadcast(getApplicationContext(), 0, sentIntent, PendingIntent.FLAG_IMMUTABLE);
        deliveredPI = PendingIntent.getBroadcast(getApplicationContext(), 0, deliveryIntent, PendingIntent.FLAG_IMMUTABLE);
        sentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // getResultCode reads the status the radio set on the sent broadcast; only success
                // shows a toast, and the error codes are just logged.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Log.i("====>", "Activity.RESULT_OK");
                        Toast.makeText(NewMessageActivity.this, "发送短信成功", Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        Log.i("====>", "RESULT_ERROR_GENERIC_FAILURE");
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        Log.i("====>", "RESULT_ERROR_RADIO_OFF");
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        Log.i("====>", "RESULT_ERROR_NULL_PDU");
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        Log.i("====>", "RESULT_ERROR_NO_SERVICE");
                        break;
                }

            }
        };
        registerReceiver(sentReceiver, new IntentFilter(SMS_SEND_ACTIOIN), Context.RECEIVER_NOT_EXPORTED);
        deliveredReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Delivery report: OK shows a toast, RESULT_CANCELED is logged, and any other code
                // is ignored.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Log.i("====>", "RESULT_OK");
                        Toast.makeText(NewMessageActivity.this, "发送短信成功22", Toast.LENGTH_SHORT).show();
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i("=====>", "RESULT_CANCELED");
                        break;
                }
            }
        };
        registerReceiver(deliveredReceiver, new IntentFilter(SMS_DELIVERED_ACTION), Context.RECEIVER_NOT_EXPORTED);
    }

    public void doSendSMS() {
        if (lstRecv.isEmpty()) {
            Toast.makeText(this, "请选择接收人", Toast.LENGTH_SHORT).show();
            return;
        }
        kProgressHUD = ProgressUtils.showWait(this);
        // Any exception thrown while sending or building the request is caught below and reported,
        // so it does not crash the activity.
        try{
            SmsManager smsManager = SmsManager.getDefault();
            String content = edtContent.getText().toString();
            StringBuilder recvName = new StringBuilder();
            // One loop sends an SMS to each recipient and builds the receiver summary at the same
            // time; two picks give, for example, "A:100;B:200;" with a trailing semicolon.
            for (int i = 0; i < lstRecv.size(); i++) {
                OrgManager orgManager = lstRecv.get(i);
                recvName.append(orgManager.getName());
                recvName.append(":");
                recvName.append(orgManager.getMobile());
                recvName.append(";");
                // Each recipient gets its own send, all sharing the same pending intents; a text
                // longer than one SMS (70 characters fit in any encoding) goes out in parts.
                if (content.length() <= 70) {
                    smsManager.sendTextMessage(orgManager.getMobile(), null, content, sentPI, deliveredPI);
                } else {
                    ArrayList<String> parts = smsManager.divideMessage(content);
                    smsManager.sendMultipartTextMessage(orgManager.getMobile(), null, parts,
                            new ArrayList<>(Collections.nCopies(parts.size(), sentPI)),
                            new ArrayList<>(Collections.nCopies(parts.size(), deliveredPI)));
                }
            }
            SmsContent scontnet = new SmsContent();
            scontnet.setSendContent(content);
            scontnet.setSendName(getCurrUser().getName());
            scontnet.setReceiveName(recvName.toString());
            // The server record holds the current user's name and mobile, the summary string and
            // the content; the screen closes only after the server answers, whatever the SMS
            // results are.
            smsService.saveSMS(getCurrUser().getName(),getCurrUser().getMobile(),recvName.toString(),content).enqueue(new Callback<ComResult>() {
                @Override
                public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                    ComResult comResult=response.body();
                    // On any HTTP response the wait indicator is dismissed before the success
                    // toast and finish.
                    kProgressHUD.dismiss();
                    Toast.makeText(NewMessageActivity.this, "发送短信成功", Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onFailure(Call<ComResult> call, Throwable t) {
                    // A failed request leaves the screen open with its content, and the error is
                    // reported to the crash service.
                    kProgressHUD.dismiss();
                    CrashReport.postCatchedException(t);
                }
            });
        }catch (Exception ex){
            kProgressHUD.dismiss();
            Toast.makeText(this, "发送短信失败", Toast.LENGTH_SHORT).show();
            CrashReport.postCatchedException(ex);
        }
    }

    /**
     * The default thread mode delivers on the poster's thread, so posts must come from the main
     * thread because this handler updates edtReceiveName. EventBus dispatches by the event's
     * class, so any List posted on the default bus arrives here.
     */
    @Subscribe
    public void setSelectRecv(List<OrgManager> orgManagers){
        lstRecv.clear();
        lstRecv.addAll(orgManagers);
        StringBuilder strRecvName=new StringBuilder();
        // The display shows names only, for example "A;B;", while the send summary also includes
        // the mobiles.
        for (int i=0;i<orgManagers.size();i++){
            OrgManager orgManager=orgManagers.get(i);
            strRecvName.append(orgManager.getName());
            strRecvName.append(";");
        }
        edtReceiveName.setText(strRecvName.toString());
    }
    /** The user picker hands its choice on as IMSelectRecvUsers with this class name as eventtype. */
    @Subscribe
    public void setSelectRecv(IMSelectRecvUsers e) {
        if (getClass().getName().equals(e.getEventtype()) && e.getLstSelUsers() != null) setSelectRecv(e.getLstSelUsers());
    }

    @OnClick(R.id.btnSelectReceive)
    public void openSelectRecv(){
        // "isMutil" is passed as the string "1". This screen waits for no activity result; it
        // takes recipients only through setSelectRecv.
        Intent intent=new Intent(this,DeptUsersMainActivity.class);
        intent.putExtra("isMutil","1");
        intent.putExtra("eventtype", getClass().getName());
        startActivity(intent);
    }
}
