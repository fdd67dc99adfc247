/*
 * Builds Retrofit clients and keeps one proxy per service interface in a static map keyed by name.
 * It also offers a Wi-Fi and mobile connectivity check. initNet must run before getNetService: it
 * builds the shared client from the data-server URL that ConfigUtils returns, fills the map for
 * each interface it knows, then calls initNetJianwei, which builds a second client with a fixed
 * base URL for JianweiService. getNetService returns the cached proxy, creating it from the shared
 * client when its entry is missing. Setup methods do not throw; exceptions are posted to the Bugly
 * crash reporter instead.
 */
package com.dalvonix.commandlink.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.dalvonix.EmpApplication;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetUtils {
    /**
     * Client built by initNet from the configured data-server URL. getNetService creates missing
     * proxies from it, so it stays null until initNet has run.
     */
    public static Retrofit retrofit = null;
    /**
     * Client for JianweiService, replaced on every initNetJianwei call.
     */
    public static Retrofit retrofit2_2 = null;
    /**
     * Proxy cache keyed by the interface name spelled exactly as written here, such as
     * "LoginService" or "VmsSerivce". Values are stored as Object, so callers must cast them to
     * the interface type.
     */
    public static HashMap<String, Object> NetServices = new HashMap<String, Object>();

    /**
     * 功能：判断网络连接是否连通
     */
    public static boolean checkNetStatus() {
        // Returns true when Wi-Fi or mobile is connected; neither connected yields false.
        boolean isNetWork = false;
        try {
            // Any failure here, such as a missing application instance or a null manager, goes to
            // the catch below and leaves the result false.
            ConnectivityManager cm = (ConnectivityManager) EmpApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // getNetworkInfo can return null on devices without that radio; that radio is then
            // treated as not connected.
            State wifi = wifiInfo == null ? null : wifiInfo.getState();
            NetworkInfo gprsInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            State gprs = gprsInfo == null ? null : gprsInfo.getState();
            // Either CONNECTED state of Wi-Fi or mobile counts as a working network.
            if (State.CONNECTED == wifi || State.CONNECTED == gprs) {
                isNetWork = true;
            } else if (wifi != null && gprs != null
                    && State.CONNECTED != wifi) {
            }
        } catch (Exception e) {
            // The exception is reported rather than rethrown, so a caller only sees false.
            CrashReport.postCatchedException(e);
        }
        return isNetWork;
    }


    public static void checkNetStatus(Context context) {
        try {
            checkNetStatus();
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Rebuilds retrofit2_2 on every call, but the proxy is created only when its key is absent. A
     * cached JianweiService therefore stays bound to the client it was first created from, until
     * initNet(true) clears the map.
     */
    public static void initNetJianwei(boolean reinit) {
        try {
            // Unlike initNet, the base URL here is a constant, so changing the configured data
            // server does not move this service.
            retrofit2_2 = new Retrofit.Builder()
                    .baseUrl("http://service.example/app/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            if (!NetServices.containsKey("JianweiService")) {
                JianweiService jianweiService = retrofit2_2.create(JianweiService.class);
                NetServices.put("JianweiService", jianweiService);
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }


    /**
     * With reinit true the map is emptied first, so every proxy is rebuilt against the client made
     * below. With false, existing entries are kept and still use the base URL they were built
     * with; only missing ones use the new client.
     */
    public static void initNet(boolean reinit) {
        try {
            if (reinit) {
                NetServices.clear();
            }
            // The static field is replaced on every call, even when no proxy needs creating, so
            // later getNetService calls build from the latest configured URL.
            retrofit = new Retrofit.Builder()
                    .baseUrl(ConfigUtils.getDataServerUrl(EmpApplication.getInstance().getApplicationContext()))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();


            //Create Services
            if (!NetServices.containsKey("PlaEventService")) {
                // Each block in this method follows one pattern: skip the key if it is cached,
                // otherwise create the proxy from the shared client and store it under its
                // canonical name.
                PlaEventService plaEventService = retrofit.create(PlaEventService.class);
                NetServices.put("PlaEventService", plaEventService);
            }

            if (!NetServices.containsKey("RemoteResService")) {
                RemoteResService remoteResService = retrofit.create(RemoteResService.class);
                NetServices.put("RemoteResService", remoteResService);
            }

            if (!NetServices.containsKey("OrgService")) {
                OrgService orgService = retrofit.create(OrgService.class);
                NetServices.put("OrgService", orgService);
            }

            if (!NetServices.containsKey("LoginService")) {
                LoginService loginService = retrofit.create(LoginService.class);
                NetServices.put("LoginService", loginService);
            }

            if (!NetServices.containsKey("GudEventService")) {
                GudEventService gudeventService = retrofit.create(GudEventService.class);
                NetServices.put("GudEventService", gudeventService);
            }

            if (!NetServices.containsKey("SmsService")) {
                SmsService smsService = retrofit.create(SmsService.class);
                NetServices.put("SmsService", smsService);
            }
            if (!NetServices.containsKey("FileService")) {
                FileService fileService = retrofit.create(FileService.class);
                NetServices.put("FileService", fileService);
            }
            if (!NetServices.containsKey("NoticeService")) {
                NoticeService noticeService = retrofit.create(NoticeService.class);
                NetServices.put("NoticeService", noticeService);
            }

            if (!NetServices.containsKey("RemindService")) {
                RemindService remindService = retrofit.create(RemindService.class);
                NetServices.put("RemindService", remindService);
            }
            if (!NetServices.containsKey("CircleService")) {
                CircleService circleService = retrofit.create(CircleService.class);
                NetServices.put("CircleService", circleService);
            }
            if (!NetServices.containsKey("VMeetingService")) {
                NetServices.put("VMeetingService", retrofit.create(VMeetingService.class));
            }
            if (!NetServices.containsKey("VmsSerivce")) {
                NetServices.put("VmsSerivce", retrofit.create(VmsSerivce.class));
            }
            // MailService alone gets its own client: an OkHttpClient with 30-second connect, write
            // and read timeouts, on the same configured base URL.
            if (!NetServices.containsKey("MailService")) {
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();
                // This local variable shadows the static field, so the shared client above keeps
                // OkHttp's default timeouts.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(ConfigUtils.getDataServerUrl(EmpApplication.getInstance().getApplicationContext()))
                        .addConverterFactory(GsonConverterFactory.create()).client(client)
                        .build();
                MailService mailService = retrofit.create(MailService.class);
                NetServices.put("MailService", mailService);
            }
            // Runs last so that, after a reinit clear, the JianweiService entry is recreated too.
            initNetJianwei(true);
        } catch (Exception e) {
            // A failure midway leaves the entries stored before it in the map; getNetService
            // creates the rest on demand.
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Requires initNet to have run, because missing entries are built from the static retrofit
     * field, which is null before then. A name that matches none of the blocks returns null, and
     * JianweiService is present only if initNetJianwei put it there.
     */
    public static Object getNetService(String serviceName) {
        // Names are matched case-insensitively below, but each proxy is stored under its canonical
        // spelling.
        if (NetServices.get(serviceName) == null) {
            // Create Services
            if ("PlaEventService".equalsIgnoreCase(serviceName)) {
                PlaEventService plaEventService = retrofit.create(PlaEventService.class);
                NetServices.put("PlaEventService", plaEventService);
            }
            if ("RemoteResService".equalsIgnoreCase(serviceName)) {
                RemoteResService remoteResService = retrofit.create(RemoteResService.class);
                NetServices.put("RemoteResService", remoteResService);
            }
            if ("OrgService".equalsIgnoreCase(serviceName)) {
                OrgService orgService = retrofit.create(OrgService.class);
                NetServices.put("OrgService", orgService);
            }
            if ("LoginService".equalsIgnoreCase(serviceName)) {
                LoginService loginService = retrofit.create(LoginService.class);
                NetServices.put("LoginService", loginService);
            }
            if ("GudEventService".equalsIgnoreCase(serviceName)) {
                GudEventService gudeventService = retrofit.create(GudEventService.class);
                NetServices.put("GudEventService", gudeventService);
            }
            if ("SmsService".equalsIgnoreCase(serviceName)) {
                SmsService smsService = retrofit.create(SmsService.class);
                NetServices.put("SmsService", smsService);
            }
            if ("FileService".equalsIgnoreCase(serviceName)) {
                FileService fileService = retrofit.create(FileService.class);
                NetServices.put("FileService", fileService);
            }
            if ("NoticeService".equalsIgnoreCase(serviceName)) {
                NoticeService noticeService = retrofit.create(NoticeService.class);
                NetServices.put("NoticeService", noticeService);
            }

            if ("RemindService".equalsIgnoreCase(serviceName)) {
                RemindService remindService = retrofit.create(RemindService.class);
                NetServices.put("RemindService", remindService);
            }
            if ("CircleService".equalsIgnoreCase(serviceName)) {
                CircleService circleService = retrofit.create(CircleService.class);
                NetServices.put("CircleService", circleService);
            }
            if ("VMeetingService".equalsIgnoreCase(serviceName)) {
                NetServices.put("VMeetingService", retrofit.create(VMeetingService.class));
            }
            if ("VmsSerivce".equalsIgnoreCase(serviceName)) {
                NetServices.put("VmsSerivce", retrofit.create(VmsSerivce.class));
            }
            // Uses the same separate 30-second-timeout client as initNet, so a MailService created
            // here behaves like one created there.
            if ("MailService".equalsIgnoreCase(serviceName)) {
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(ConfigUtils.getDataServerUrl(EmpApplication.getInstance().getApplicationContext()))
                        .addConverterFactory(GsonConverterFactory.create()).client(client)
                        .build();
                MailService mailService = retrofit.create(MailService.class);
                NetServices.put("MailService", mailService);
            }
        }
        // Returns whatever is stored under this exact key: the cached proxy, the newly stored one,
        // or null.
        return NetServices.get(serviceName);
    }
}
