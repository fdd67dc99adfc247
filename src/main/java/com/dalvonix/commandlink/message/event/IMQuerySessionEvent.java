/*
 * Session-list query: a base event with message type 14.
 */
package com.dalvonix.commandlink.message.event;

/**
 * 
 * 查询会话事件
 *
 */
public class IMQuerySessionEvent extends IMBaseEvent{
    
    public IMQuerySessionEvent() {
        super();
        setMsgType(14);
    }

}
