package com.dalvonix.commandlink.meeting.model;

/**
 * The target part of a group message (MsgSendData): group id, name, type ("group") and avatar.
 */
public class MsgSendDataTo {
    private int id;
    private String name;
    private String type;
    private String avatar;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
