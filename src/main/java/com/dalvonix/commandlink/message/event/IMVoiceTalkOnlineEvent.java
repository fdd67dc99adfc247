package com.dalvonix.commandlink.message.event;

/**
 * 对讲成功后的事件类.
 */

public class IMVoiceTalkOnlineEvent extends IMVoiceTalkRequestBaseEvent {
}
