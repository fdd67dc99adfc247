package com.dalvonix.commandlink.remind.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒频率：名称与取值一一对应，取值即下标（"0"仅一次，"1"每天，"2"工作日），与Remind.remindfrequency相同。
 */
public class RemindFrequencyUtils {
    private static final String[] NAMES = {"仅一次", "每天", "工作日"};

    public static String[] getRemindFrequencyNames() {
        return NAMES.clone();
    }

    public static List getRemindFrequencys() {
        List<String> lst = new ArrayList<String>();
        for (int i = 0; i < NAMES.length; i++) {
            lst.add(String.valueOf(i));
        }
        return lst;
    }
}
