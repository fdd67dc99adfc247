package com.dalvonix.commandlink.vmsvideo;

import android.util.Log;

/**
 * 调试日志专用类
 */
public class DebugLog {
    private static boolean DEBUG =true;

    /**
    * 参数说明：   DEBUG  true 时 ,打印日志  ，当版本是正式版时，改为  false 。
    */
    public static void setLogOption(boolean isLog) {
        DEBUG = isLog;
    }

    /**
     * 私有构造方法
     */
    private DebugLog() {

    }

    /**
     * debug 级别打印
     *
     * @param tag
     * @param message
     */
    public static void debug(String tag, String message) {
        if (DEBUG) {
            Log.d(tag, message);
        }
    }

    /**
     * verbose 级别打印
     *
     * @param tag
     * @param message
     */
    public static void verbose(String tag, String message) {
        if (DEBUG) {
            Log.v(tag, message);
        }
    }

    /**
     * warn 级别打印
     *
     * @param tag
     * @param message
     */
    public static void warn(String tag, String message) {
        if (DEBUG) {
            Log.w(tag, message);
        }
    }

    /**
     * information 级别打印
     *
     * @param tag
     * @param message
     */
    public static void info(String tag, String message) {
        if (DEBUG) {
            Log.i(tag, message);
        }
    }

    /**
     * error 级别打印
     *
     * @param tag
     * @param message
     */
    public static void error(String tag, String message) {
        if (DEBUG) {
            Log.e(tag, message);
        }
    }

}
