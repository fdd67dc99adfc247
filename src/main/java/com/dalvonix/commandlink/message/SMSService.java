package com.dalvonix.commandlink.message;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 短消息服务：started by MainActivityQd when its inbox opens. The inbox itself polls the message
 * server (IM 18) and IMService keeps the connection, so this service holds no work of its own; it
 * only stays started while the app runs. (Not the Retrofit interface net.SmsService.)
 */
public class SMSService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
