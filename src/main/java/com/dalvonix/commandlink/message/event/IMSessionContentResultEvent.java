/*
 * Returns the SmsContent messages of a session query as one list, set and read through a plain
 * getter and setter.
 */
package com.dalvonix.commandlink.message.event;

import com.dalvonix.commandlink.message.model.SmsContent;

import java.util.List;

/**
 * 查询IMSessionContent事件类.
 */

public class IMSessionContentResultEvent {
    List<SmsContent> contents;

    public List<SmsContent> getContents() {
        return contents;
    }

    public void setContents(List<SmsContent> contents) {
        this.contents = contents;
    }

}
