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

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLevel1() {
        return level1;
    }

    public void setLevel1(String level1) {
        this.level1 = level1;
    }

    public String getMakedate() {
        return makedate;
    }

    public void setMakedate(String makedate) {
        this.makedate = makedate;
    }
}
