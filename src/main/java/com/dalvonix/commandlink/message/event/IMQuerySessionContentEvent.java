/*
 * Session message query: a base event whose message type is 16.
 */
package com.dalvonix.commandlink.message.event;

/**
 * 
 * 查询会话消息事件
 *
 */
public class IMQuerySessionContentEvent extends IMBaseEvent{
    
    public IMQuerySessionContentEvent() {
        super();
        setMsgType(16);
    }

}
