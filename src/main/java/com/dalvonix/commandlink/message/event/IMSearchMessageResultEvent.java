/*
 * Carries the list of SmsContent messages found by a search, as a plain holder with a getter and
 * setter for that list.
 */
package com.dalvonix.commandlink.message.event;

import com.dalvonix.commandlink.message.model.SmsContent;

import java.util.List;

/**
 * 搜索消息结果事件类.
 */

public class IMSearchMessageResultEvent {
    List<SmsContent> contents;

    public List<SmsContent> getContents() {
        return contents;
    }

    public void setContents(List<SmsContent> contents) {
        this.contents = contents;
    }

}
