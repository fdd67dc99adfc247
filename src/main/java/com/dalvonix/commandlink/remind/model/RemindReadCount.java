package com.dalvonix.commandlink.remind.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 提醒已读人数与接收总人数，getremindreadcount的返回。
 */
public class RemindReadCount {
    @Expose
    @SerializedName("readcount")
    private int readcount;
    @Expose
    @SerializedName("allcount")
    private int allcount;

    public int getReadcount() {
        return readcount;
    }

    public int getAllcount() {
        return allcount;
    }
}
