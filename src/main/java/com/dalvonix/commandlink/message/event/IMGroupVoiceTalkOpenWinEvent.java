/*
 * Event carrying the SmsContent whose group voice window should open; content stays null until it
 * is set.
 */
package com.dalvonix.commandlink.message.event;

import com.dalvonix.commandlink.message.model.SmsContent;

/**
 * 打开组语音窗口事件
 */
public class IMGroupVoiceTalkOpenWinEvent {

	SmsContent content ;

	public SmsContent getContent() {
		return content;
	}

	public void setContent(SmsContent content) {
		this.content = content;
	}
	
	
}
