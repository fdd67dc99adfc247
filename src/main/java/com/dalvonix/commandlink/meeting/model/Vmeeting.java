package com.dalvonix.commandlink.meeting.model;

import java.io.Serializable;

/**
 * One video-meeting room as v1/vmeeting/getRooms lists it: its id and name.
 */
public class Vmeeting implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
