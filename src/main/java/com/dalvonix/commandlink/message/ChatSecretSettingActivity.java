/*
 * Shows settings for a secret chat session, using the same layout as the person settings screen. A
 * pin switch and a mute switch start from intent extras. Toggling the pin switch sends the new
 * value to the server for the session, and mute changes are handed to MessageUtils with the same
 * session id.
 */
package com.dalvonix.commandlink.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.model.ComResult;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.SmsService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatSecretSettingActivity extends BaseActivity {
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    String sessionid = "";
    @BindView(R.id.swOntop)
    Switch swOntop;

    int isMuteNotify = 0;
    @BindView(R.id.swMuteNotify)
    Switch swMuteNotify;

    SmsService smsService = (SmsService) NetUtils.getNetService("SmsService");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is the person settings layout. It also holds btnClearMsg, which this screen does
        // not bind.
        setContentView(R.layout.activity_chat_person_setting);
        // Binding must follow setContentView so that the looked-up views exist.
        unbinder = ButterKnife.bind(this);

        initToolbar(toolbar, tvTitle, "密聊设置");

        Intent intent = getIntent();
        sessionid = intent.getStringExtra("sessionid");

        // Any nonzero value means pinned. It is set before the pin listener is bound, so no
        // request is sent.
        swOntop.setChecked(intent.getIntExtra("isontop", 0) != 0);
        swOntop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Every change is sent, with no comparison to a stored state as on the person
                // screen.
                updateGroupOnTop(b);
            }
        });

        // A missing extra reads as 0, and any nonzero value checks the switch.
        isMuteNotify = intent.getIntExtra("ismutenotify", 0);
        if (isMuteNotify == 0) {
            swMuteNotify.setChecked(false);
        } else {
            swMuteNotify.setChecked(true);
        }

        MessageUtils.bindSwMuteNotifyCheckedChangeListener(swMuteNotify, sessionid);
    }

    public void updateGroupOnTop(boolean ontop) {
        // The server takes the pin state as the string "1" or "0".
        String flag = ontop ? "1" : "0";
        smsService.updateGroupOnTop(sessionid, flag).enqueue(new Callback<ComResult>() {
            @Override
            public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                ComResult result = response.body();
            }

            @Override
            public void onFailure(Call<ComResult> call, Throwable t) {

            }
        });
    }
}
