/*
 * Holds one reader entry for a notice, mapped by Gson from the "headship", "ifget", "name" and
 * "avatarurl" keys, and Serializable so it can be put into an Intent or Bundle.
 */
package com.dalvonix.commandlink.board.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NoticeReadInfo implements Serializable {
    @Expose
    @SerializedName("headship")
    private String headship;
    /**
     * Primitive, so a missing key leaves 0, and the boxed result of getIfget is never null.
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

    /**
     * Reads the headship field despite the shorter accessor name.
     */
    public String getHead() {
        return headship;
    }

    public void setHead(String headship){this.headship = headship;}

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Integer getIfget()
    {
        return ifget;
    }

    public void setIfget(int ifget)
    {
        this.ifget = ifget;
    }

    public String getAvatarurl() {
        return avatarurl;
    }

    public void setAvatarurl(String avatarurl)
    {
        this.avatarurl = avatarurl;
    }

}
