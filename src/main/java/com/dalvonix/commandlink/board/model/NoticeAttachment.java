package com.dalvonix.commandlink.board.model;

import java.io.Serializable;

/**
 * One file attached to a notice: its display name and the path (URL) it is opened from.
 */
public class NoticeAttachment implements Serializable {
    private String name;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
