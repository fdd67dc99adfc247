/*
 * Small string helpers: date formatting with a given or fixed pattern, the login name used as a
 * mobile id, and colouring an entire text with one foreground span.
 */
package com.dalvonix.commandlink.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StrUtils {
    public static String formatDate(Date data, String format) {
        // A new SimpleDateFormat is built on each call, so no formatter is shared between calls;
        // it uses the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(data);
    }

    public static String formatDate(Date data) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(data);
    }

    public static String getMobileId(Context context) {
        return ConfigUtils.getLoginname(context);
    }

    /**
     * 获取指定颜色的字符串
     */
    public static SpannableString getColorText(CharSequence str, int color) {
        SpannableString spanStr = new SpannableString(str);
        // Colour 0 (fully transparent) counts as "no colour" and leaves the text unstyled.
        if (color != 0) {
            spanStr.setSpan(new ForegroundColorSpan(color), 0, str.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanStr;
    }
}
