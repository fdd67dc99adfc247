/*
 * Treats a click as fast when it comes within 500 ms of the last accepted click. One static
 * timestamp is shared by all callers.
 */
package com.dalvonix.commandlink.users;

public class CalcUtils {
    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Rejected clicks do not move the timestamp. Clicks at 1000, 1300 and 1600 ms return
        // false, true and false.
        if ( 0 <= timeD && timeD <= 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
