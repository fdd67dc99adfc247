package com.dalvonix.commandlink.flowdocument.model;

import java.io.Serializable;

/**
 * One item of a flow level: its id, its type (the tab title) and its text.
 */
public class FlowItem implements Serializable {
    private int id;
    private String levelType;
    private String content;

    public int getId() {
        return id;
    }

    public String getLevelType() {
        return levelType;
    }

    public String getContent() {
        return content;
    }
}
