/*
 * Base event whose constructor fixes the message type at 20.
 */
package com.dalvonix.commandlink.message.event;

/**
 * 当需要更新消息状态时的事件类.
 */
public class IMUpdateContentStatusEvent extends IMBaseEvent {
    public IMUpdateContentStatusEvent(){
       setMsgType(20);
   }
}
