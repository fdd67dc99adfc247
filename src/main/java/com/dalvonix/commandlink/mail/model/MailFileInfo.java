package com.dalvonix.commandlink.mail.model;

import java.io.Serializable;

/**
 * A file picked to go with a mail being written: its name and local path.
 */
public class MailFileInfo implements Serializable {
    private String filename;
    private String path;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
