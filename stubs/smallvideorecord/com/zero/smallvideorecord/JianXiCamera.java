// Stand-in for the small-video recorder's JianXiCamera (no artifact with package
// com.zero.smallvideorecord is served): keeps the video cache folder the app sets and makes it on
// initialize. There is no recorder behind it.
package com.zero.smallvideorecord;

import java.io.File;

public class JianXiCamera {

    private static String videoCachePath;

    public static void setVideoCachePath(String path) {
        videoCachePath = path;
    }

    /** Creates the cache folder when one was set; the debug flag and log folder are not used. */
    public static void initialize(boolean isDebug, String logFolder) {
        if (videoCachePath != null) {
            new File(videoCachePath).mkdirs();
        }
    }
}
