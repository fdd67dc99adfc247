package com.dalvonix.commandlink.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Short display of the server's times ("yyyy-MM-dd HH:mm:ss"): the time today, 昨天 yesterday,
 * otherwise the date.
 */
public class DateUtils {
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    public static Date parse(String text) {
        if (TextUtils.isEmpty(text)) return null;
        for (String p : PATTERNS) {
            try {
                return new SimpleDateFormat(p, Locale.CHINA).parse(text.trim());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    private static int daysAgo(Date date) {
        Calendar today = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        if (today.get(Calendar.YEAR) == c.get(Calendar.YEAR)) {
            return today.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR);
        }
        return Integer.MAX_VALUE;
    }

    public static String convertTimeText(String text) {
        return convertTimeText(text, "yyyy-MM-dd");
    }

    /** HH:mm today, 昨天 yesterday, else the date in the given format; unreadable text as is */
    public static String convertTimeText(String text, String format) {
        Date date = parse(text);
        if (date == null) return text == null ? "" : text;
        int days = daysAgo(date);
        if (days == 0) return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        if (days == 1) return "昨天";
        return new SimpleDateFormat(format == null ? "yyyy-MM-dd" : format, Locale.CHINA).format(date);
    }

    /** like convertTimeText, but always with the time of day; format null means MM-dd HH:mm */
    public static String convertSmsTimeText(String text, String format) {
        Date date = parse(text);
        if (date == null) return text == null ? "" : text;
        String time = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        int days = daysAgo(date);
        if (days == 0) return time;
        if (days == 1) return "昨天 " + time;
        return new SimpleDateFormat(format == null ? "MM-dd HH:mm" : format, Locale.CHINA).format(date);
    }
}
