// Stand-in for the small-video recorder's DeviceUtils (no artifact with package
// com.zero.smallvideorecord is served).
package com.zero.smallvideorecord;

import android.os.Build;

public class DeviceUtils {

    /** True on a ZTE device (by manufacturer or model name). */
    public static boolean isZte() {
        return contains(Build.MANUFACTURER, "zte") || contains(Build.MODEL, "zte");
    }

    private static boolean contains(String value, String part) {
        return value != null && value.toLowerCase().contains(part);
    }
}
