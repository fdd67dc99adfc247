/*
 * Base event whose constructor fixes the message type at 101.
 */
package com.dalvonix.commandlink.message.event;

/**
 * 当需要更新已读消息状态时的事件类.
 */
public class IMUpdateOtherContentReadInfoEvent extends IMBaseEvent {
    public IMUpdateOtherContentReadInfoEvent() {
        setMsgType(101);
    }
}
