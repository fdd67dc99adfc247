package com.dalvonix.commandlink.mail.model;

import java.io.Serializable;

/**
 * One attachment of a mail: its file name and the URL it is downloaded from.
 */
public class Attachment implements Serializable {
    private String filename;
    private String url;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
