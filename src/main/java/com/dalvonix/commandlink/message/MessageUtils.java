/*
 * Static helpers for a session's do-not-disturb setting. A switch listener converts the session id
 * and pushes each toggle to the server. When the server answers with a success code, the new
 * setting is broadcast as an IMSessionMuteNotifyEvent. The calls are asynchronous, and no event is
 * posted when the server rejects the change or the request fails.
 */
package com.dalvonix.commandlink.message;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.dalvonix.commandlink.message.event.IMSessionMuteNotifyEvent;
import com.dalvonix.commandlink.model.ComResult;
import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.net.SmsService;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageUtils {

    /**
     * 修改会话消息免打扰设置
     */
    public static void bindSwMuteNotifyCheckedChangeListener(Switch swMutedNotify, String sessionid) {
        swMutedNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The id is parsed on every toggle; a sessionid that is not a decimal long throws
                // NumberFormatException inside the listener.
                updateMuteNotify(Long.valueOf(sessionid), isChecked);
            }
        });
    }


    public static void updateMuteNotify(long sessionid, boolean isChecked) {
        SmsService smsService = (SmsService) NetUtils.getNetService("SmsService");
        int ismutenotify;
        // The server takes an int flag: checked maps to 1 and unchecked to 0.
        if (isChecked) {
            ismutenotify = 1;
        } else {
            ismutenotify = 0;
        }
        Call<ComResult> call = smsService.updateMuteNotify(sessionid, ismutenotify);
        call.enqueue(new Callback<ComResult>() {
            @Override
            public void onResponse(Call<ComResult> call, Response<ComResult> response) {
                // Only code "0" counts as success; the event carries the same flag and id that
                // were sent to the server.
                if (response.body() != null && response.body().getCode().equals("0")) {
                    IMSessionMuteNotifyEvent imSessionMuteNotifyEvent = new IMSessionMuteNotifyEvent();
                    imSessionMuteNotifyEvent.setIsmutenotify(ismutenotify);
                    imSessionMuteNotifyEvent.setSessionId(sessionid);
                    EventBus.getDefault().post(imSessionMuteNotifyEvent);
                }
            }

            @Override
            public void onFailure(Call<ComResult> call, Throwable t) {

            }
        });
    }

    public void sendSmsMessage(Context context) {

    }
}
