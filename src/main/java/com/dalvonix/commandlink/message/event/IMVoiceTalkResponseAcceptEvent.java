package com.dalvonix.commandlink.message.event;

/**
 *  同意对讲请求事件类
 */
public class IMVoiceTalkResponseAcceptEvent extends IMVoiceTalkRequestBaseEvent {
}
