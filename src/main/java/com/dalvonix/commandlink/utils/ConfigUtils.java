package com.dalvonix.commandlink.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.dalvonix.EmpApplication;

/**
 * The app's settings and the stored login, kept in the shared preferences "config". The server
 * defaults point at this machine; SettingActivity changes them.
 */
public class ConfigUtils {
    public static final String PREFS_NAME = "config";

    public static final String DEFAULT_DATA_SERVER_URL = "http://127.0.0.1:8080/";
    public static final String DEFAULT_IM_SERVER_URL = "127.0.0.1";
    public static final int DEFAULT_IM_SERVER_PORT = 9000;
    public static final String DEFAULT_IM_UDP_SERVER_URL = "127.0.0.1";
    public static final int DEFAULT_IM_UDP_SERVER_PORT = 9001;
    public static final String DEFAULT_VPN_IP = "127.0.0.1";
    public static final String DEFAULT_VPN_PORT = "443";
    public static final String DEFAULT_MEETING_SERVER_URL = "127.0.0.1";
    /** user id of the PC (desktop) account; its messages are listed first */
    public static final String PC_UUID = "pc";

    public static final String KEY_UUID = "uuid";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_LOGINNAME = "loginname";
    public static final String KEY_PASSWD = "passwd";
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_HEADSHIP = "headship";
    public static final String KEY_AVATAR_URL = "avatarurl";
    public static final String KEY_DATA_SERVER_URL = "dataserverurl";
    public static final String KEY_IM_SERVER_URL = "imserverurl";
    public static final String KEY_IM_SERVER_PORT = "imserverport";
    public static final String KEY_IM_UDP_SERVER_URL = "imudpserverurl";
    public static final String KEY_IM_UDP_SERVER_PORT = "imudpserverport";
    public static final String KEY_USE_VPN = "usevpn";
    public static final String KEY_VPN_IP = "vpnip";
    public static final String KEY_VPN_PORT = "vpnport";
    public static final String KEY_MEETING_SERVER_URL = "meetingserverurl";
    public static final String KEY_ENCRY_KEY = "encrykey";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    private static void set(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    private static int getInt(Context context, String key, int def) {
        try {
            return Integer.parseInt(get(context, key, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // ---- stored login ----

    public static String getUUID(Context context) {
        return get(context, KEY_UUID, "neverlogin");
    }

    public static void setUUID(Context context, String uuid) {
        set(context, KEY_UUID, uuid);
    }

    public static String getUsername(Context context) {
        return get(context, KEY_USERNAME, "");
    }

    public static void setUsername(Context context, String username) {
        set(context, KEY_USERNAME, username);
    }

    public static String getLoginname(Context context) {
        return get(context, KEY_LOGINNAME, "");
    }

    public static void setLoginname(Context context, String loginname) {
        set(context, KEY_LOGINNAME, loginname);
    }

    public static String getPasswd(Context context) {
        return get(context, KEY_PASSWD, "");
    }

    public static void setPasswd(Context context, String passwd) {
        set(context, KEY_PASSWD, passwd);
    }

    public static String getMobile(Context context) {
        return get(context, KEY_MOBILE, "");
    }

    public static void setMobile(Context context, String mobile) {
        set(context, KEY_MOBILE, mobile);
    }

    public static String getHeadship(Context context) {
        return get(context, KEY_HEADSHIP, "");
    }

    public static void setHeadship(Context context, String headship) {
        set(context, KEY_HEADSHIP, headship);
    }

    /** read and written under one key, KEY_AVATAR_URL */
    public static String getAvataUrl(Context context) {
        return get(context, KEY_AVATAR_URL, "");
    }

    public static void setAvatarUrl(Context context, String avatarUrl) {
        set(context, KEY_AVATAR_URL, avatarUrl);
    }

    /** DES key of the IM content, stored as the Base64 text the IM server sent; "" clears it */
    public static byte[] getEncryKey(Context context) {
        String key = get(context, KEY_ENCRY_KEY, "");
        if (TextUtils.isEmpty(key)) return new byte[0];
        return Base64.decode(key, Base64.DEFAULT);
    }

    public static void setEncryKey(Context context, String key) {
        set(context, KEY_ENCRY_KEY, key);
    }

    // ---- servers ----

    /** base of the data server's HTTP interface, always ending in "/" */
    public static String getDataServerUrl(Context context) {
        String url = get(context, KEY_DATA_SERVER_URL, DEFAULT_DATA_SERVER_URL);
        if (TextUtils.isEmpty(url)) url = DEFAULT_DATA_SERVER_URL;
        return url.endsWith("/") ? url : url + "/";
    }

    public static void setDataServerUrl(Context context, String url) {
        set(context, KEY_DATA_SERVER_URL, url == null ? "" : url.trim());
    }

    public static String getIMServerUrl(Context context) {
        return get(context, KEY_IM_SERVER_URL, DEFAULT_IM_SERVER_URL);
    }

    public static void setIMServerUrl(Context context, String url) {
        set(context, KEY_IM_SERVER_URL, url == null ? "" : url.trim());
    }

    public static int getIMServerPort(Context context) {
        return getInt(context, KEY_IM_SERVER_PORT, DEFAULT_IM_SERVER_PORT);
    }

    public static void setIMServerPort(Context context, String port) {
        set(context, KEY_IM_SERVER_PORT, port);
    }

    public static String getIMUdpServerUrl(Context context) {
        return get(context, KEY_IM_UDP_SERVER_URL, DEFAULT_IM_UDP_SERVER_URL);
    }

    public static void setIMUdpServerUrl(Context context, String url) {
        set(context, KEY_IM_UDP_SERVER_URL, url == null ? "" : url.trim());
    }

    public static int getIMUdpServerPort(Context context) {
        return getInt(context, KEY_IM_UDP_SERVER_PORT, DEFAULT_IM_UDP_SERVER_PORT);
    }

    public static void setIMUdpServerPort(Context context, String port) {
        set(context, KEY_IM_UDP_SERVER_PORT, port);
    }

    public static boolean isUseVPN(Context context) {
        return prefs(context).getBoolean(KEY_USE_VPN, false);
    }

    public static void setUseVPN(Context context, boolean useVPN) {
        prefs(context).edit().putBoolean(KEY_USE_VPN, useVPN).commit();
    }

    public static String getVPNIp(Context context) {
        return get(context, KEY_VPN_IP, DEFAULT_VPN_IP);
    }

    public static String getVPNPort(Context context) {
        return get(context, KEY_VPN_PORT, DEFAULT_VPN_PORT);
    }

    public static String getMeetingServerUrl(Context context) {
        return get(context, KEY_MEETING_SERVER_URL, DEFAULT_MEETING_SERVER_URL);
    }

    public static String getPCUUID() {
        return PC_UUID;
    }

    /** the PTT apk, on the data server */
    public static String getPTTUrl() {
        EmpApplication app = EmpApplication.getInstance();
        String base = app == null ? DEFAULT_DATA_SERVER_URL : getDataServerUrl(app);
        return base + "upload/ptt.apk";
    }
}
