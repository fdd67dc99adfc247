package com.dalvonix.commandlink.plaevent.model;

import java.io.Serializable;

/**
 * One event type of the plan classification (v1/plaevent/getPlaEvent): its code and name.
 */
public class PlaEventType implements Serializable {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
