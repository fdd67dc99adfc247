package com.dalvonix.commandlink.meeting.model;

/**
 * The sender part of a group message (MsgSendData): id, display name, avatar, a flag that the
 * message is one's own, and the text.
 */
public class MsgSendDataMine {
    private int id;
    private String username;
    private String avatar;
    private boolean mine;
    private String content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
