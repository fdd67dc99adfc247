/*
 * Send-result event: a base event whose message type is 15.
 */
package com.dalvonix.commandlink.message.event;

/**
 * 消息发送结果事件
 *
 */
public class IMMessageSendResultEvent extends  IMBaseEvent{
    public IMMessageSendResultEvent(){
        super();
        setMsgType(15);
    }
}
