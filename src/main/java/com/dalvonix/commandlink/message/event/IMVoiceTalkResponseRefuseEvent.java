package com.dalvonix.commandlink.message.event;

/**
 * 当拒绝对讲请求后的事件类
 */

public class IMVoiceTalkResponseRefuseEvent extends IMVoiceTalkRequestBaseEvent {
}
