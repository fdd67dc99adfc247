/*
 * Shows chat settings for one session named by the intent: a pin switch, a mute switch and a
 * button that empties the history. Both switches start from intent extras. The pin switch sends
 * each real change to the server through the SMS service, and a success is posted on the default
 * EventBus. Clearing the history asks for confirmation first, then posts a clear event only when
 * the server returns code "0". Mute handling goes to MessageUtils with the same session id.
 */
package com.dalvonix.commandlink.message;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.message.event.IMMessageClearResultEvent;
import com.dalvonix.commandlink.message.event.IMSessionOnTopEvent;
import com.dalvonix.commandlink.model.ComResult;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.SmsService;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatPersonSettingActivity extends BaseActivity {

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Session id from the intent. It is sent as a string in requests and parsed with
     * Integer.valueOf for events, which throws NumberFormatException when it is null or not
     * numeric.
     */
    String sessionid = "";
    @BindView(R.id.swOntop)
    Switch swOntop;
    /**
     * Last pin state given by the intent or confirmed by the server. 0 means unpinned and any
     * other value means pinned. The switch is reset to this value when an update fails.
     */
    int isontop = 0;

    @BindView(R.id.btnClearMsg)
    Button btnClearMsg;

    int isMuteNotify = 0;
    @BindView(R.id.swMuteNotify)
    Switch swMuteNotify;

    SmsService smsService = (SmsService) NetUtils.getNetService("SmsService");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_person_setting);
        // Binding must follow setContentView, because the views it looks up exist only after the
        // layout is inflated.
        unbinder = ButterKnife.bind(this);

        initToolbar(toolbar, tvTitle, "聊天设置");

        Intent intent = getIntent();
        sessionid = intent.getStringExtra("sessionid");
        isontop = intent.getIntExtra("isontop", 0);
        // The switch is set before its listener is attached below, so this initial state sends no
        // request.
        if (isontop == 0) {
            swOntop.setChecked(false);
        } else {
            swOntop.setChecked(true);
        }

        // A missing extra reads as 0, which leaves mute off.
        isMuteNotify = intent.getIntExtra("ismutenotify", 0);
        if (isMuteNotify == 0) {
            swMuteNotify.setChecked(false);
        } else {
            swMuteNotify.setChecked(true);
        }


        // Each user toggle that differs from the stored pin state sends it to the server at once.
        swOntop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The comparison skips the callback fired when a failure sets the switch back to
                // the stored value; without it, each failure would send a second request.
                if (b != (isontop != 0)) updateGroupOnTop(b);
            }
        });

        btnClearMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearMsg();
            }
        });
        MessageUtils.bindSwMuteNotifyCheckedChangeListener(swMuteNotify, sessionid);
    }

    private void clearMsg() {
        // Nothing is sent until the user confirms. The positive button starts an asynchronous
        // clear request.
        new AlertDialog.Builder(ChatPersonSettingActivity.this).setMessage("请确认要清空聊天记录").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                smsService.clearImMsgs(sessionid).enqueue(new Callback<ComResult>() {
                    @Override
                    public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                        // body() is null for an unsuccessful HTTP response, so the code check
                        // tests for it first.
                        ComResult result = response.body();
                        if(result != null && result.getCode().equals("0")) {
                            IMMessageClearResultEvent event= new IMMessageClearResultEvent();
                            // Subscribers get the session as an int parsed from the string id.
                            event.setSessionId(Integer.valueOf(sessionid));
                            EventBus.getDefault().post(event);
                            showToast("清空聊天记录成功");
                        } else {
                            showToast("清空聊天记录失败");
                        }
                    }

                    @Override
                    public void onFailure(Call<ComResult> call, Throwable t) {
                        // Network and conversion errors land here, separately from a reply in
                        // which the server reports failure.
                        showToast("清空聊天记录失败");
                    }
                });
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }


    /**
     * Sends the pin flag as "1" or "0". The local value and the broadcast event change only when
     * the server replies with code "0". On failure the switch is set back to match isontop, which
     * keeps its old value.
     */
    public void updateGroupOnTop(boolean ontop) {
        String flag = ontop ? "1" : "0";
        smsService.updateGroupOnTop(sessionid, flag).enqueue(new Callback<ComResult>() {
            @Override
            public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                ComResult result = response.body();
                if(result != null && result.getCode().equals("0")) {
                    // isontop is updated before the event is built, so the event carries the new
                    // value and the listener's comparison sees the switch as in sync.
                    isontop = ontop ? 1 : 0;
                    IMSessionOnTopEvent event = new IMSessionOnTopEvent();
                    event.setIsontop(isontop);
                    event.setSessionId(Integer.valueOf(sessionid));
                    EventBus.getDefault().post(event);
                } else {
                    showToast("消息置顶失败");
                    // Setting the switch back fires the listener with a value equal to isontop,
                    // which its comparison ignores.
                    swOntop.setChecked(isontop != 0);
                }
            }

            @Override
            public void onFailure(Call<ComResult> call, Throwable t) {
                showToast("消息置顶失败");
                swOntop.setChecked(isontop != 0);
            }
        });
    }
}
