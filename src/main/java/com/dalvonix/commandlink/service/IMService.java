/*
 * Runs as a long-lived service that keeps a socket connection to the message server alive and
 * turns incoming message events into sounds, in-app events, dialogs and notifications. onCreate
 * registers with EventBus and starts a one-thread timer that posts CheckServerStatusEvent; that
 * event comes back on the main thread to checkServerStatusAndConnect, which reconnects through
 * connectToServer only while a wifi or mobile network is connected and serverStatus is 0. The
 * ServerStatusEvent and VpnConnectEvent subscribers rewrite serverStatus, so they decide whether
 * the next tick reconnects. Outgoing IMBaseEvents are built into protobuf messages and sent on a
 * new thread through the shared client. onStartCommand puts the service in the foreground and
 * returns START_STICKY.
 */
package com.dalvonix.commandlink.service;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import cn.refactor.lib.colordialog.ColorDialog;

import com.google.gson.Gson;
import com.dalvonix.EmpApplication;
import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.main.view.MainTabActivity;
import com.dalvonix.commandlink.message.event.IMBaseEvent;
import com.dalvonix.commandlink.message.event.IMEncryEvent;
import com.dalvonix.commandlink.message.event.IMGroupVoiceTalkOpenWinEvent;
import com.dalvonix.commandlink.message.event.IMGroupVoiceTalkStartEvent;
import com.dalvonix.commandlink.message.event.IMNotificationEvent;
import com.dalvonix.commandlink.message.event.IMVoiceTalkRequestEvent;
import com.dalvonix.commandlink.message.event.NetworkStatusEvent;
import com.dalvonix.commandlink.message.event.RemindEvent;
import com.dalvonix.commandlink.message.event.ServerStatusEvent;
import com.dalvonix.commandlink.message.event.VpnConnectEvent;
import com.dalvonix.commandlink.message.event.VpnDoConnectEvent;
import com.dalvonix.commandlink.message.groupcall.GroupTalkClient;
import com.dalvonix.commandlink.message.model.SmsContent;
import com.dalvonix.commandlink.model.CheckServerStatusEvent;
import com.dalvonix.commandlink.utils.ActivityUtils;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.dalvonix.commandlink.utils.SoundUtils;
import com.lanralix.msg.client.NettyClientBootstrap;
import com.lanralix.msg.share.protobuf.MessageProto;
import com.lanralix.msg.share.protobuf.MsgType;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IMService extends Service {
    /**
     * Log tag taken from the runtime class name; some methods log under literal tags instead.
     */
    public String TAG = this.getClass().getName();
    /**
     * Set to the running service in onCreate; onDestroy does not clear it, so it keeps pointing at
     * the last created instance.
     */
    static IMService instance = null;
    /**
     * Application context assigned in onCreate; checkServerStatusAndConnect, showNotification,
     * openMainActivity, initNetwork and startNotify all dereference it, so they rely on onCreate
     * having run first.
     */
    Context context;
    /**
     * Single-thread scheduler whose only task posts CheckServerStatusEvent; the check itself then
     * runs on the main thread through the subscriber.
     */
    ScheduledExecutorService pool;
    /**
     * Created only by wakeUpAndUnlock when the screen is off, and acquired with a 10,000 ms
     * timeout so it lets go on its own.
     */
    PowerManager.WakeLock wl;
    /**
     * Guards checkServerStatusAndConnect with tryLock, so a caller that finds it held does not
     * wait.
     */
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Last value carried by a NetworkStatusEvent; 0 until the first such event arrives.
     */
    public int NetWorkStatus = 0;
    /**
     * Set true when connectToServer begins a reconnect, and back to false on any
     * ServerStatusEvent, a VPN drop, no network, or an exception during the check.
     */
    public boolean isConnectingNetwork = false;
    /**
     * Assigned only by connectUDPServer, and only when GroupTalkClient reports it has not been
     * initialised.
     */
    private GroupTalkClient groupTalkClient = null;

    /**
     * 内部类Mybinder
     */
    public class MyBinderB extends Binder {
        /**
         * Returns the outer service, so a component bound through onBind can call its public
         * methods directly.
         */
        public IMService getService() {
            return IMService.this;
        }
    }

    /**
     * 内部类的实例化对象
     */
    private MyBinderB myBinderB = new MyBinderB();

    /**
     * Return the communication channel to the service  返回通信通道，将mybinder作为参数实例转换为接口
     *
     * @param intent
     * @return
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The same binder object is handed to every client that binds.
        return myBinderB;  //返回mybinder的实例
    }

    /**
     * 服务创建的时候调用
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The instance and context are stored before the timer starts, because the first tick
        // already reaches code that uses context.
        instance = this;
        context = getApplicationContext();
        // The isRegistered check keeps a second onCreate from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        EmpApplication empApplication = (EmpApplication) this.getApplication();
        // The task only posts an event: the first post comes 1 second after creation, then every 5
        // seconds (at 1 s, 6 s, 11 s, ...), and each one is handled on the main thread by
        // checkServerStatusAtFixRate.
        pool = Executors.newScheduledThreadPool(1);
        pool.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                CheckServerStatusEvent checkServerStatusEvent = new CheckServerStatusEvent();
                EventBus.getDefault().post(checkServerStatusEvent);
            }

        }, 1, 5, TimeUnit.SECONDS);
        // Listens for ACTION_USER_PRESENT, sent when the user gets past the lock screen, with the
        // highest priority an IntentFilter allows.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(new IMReceiver(), intentFilter);
    }

    /**
     * Called on the main thread once per timer tick; the event has no data, so it just runs the
     * same check as a VPN reconnect request, with a null argument.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkServerStatusAtFixRate(CheckServerStatusEvent checkServerStatusEvent) {
        Log.i("imservice", "检测网络状况");
        checkServerStatusAndConnect(null);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void processGroupVoiceTalkRequest(IMGroupVoiceTalkStartEvent imGroupVoiceTalkStartEvent) {
        SmsContent smsContent = imGroupVoiceTalkStartEvent.getContent();
    }

    /**
     * Runs on the posting thread, because no thread mode is given; a code of "0" means the VPN is
     * down, and any other code marks it up.
     */
    @Subscribe
    public void processVpnStatusEvent(VpnConnectEvent vpnConnectEvent) {
        EmpApplication empApplication = (EmpApplication) this.getApplication();
        if (vpnConnectEvent.getCode().equalsIgnoreCase("0")) {
            empApplication.isVpnConnected = false;
            // Resetting serverStatus to 0 lets the next timer tick attempt a reconnect once a
            // network is back.
            serverStatus = 0;
            isConnectingNetwork = false;
            Log.d(TAG, "VPN已经断开,请检查网络");
            Toast.makeText(this, "VPN已经断开,请检查网络", Toast.LENGTH_SHORT).show();
        } else {
            empApplication.isVpnConnected = true;
        }
    }

    /**
     * Any nonzero status stops connectToServer from reconnecting; 0 re-enables it. Either way the
     * attempt in progress is treated as finished.
     */
    @Subscribe
    public void processServerStatusEvent(ServerStatusEvent serverStatusEvent) {
        serverStatus = serverStatusEvent.getStatus();
        isConnectingNetwork = false;
    }

    @Subscribe
    public void processNetworkStatusEvent(NetworkStatusEvent networkStatusEvent) {
        NetWorkStatus = networkStatusEvent.getNetworkStatus();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * 解锁屏
     */
    public void wakeUpAndUnlock() {
        // Turns the screen on if it is off, then drops the keyguard through the deprecated
        // KeyguardLock API; any failure is sent to crash reporting rather than thrown.
        try {
            //获取电源管理器对象
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (!pm.isScreenOn()) {
                wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
                wl.acquire(10000); //点亮屏幕
            }
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
            kl.reenableKeyguard();  //初始化键盘锁，可以锁定或解开键盘锁
            kl.disableKeyguard();  //禁用显示键盘锁定
        } catch (Exception ex) {
            CrashReport.postCatchedException(ex);
        }
    }

    /**
     * Called on the main thread for each incoming message; it plays a sound, hands the message to
     * an in-app event when the unlocked screen shows one of this package's activities, and
     * otherwise posts a system notification plus, for some types, a system-alert dialog. Any
     * exception, such as a null content or an empty task list, is caught and sent to crash
     * reporting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showNotification(IMNotificationEvent imNotificationEvent) {
        try {
            final SmsContent content = imNotificationEvent.getContent();
            // Text and image chats with an empty body are dropped here, before any sound plays.
            if (content.getSmsType().equalsIgnoreCase(String.valueOf(MsgType.TEXT_CHAT)) || content.getSmsType().equalsIgnoreCase(String.valueOf(MsgType.IMAGE_CHAT))) {
                if (TextUtils.isEmpty(content.getSendContent())) {
                    return;
                }
            }
            // Group voice requests get their own beep at the next step; every other type gets the
            // default beep and vibration.
            if (!content.getSmsType().equalsIgnoreCase(String.valueOf(MsgType.GROUPVOICE_TALK_REQUEST))) {
                SoundUtils soundUtils = SoundUtils.getInstance(getApplicationContext());
                soundUtils.playBeepSoundAndVibrate();//播放默认的提示音并且震动
            }
            if (content.getSmsType().equalsIgnoreCase(String.valueOf(MsgType.GROUPVOICE_TALK_REQUEST))) {
                SoundUtils soundUtils = SoundUtils.getInstance(getApplicationContext());
                soundUtils.playGroupCallBeep();//播放群呼提示音
            }
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            // True while the keyguard is showing; then the foreground checks below are skipped and
            // the message falls through to the system notification path.
            boolean inputMode = keyguardManager.inKeyguardRestrictedInputMode();
            if (!inputMode) {//判断是否锁屏不亮屏
                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                //获取当前正在运行的任务的顶层Activity
                ActivityManager.RunningTaskInfo info = manager.getRunningTasks(1).get(0);
                ComponentName component = info.topActivity;
                if (component != null) {
                    String className = component.getClassName();
                    // Once the top activity belongs to this package, every branch below returns,
                    // so no system notification is posted while the app is on screen.
                    if (className.indexOf("com.dalvonix.commandlink") >= 0) {
                        //判断当前的activity是否是语音对讲
                        if (!className.equalsIgnoreCase("com.dalvonix.commandlink.message.voice.VoiceTalkActivity") && content.getSmsType().equalsIgnoreCase(String.valueOf(MsgType.VOICE_TALK_REQUEST))) {
                            IMVoiceTalkRequestEvent imVoiceTalkRequestEvent = new IMVoiceTalkRequestEvent();
                            imVoiceTalkRequestEvent.setContent(content);
                            EventBus.getDefault().post(imVoiceTalkRequestEvent);
                            return;
                        }
                        // By Java precedence this returns when GroupCallActivity is on top, or
                        // when the type is neither a group request nor a start-talk; for example,
                        // a TEXT_CHAT while the app is open returns here after only the beep. Only
                        // group request or start-talk messages outside GroupCallActivity reach the
                        // open-window event.
                        if (className.equalsIgnoreCase("com.dalvonix.commandlink.message.groupcall.GroupCallActivity") && className.equalsIgnoreCase("com.dalvonix.commandlink.message.groupcall.GroupCallActivity")
                                || !content.getSmsType().equalsIgnoreCase(String.valueOf(MsgType.GROUPVOICE_TALK_REQUEST)) && !content.getSmsType().equalsIgnoreCase(String.valueOf(MsgType.GROUPVOICE_TALK_STARTTALK))) {
                            return;
                        }
                        IMGroupVoiceTalkOpenWinEvent imGroupVoiceTalkOpenWinEvent = new IMGroupVoiceTalkOpenWinEvent();
                        imGroupVoiceTalkOpenWinEvent.setContent(content);
                        EventBus.getDefault().post(imGroupVoiceTalkOpenWinEvent);
                        return;
                    }
                }

            }
            // Reminders reached here (screen locked, or another app on top) go to RemindEvent and
            // return before any system notification is built.
            if (content.getSmsType().equalsIgnoreCase(String.valueOf(MsgType.REMIND_MSG))) {
                RemindEvent remindEvent = new RemindEvent();
                remindEvent.setContent(content);
                EventBus.getDefault().post(remindEvent);
                return;
            }
            // Tapping the notification broadcasts to NotificationReceiver; with request code 0 and
            // FLAG_UPDATE_CURRENT, every such notification shares one PendingIntent.
            Intent notificationIntent = new Intent(context, NotificationReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification notification = new Notification.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker("有新短消息了！")
                    .setContentTitle("新消息")
                    .setContentText("请进入示例平台查看新消息")
                    .setContentIntent(pendingIntent)
                    .setNumber(1)
                    .getNotification();
            // FLAG_AUTO_CANCEL removes the notification once it is tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL; // 单击通知后自动消失
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The event's content id is the notification id, so a repeated id replaces the earlier
            // notification and distinct ids stack.
            notificationManager.notify(imNotificationEvent.getContentId(), notification);
            // Text chats also get a dialog titled with the sender's name, whose open button calls
            // openMainActivity with the message.
            if (content.getSmsType().equalsIgnoreCase(String.valueOf(MsgType.TEXT_CHAT))) {
                ColorDialog dialog = new ColorDialog(this);
                dialog.setAnimationEnable(true);
                dialog.setTitle(content.getSendName());
                dialog.setPositiveListener("打开", new ColorDialog.OnPositiveListener() {
                    @Override
                    public void onClick(ColorDialog dialog) {
                        dialog.dismiss();
                        openMainActivity(content);
                    }
                }).setNegativeListener("关闭", new ColorDialog.OnNegativeListener() {
                    @Override
                    public void onClick(ColorDialog dialog) {
                        dialog.dismiss();
                    }
                });
                // TYPE_SYSTEM_ALERT lets a dialog created from a Service context appear over other
                // apps; the platform allows this window type only with the overlay permission.
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                dialog.setContentText(content.getSendContent());
                dialog.show();
            } else if (content.getSmsType().equalsIgnoreCase(String.valueOf(MsgType.IMAGE_CHAT))) {
                // For image chats the body is loaded as an image source and scaled and
                // center-cropped to 400×400; the dialog appears only after the bitmap loads, and a
                // failed load shows nothing.
                Picasso.with(this)
                        .load(content.getSendContent())
                        .resize(400, 400)
                        .centerCrop()
                        .into(new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                ColorDialog dialog = new ColorDialog(IMService.this);
                                dialog.setAnimationEnable(true);
                                dialog.setTitle(content.getSendName());
                                dialog.setPositiveListener("打开", new ColorDialog.OnPositiveListener() {
                                    @Override
                                    public void onClick(ColorDialog dialog) {
                                        dialog.dismiss();
                                        openMainActivity(content);
                                    }
                                }).setNegativeListener("关闭", new ColorDialog.OnNegativeListener() {
                                    @Override
                                    public void onClick(ColorDialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                dialog.setContentImage(bitmap);
                                dialog.show();
                            }

                            @Override
                            public void onBitmapFailed(Drawable drawable) {

                            }

                            @Override
                            public void onPrepareLoad(Drawable drawable) {

                            }
                        });
            } else if (content.getSmsType().equalsIgnoreCase(String.valueOf(MsgType.VOICE_TALK_REQUEST))) {
                // A voice request gets a dialog with a fixed prompt instead of the message body.
                ColorDialog dialog = new ColorDialog(this);
                dialog.setAnimationEnable(true);
                dialog.setTitle(content.getSendName());
                dialog.setPositiveListener("打开", new ColorDialog.OnPositiveListener() {
                    @Override
                    public void onClick(ColorDialog dialog) {
                        dialog.dismiss();
                        openMainActivity(content);
                    }
                }).setNegativeListener("关闭", new ColorDialog.OnNegativeListener() {
                    @Override
                    public void onClick(ColorDialog dialog) {
                        dialog.dismiss();
                    }
                });
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                dialog.setContentText("您有一个语音呼叫请求，请点击打开后接听");
                dialog.show();
            } else if (content.getSmsType().equalsIgnoreCase(String.valueOf(MsgType.GROUPVOICE_TALK_REQUEST))) {
                // A group voice request skips the dialog and opens the main screen straight away.
                openMainActivity(content);
            } else if (content.getSmsType().equalsIgnoreCase(String.valueOf(MsgType.REMIND_MSG))) {
                ColorDialog dialog = new ColorDialog(this);
                dialog.setAnimationEnable(true);
                dialog.setTitle("日程提醒");
                dialog.setPositiveListener("打开", new ColorDialog.OnPositiveListener() {
                    @Override
                    public void onClick(ColorDialog dialog) {
                        dialog.dismiss();
                        openMainActivity(content);
                    }
                }).setNegativeListener("关闭", new ColorDialog.OnNegativeListener() {
                    @Override
                    public void onClick(ColorDialog dialog) {
                        dialog.dismiss();
                    }
                });
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                dialog.setContentText((content.getSendContent()));
                dialog.show();
            } else if (content.getSmsType().equalsIgnoreCase(String.valueOf(MsgType.GROUPVOICE_TALK_REQUEST)) || content.getSmsType().equalsIgnoreCase(String.valueOf(MsgType.GROUPVOICE_TALK_STARTTALK))) {
                openMainActivity(content);
            }
        } catch (Exception ex) {
            CrashReport.postCatchedException(ex);
        }
    }

    /**
     * Brings the main screen forward and passes the message along as a JSON string in the
     * "smscontent" extra. When the process is alive it starts MainTabActivity directly; otherwise
     * it starts the package's launcher intent. FLAG_ACTIVITY_NEW_TASK is set in both cases because
     * the start comes from a non-activity context.
     */
    public void openMainActivity(SmsContent smsContent) {
        try {
            //先判断程序是否存在
            if (ActivityUtils.isAppAlive(context, "com.dalvonix.commandlink")) {//先判断程序是否存在
                Log.i("NotificationReceiver", "the app process is alive");
                //每次调用startActivity都是创建一个新的intent的实例
                Intent startIntent = new Intent(context, MainTabActivity.class);
                //设置启动的模式
                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startIntent.putExtra("smscontent", new Gson().toJson(smsContent));
                context.startActivity(startIntent);
            } else {
                Log.i("NotificationReceiver", "the app process is dead");
                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity; the call on the next line would then throw, and the catch reports it.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.dalvonix.commandlink");//获取包名为packname的intent
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("smscontent", new Gson().toJson(smsContent));
                context.startActivity(intent);
            }
        } catch (Exception ex) {
            CrashReport.postCatchedException(ex);
        }
    }

    /**
     * 依靠发布与订阅 发送短消息到服务器端
     *
     * @param imBaseEvent
     */
    @Subscribe
    public void sendIMMessage(final IMBaseEvent imBaseEvent) {
        // Runs a connection check on the poster's thread first, because it calls the method
        // directly rather than posting an event.
        checkServerStatusAndConnect(null);
        // The send happens on a fresh thread for each message, so the caller never waits on
        // network I/O.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no client yet, the message is dropped without a retry; each event
                    // subclass builds its own protobuf message.
                    if (client != null) {
                        MessageProto.Message message = imBaseEvent.buildMessage();//建立Message的实例
                        client.sendMessage(message);
                    }
                } catch (Exception ex) {
                    CrashReport.postCatchedException(ex);
                }
            }
        });
        thread.start();
    }

    /**
     * Stores the public key from the event on the application object; failures go to crash
     * reporting.
     */
    @Subscribe
    public void recvPublicKey(IMEncryEvent imEncryEvent) {
        try {
            EmpApplication empApplication = (EmpApplication) this.getApplicationContext();
            empApplication.setPublicKey(imEncryEvent.getPublicKey());
        } catch (Exception ex) {
            CrashReport.postCatchedException(ex);
        }
    }

    /**
     * Reached from the timer subscriber, onStartCommand, sendIMMessage, and VpnDoConnectEvent
     * posts on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkServerStatusAndConnect(VpnDoConnectEvent vpnDoConnectEvent) {
        boolean locked = false;
        // tryLock returns at once; locked records whether it succeeded, so the finally block
        // unlocks only a lock this call holds.
        locked = lock.tryLock();
        try {
            ConnectivityManager conMan = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getNetworkInfo returns null for a network type the device does not have; the null
            // checks below count a missing type as not connected.
            android.net.NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            android.net.NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            State wifi = wifiInfo == null ? null : wifiInfo.getState();
            State mobile = mobileInfo == null ? null : mobileInfo.getState();
            // A reconnect is attempted when wifi or mobile is connected; otherwise status 0 is posted.
            if (State.CONNECTED == wifi || State.CONNECTED == mobile) {
                connectToServer();
            } else {
                isConnectingNetwork = false;
                // The status-0 event goes back through processServerStatusEvent, which keeps
                // serverStatus at 0 so the next tick retries once a network is available.
                ServerStatusEvent serverStatusEvent = new ServerStatusEvent();
                serverStatusEvent.setStatus(0);
                EventBus.getDefault().post(serverStatusEvent);
            }
        } catch (Exception ex) {
            isConnectingNetwork = false;
            CrashReport.postCatchedException(ex);
        } finally {
            if (locked)
                lock.unlock();
        }
    }

    /**
     * Acts only while serverStatus is 0; after a nonzero ServerStatusEvent every tick passes
     * through here without doing anything until the status returns to 0.
     */
    public void connectToServer() {
        if (serverStatus == 0) {
            isConnectingNetwork = true;
            Log.d(TAG, "定时检查网络");
            // initNetwork may leave client null if creation threw, so doConnect runs only when a
            // client exists.
            initNetwork();
            if (client != null) {
                Log.d(TAG, "执行重连");
                client.doConnect();
            }
        }
    }

    /**
     * Creates the client once, from the configured host and port; after that the stored client is
     * reused and later configuration changes are not read again. If creation throws, client stays
     * null and the next check tries again.
     */
    public void initNetwork() {
        Log.d("service", "initNetwork");
        try {
            if (client == null) {
                client = NettyClientBootstrap.getInstance(ConfigUtils.getIMServerUrl(context), ConfigUtils.getIMServerPort(context));
            }
        } catch (Exception ex) {
            CrashReport.postCatchedException(ex);
        }
    }

    /**
     * Sets up the group-talk client once, with empty ids, degree 0 and no group users, setting
     * those fields before loginServer and startAllTrackPlay run, and finally marks it as quietly
     * talking.
     */
    public void connectUDPServer() {
        if (!GroupTalkClient.isInited()) {
            groupTalkClient = GroupTalkClient.getInstance(context, "", null);
            groupTalkClient.setCreaterDegree(0);
            groupTalkClient.setCreaterUUID("");
            groupTalkClient.setCurrTalkingUUID("");
            groupTalkClient.setHighDegreeUUID("");
            groupTalkClient.setDestUUID("");
            groupTalkClient.setGroupUsers(null);
            groupTalkClient.setOnline(true);
            groupTalkClient.loginServer();
            groupTalkClient.startAllTrackPlay();
            groupTalkClient.setQuiteTalking(true);
        }
    }

    /**
     * Connection state read by connectToServer: 0 allows a reconnect. It starts at 0, so the first
     * check after start tries to connect.
     */
    public int serverStatus = 0;

    /**
     * On API 26 and later the notification channel is created before the notification that names
     * it, because a notification on such a version is only shown through an existing channel. Both
     * branches then call startForeground with the fixed id 250, so each call replaces the same
     * notification.
     */
    public void startNotify() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This channel id must match the one passed to the builder below.
            String id = "com.lanralix.expressway";
            CharSequence name = "Channel One";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.enableLights(true);
            mChannel.setShowBadge(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        Intent notificationIntent = new Intent(context, NotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new Notification.Builder(context, "com.lanralix.expressway")
                    .setSmallIcon(R.drawable.logo_jianwei)
                    .setTicker("示例平台正在运行！")
                    .setContentTitle("示例办公平台")
                    .setContentText("示例平台正在运行")
                    .setContentIntent(pendingIntent).getNotification();
            this.startForeground(250, notification);
        } else {
            Notification notification = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.logo_jianwei)
                    .setTicker("示例平台正在运行！")
                    .setContentTitle("示例办公平台")
                    .setContentText("示例平台正在运行")
                    .setContentIntent(pendingIntent).getNotification();
            this.startForeground(250, notification);
        }
    }

    /**
     * Single server connection shared by the main-thread checks and the send threads; it is
     * created lazily in initNetwork.
     */
    private NettyClientBootstrap client = null;

    /**
     * 服务启动的时候调用
     *
     * @param intent
     * @param flags
     * @param startId
     * @return
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start request, including the system's restart after START_STICKY; each
        // time it checks the connection and reposts the foreground notification.
        Log.d("service", "onStartCommand");
        checkServerStatusAndConnect(null);
        Intent notificationIntent = new Intent(context, NotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        startNotify();
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops new events from reaching a service that is being torn down.
        EventBus.getDefault().unregister(this);
        this.stopForeground(true);
        // Announces the destruction with a custom action string; listeners, if any, live outside
        // this class.
        Intent intent = new Intent("com.dalvonix.commandlink.service.IMService.destroy");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);//允许广播发送到已停止的应用
        sendBroadcast(intent); //发广播
        super.onDestroy();
    }
}
