package com.dalvonix.commandlink.remind.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One receiver's row for a reminder (getremindreadinfo): name, position, read flag and avatar,
 * in the form of board.model.NoticeReadInfo.
 */
public class RemindReadInfo implements Serializable {
    @Expose
    @SerializedName("headship")
    private String headship;
    /**
     * 0 unread, 1 read.
     */
    @Expose
    @SerializedName("ifget")
    private int ifget;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("avatarurl")
    private String avatarurl;

    public String getHeadship() {
        return headship;
    }

    public int getIfget() {
        return ifget;
    }

    public String getName() {
        return name;
    }

    public String getAvatarurl() {
        return avatarurl;
    }
}
