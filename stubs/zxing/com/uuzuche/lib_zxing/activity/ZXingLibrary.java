// Stand-in for the lib_zxing scanner library's ZXingLibrary (cn.yipianfengye.android:zxing-library
// is not served by the Maven mirror). The stand-in scanner draws no viewfinder, so there is no
// display setup to do.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {

    public static void initDisplayOpinion(Context context) {
    }
}
