package com.dalvonix.commandlink.operdocument.model;

import java.io.Serializable;

/**
 * One response level of an operation manual: the level rule, how the response begins, the main process and the contacts, each as text.
 */
public class Flow implements Serializable {
    private String levelrule;
    private String beginflow;
    private String mainprocess;
    private String contact;

    public String getLevelrule() {
        return levelrule;
    }

    public String getBeginflow() {
        return beginflow;
    }

    public String getMainprocess() {
        return mainprocess;
    }

    public String getContact() {
        return contact;
    }

}
