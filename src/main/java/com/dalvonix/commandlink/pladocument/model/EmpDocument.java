package com.dalvonix.commandlink.pladocument.model;

import java.io.Serializable;

/**
 * One plan document, operation manual or flow document as the document lists return it: id,
 * title, event class code level1 ("999999" marks a classification standard in the flow list) and
 * the date it was made.
 */
public class EmpDocument implements Serializable {
    private int id;
    private String title;
    private String level1;
    private String makedate;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLevel1() {
        return level1;
    }

    public String getMakedate() {
        return makedate;
    }
}
