package com.dalvonix.commandlink.meeting.model;

import java.io.Serializable;

/**
 * One video-meeting room as v1/vmeeting/getRooms lists it: its id and name, and its chat: the IM
 * conversation (sessionid) and its members (users, "uuid:name;" each).
 */
public class Vmeeting implements Serializable {
    private String id;
    private String name;
    private int sessionid;
    private String users;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSessionid() {
        return sessionid;
    }

    public String getUsers() {
        return users;
    }
}
