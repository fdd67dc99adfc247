/*
 * Message-send event; its type 6 is the same as the base default.
 */
package com.dalvonix.commandlink.message.event;

/**
 * 
 * 消息发送事件
 *
 */
public class IMMessageSendEvent extends  IMBaseEvent{
    public IMMessageSendEvent(){
        super();
        setMsgType(6);
    }
}
