/*
 * Result event for deleting a group voice item. It carries one SmsContent, which stays null until
 * it is set.
 */
package com.dalvonix.commandlink.message.event;

import com.dalvonix.commandlink.message.model.SmsContent;

/**
 * 组语音删除结果事件
 */
public class IMGroupVoiceTalkDeleteResultEvent {

	SmsContent content ;

	public SmsContent getContent() {
		return content;
	}

	public void setContent(SmsContent content) {
		this.content = content;
	}
	
	
}
