package com.dalvonix.commandlink.board.model;

import java.io.Serializable;

/**
 * One reply under a notice: the text, the writer's name and avatar and the time it was written.
 */
public class NoticeComment implements Serializable {
    private String comment;
    private String name;
    private String time;
    private String avatarurl;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAvatarurl() {
        return avatarurl;
    }

    public void setAvatarurl(String avatarurl) {
        this.avatarurl = avatarurl;
    }
}
