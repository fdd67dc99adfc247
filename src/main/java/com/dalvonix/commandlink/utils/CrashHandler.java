package com.dalvonix.commandlink.utils;

import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Default handler of uncaught exceptions: logs and reports the error, then lets the platform's
 * handler end the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e(TAG, "uncaught exception in " + t.getName(), e);
        try {
            CrashReport.postCatchedException(e);
        } catch (Throwable ignored) {
        }
        if (defaultHandler != null && defaultHandler != this) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
