// Stand-in for the small-video recorder's StringUtils (no artifact with package
// com.zero.smallvideorecord is served).
package com.zero.smallvideorecord;

public class StringUtils {

    /** True for null or a string of length 0. */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
