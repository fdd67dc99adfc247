package com.dalvonix.commandlink.model;

/**
 * A member of a talk group: user id and name, his degree (priority, as digits), the group and
 * whether he is online.
 */
public class GroupUsers {
    private String userid;
    private String username;
    private String userdegree;
    private String groupid;
    private boolean online;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserdegree() {
        return userdegree;
    }

    public void setUserdegree(String userdegree) {
        this.userdegree = userdegree;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
