/*
 * Holds one boolean flag, false until set, behind a getter and a setter.
 */
package com.dalvonix.commandlink.mail.model;

public class EmailReceiveEvent {
    boolean hasdata;

    public boolean isHasdata() {
        return hasdata;
    }

    public void setHasdata(boolean hasdata) {
        this.hasdata = hasdata;
    }
}
