/*
 * Reminder-setting event: a base event whose message type is set to 89.
 */
package com.dalvonix.commandlink.message;

import com.dalvonix.commandlink.message.event.IMBaseEvent;

/**
 * 
 * 提醒设置事件
 *
 */
public class RemindAddEvent extends IMBaseEvent {
	public RemindAddEvent(){
		super();
		setMsgType(89);
	}
}
