/*
 * Wraps one SmsContent message as a single event object; the content is null until setContent is
 * called.
 */
package com.dalvonix.commandlink.message.event;

import com.dalvonix.commandlink.message.model.SmsContent;

/**
 * 收到消息事件类.
 */

public class RemindEvent {
    SmsContent content;
    public SmsContent getContent() {
        return content;
    }
    public void setContent(SmsContent content) {
        this.content = content;
    }
}
