package com.dalvonix.commandlink.model;

/**
 * A talk group (集群呼叫): id, name, creator and the current user's degree in it (as digits).
 */
public class TalkGroup {
    private String groupid;
    private String groupname;
    private String createrid;
    private String degree;

    public String getGroupid() {
        return groupid;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getCreaterid() {
        return createrid;
    }

    public void setCreaterid(String createrid) {
        this.createrid = createrid;
    }

    public String getDegree() {
        return degree;
    }
}
