/*
 * Holds one process-wide LogicMain instance. getSwSDK creates it lazily, and initSwSDK prepares a
 * storage folder and then initializes it. releaseSwSDK logs out, releases and drops it, so the
 * next getSwSDK builds a fresh one. initSwSDK reads the field directly, so getSwSDK has to run
 * before it.
 */
package com.dalvonix.commandlink.meeting;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import sw.vc3term.logic.LogicMain;

public class SDKUtil {

    private static LogicMain swSDK = null;

    public static LogicMain getSwSDK() {
        if (swSDK == null) {
            swSDK = new LogicMain();
        }
        return swSDK;
    }

    public static boolean initSwSDK(Context context) {

        File dir = new File(Environment.getExternalStorageDirectory() + "/Android");
        if (!dir.exists() && !dir.isDirectory())
            dir.mkdir();

        // The result is whatever init reports; the folder step does not change it.
        return swSDK.init(context);
    }

    public static void releaseSwSDK() {
        if (swSDK != null) {
            swSDK.logout();
            swSDK.release();
            swSDK = null;
        }
    }

}
