// Stand-in for the mobile player SDK's log helper (com.mobile.util.CLog, not served): writes to
// android.util.Log.
package com.mobile.util;

import android.util.Log;

public class CLog {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
