package com.dalvonix.commandlink.remind;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.remind.model.Remind;

/**
 * 提醒到达时的提示：a toast, and a notification in the task bar that opens the reminder's detail.
 * MainTabActivity calls both for an incoming IM 90 (remind id, title and time).
 */
public class RemindUtils {
    private static final String CHANNEL_ID = "com.dalvonix.commandlink.remind";

    public static void showRemindMessageToast(Context context, Remind remind) {
        if (context == null || remind == null) return;
        Toast.makeText(context, getRemindText(remind), Toast.LENGTH_LONG).show();
    }

    public static void showTaskBarRemindMessage(Context context, Remind remind) {
        if (context == null || remind == null) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        int remindid = remind.getId() == null ? 0 : remind.getId();

        Intent intent = new Intent(context, RemindDetailActivity.class);
        intent.putExtra("remindid", remindid);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, remindid, intent, flags);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "提醒", NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Notification notification = builder.setSmallIcon(R.mipmap.ic_launcher)
                .setTicker("您有新的提醒")
                .setContentTitle("提醒")
                .setContentText(getRemindText(remind))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        manager.notify(remindid, notification);
    }

    private static String getRemindText(Remind remind) {
        String text = remind.getTitle() == null ? "" : remind.getTitle();
        if (remind.getRemindtime() != null && remind.getRemindtime().length() > 0) {
            text = text + "  " + remind.getRemindtime();
        }
        return "提醒：" + text;
    }
}
