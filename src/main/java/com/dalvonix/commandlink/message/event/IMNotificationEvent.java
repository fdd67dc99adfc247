/*
 * Notification event that adds one SmsContent to the base-event fields; the field is public and
 * also has a getter and a setter.
 */
package com.dalvonix.commandlink.message.event;

import com.dalvonix.commandlink.message.model.SmsContent;

/**
 * 
 * 通知事件
 *
 */
public class IMNotificationEvent extends IMBaseEvent{
    public SmsContent content;

    public SmsContent getContent() {
        return content;
    }

    public void setContent(SmsContent content) {
        this.content = content;
    }
    
}
