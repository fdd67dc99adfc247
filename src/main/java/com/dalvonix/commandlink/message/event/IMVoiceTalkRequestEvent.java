package com.dalvonix.commandlink.message.event;

/**
 * 对讲请求事件类.
 */

public class IMVoiceTalkRequestEvent extends IMVoiceTalkRequestBaseEvent {
}
