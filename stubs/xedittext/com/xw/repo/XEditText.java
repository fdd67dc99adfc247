// Stand-in for the extended EditText library (com.xw.repo.XEditText, not served): the tree only reads
// its text, so it is a plain (AppCompat-tinted) EditText.
package com.xw.repo;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class XEditText extends AppCompatEditText {

    public XEditText(Context context) {
        super(context);
    }

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
