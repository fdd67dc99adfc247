/*
 * Event carrying the SmsContent for starting a group voice talk; content stays null until
 * setContent is called.
 */
package com.dalvonix.commandlink.message.event;

import com.dalvonix.commandlink.message.model.SmsContent;

/**
 * 组语音开始事件
 */
public class IMGroupVoiceTalkStartEvent {

	SmsContent content ;

	public SmsContent getContent() {
		return content;
	}

	public void setContent(SmsContent content) {
		this.content = content;
	}
	
	
}
