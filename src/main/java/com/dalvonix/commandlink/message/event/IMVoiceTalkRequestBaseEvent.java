/*
 * Abstract holder of one SmsContent shared by the voice talk events, so each subclass adds only
 * its type.
 */
package com.dalvonix.commandlink.message.event;

import com.dalvonix.commandlink.message.model.SmsContent;

/**
 * 对讲请求事件基类.
 */

public abstract class IMVoiceTalkRequestBaseEvent {
    SmsContent content;
    public SmsContent getContent() {
        return content;
    }
    public void setContent(SmsContent content) {
        this.content = content;
    }
}
