package com.dalvonix.commandlink.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * Registered by IMService for the screen unlock (USER_PRESENT): makes sure IMService runs.
 */
public class IMReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("IMReceiver", "onReceive " + intent.getAction());
        try {
            Intent service = new Intent(context, IMService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(service);
            } else {
                context.startService(service);
            }
        } catch (Exception e) {
            Log.e("IMReceiver", "start IMService", e);
        }
    }
}
