package com.dalvonix.commandlink.circle;

import java.io.Serializable;

/**
 * One comment under a circle post: who wrote it (uuid, name, avatar) and the text.
 */
public class CircleComment implements Serializable {
    private String userID;
    private String username;
    private String comment;
    private String avatarurl;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getAvatarurl() {
        return avatarurl;
    }

    public void setAvatarurl(String avatarurl) {
        this.avatarurl = avatarurl;
    }
}
