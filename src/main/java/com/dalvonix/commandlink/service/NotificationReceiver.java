/*
 * Handles the broadcast sent when the user taps one of IMService's notifications by bringing the
 * app forward. If the package's process is alive it starts MainTabActivity in a new task;
 * otherwise it starts the package's launcher intent with RESET_TASK_IF_NEEDED. Unlike
 * openMainActivity in the service, it attaches no message extra.
 */
package com.dalvonix.commandlink.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalvonix.commandlink.main.view.MainTabActivity;
import com.dalvonix.commandlink.utils.ActivityUtils;
import com.tencent.bugly.crashreport.CrashReport;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            //先判断程序是否存在
            if (ActivityUtils.isAppAlive(context, "com.dalvonix.commandlink")) {//先判断程序是否存在
                Log.i("NotificationReceiver", "the app process is alive");
                //每次调用startActivity都是创建一个新的intent的实例
                Intent startIntent = new Intent(context, MainTabActivity.class);
                //设置启动的模式
                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(startIntent);
            } else {
                Log.i("NotificationReceiver", "the app process is dead");
                // A null launch intent makes the next line throw, and the catch sends that
                // exception to crash reporting.
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.dalvonix.commandlink");//获取包名为packname的intent
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED| Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);

            }
        }catch (Exception ex){
            CrashReport.postCatchedException(ex);
        }



    }
}
