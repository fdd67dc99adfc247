/*
 * Shows short toasts by reusing one Toast, so a new message replaces the text on screen instead of
 * queueing another toast.
 */
package com.dalvonix.commandlink.utils;

import android.widget.Toast;

import com.dalvonix.EmpApplication;

public class U {
    static Toast toast;

    public static void toast(String txt) {
        if (toast == null) {
            toast = Toast.makeText(EmpApplication.getInstance(), txt, Toast.LENGTH_SHORT);
        } else {
            toast.setText(txt);
        }
        toast.show();
    }
}
