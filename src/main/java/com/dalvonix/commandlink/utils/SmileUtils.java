package com.dalvonix.commandlink.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text with its emoticon codes "[name]" drawn as the drawable of that name, where one exists.
 */
public class SmileUtils {
    private static final Pattern CODE = Pattern.compile("\\[([a-z0-9_]+)\\]");

    public static Spannable getSmiledText(Context context, CharSequence text) {
        Spannable spannable = new SpannableString(text == null ? "" : text);
        Matcher m = CODE.matcher(spannable);
        while (m.find()) {
            int resId = context.getResources().getIdentifier(m.group(1), "drawable", context.getPackageName());
            if (resId != 0) {
                spannable.setSpan(new ImageSpan(context, resId), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
