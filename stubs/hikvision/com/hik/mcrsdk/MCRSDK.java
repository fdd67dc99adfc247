// Stand-in for the camera vendor's media client SDK (com.hik.mcrsdk.MCRSDK, a jar over native
// libraries that is not served). No native code: init and setPrint only record that they ran.
package com.hik.mcrsdk;

public class MCRSDK {

    private static boolean inited = false;

    private static int printLevel = 0;

    private static String printPath = null;

    /**
     * Always succeeds; there is no native library to load.
     */
    public static boolean init() {
        inited = true;
        return true;
    }

    /**
     * Keeps the print level and the log path (null means no log file); nothing is printed.
     */
    public static boolean setPrint(int level, String path) {
        printLevel = level;
        printPath = path;
        return inited;
    }
}
