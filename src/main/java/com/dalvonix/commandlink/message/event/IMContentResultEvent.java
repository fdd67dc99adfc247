/*
 * Result event carrying a list of SmsContent messages; the list stays null until setContents is
 * called.
 */
package com.dalvonix.commandlink.message.event;

import com.dalvonix.commandlink.message.model.SmsContent;

import java.util.List;

/**
 * 消息列表结果事件
 */
public class IMContentResultEvent {
	List<SmsContent> contents ;

	public List<SmsContent> getContents() {
		return contents;
	}

	public void setContents(List<SmsContent> contents) {
		this.contents = contents;
	}
	
	
}
