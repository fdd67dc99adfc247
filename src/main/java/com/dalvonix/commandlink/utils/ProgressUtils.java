/*
 * Shows a cancellable spinning progress HUD over a half-dimmed screen, labelled with a default
 * wait message or the given text; the caller keeps the returned HUD to dismiss it.
 */
package com.dalvonix.commandlink.utils;

import android.content.Context;

import com.kaopiz.kprogresshud.KProgressHUD;

public class ProgressUtils {
    public static KProgressHUD showWait(Context context) {
        return KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("请稍后...")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }

    public static KProgressHUD showWait(Context context,String text) {
        return KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(text)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }
}
