/*
 * Message-received event; it sets message type 6, which is the same as the base default.
 */
package com.dalvonix.commandlink.message.event;

/**
 * 
 * 消息接收事件
 *
 */
public class IMMessageReceiveEvent extends  IMBaseEvent{
    public IMMessageReceiveEvent(){
        super();
        setMsgType(6);
    }
}
