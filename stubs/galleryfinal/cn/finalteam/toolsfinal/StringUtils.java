// Stand-in for toolsfinal's StringUtils (cn.finalteam:toolsfinal is not served by the Maven mirror).
package cn.finalteam.toolsfinal;

public class StringUtils {

    /** True for null or a string of length 0. */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
