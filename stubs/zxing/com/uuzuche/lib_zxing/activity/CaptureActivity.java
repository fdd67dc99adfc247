// Stand-in for the lib_zxing scanner library's CaptureActivity (cn.yipianfengye.android:
// zxing-library is not served by the Maven mirror). A camera scanner is a device this build does
// not have: the activity shows nothing and answers at once with RESULT_OK and the extras the
// callers read, "result_type" = 2 (scan failed) and an empty "result_string". Needs
// <activity android:name="com.uuzuche.lib_zxing.activity.CaptureActivity"/> in the manifest on a
// device.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    private static final String RESULT_TYPE = "result_type";
    private static final String RESULT_STRING = "result_string";
    private static final int RESULT_FAILED = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = new Bundle();
        bundle.putInt(RESULT_TYPE, RESULT_FAILED);
        bundle.putString(RESULT_STRING, "");
        Intent result = new Intent();
        result.putExtras(bundle);
        setResult(RESULT_OK, result);
        finish();
    }
}
