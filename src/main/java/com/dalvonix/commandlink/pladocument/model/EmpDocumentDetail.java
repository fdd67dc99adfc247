package com.dalvonix.commandlink.pladocument.model;

import java.io.Serializable;
import java.util.List;

/**
 * One section of a plan document: its id, heading (levelName), text and its sub-sections.
 */
public class EmpDocumentDetail implements Serializable {
    private int id;
    private String levelName;
    private String content;
    private List<EmpDocumentDetail> subitems;

    public int getId() {
        return id;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getContent() {
        return content;
    }

    public List<EmpDocumentDetail> getSubitems() {
        return subitems;
    }
}
