/*
 * Result event for taking back a message, carrying that message's SmsContent; this class does not
 * extend IMBaseEvent.
 */
package com.dalvonix.commandlink.message.event;

import com.dalvonix.commandlink.message.model.SmsContent;

/**
 * 
 * 消息撤回结果事件
 *
 */
public class IMMessageTakebackResultEvent {
    SmsContent smsContent;

    public SmsContent getSmsContent() {
        return smsContent;
    }

    public void setSmsContent(SmsContent smsContent) {
        this.smsContent = smsContent;
    }
    
    
}
