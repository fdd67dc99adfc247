/*
 * Result event for a deleted message, carrying its SmsContent; the field stays null until it is
 * set.
 */
package com.dalvonix.commandlink.message.event;

import com.dalvonix.commandlink.message.model.SmsContent;

/**
 * 消息删除结果事件
 */
public class IMMessageDeleteResultEvent {

	SmsContent content ;

	public SmsContent getContent() {
		return content;
	}

	public void setContent(SmsContent content) {
		this.content = content;
	}
	
	
}
