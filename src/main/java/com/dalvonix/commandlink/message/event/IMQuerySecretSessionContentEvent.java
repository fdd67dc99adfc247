/*
 * Secret-session message query: a base event whose message type is 94.
 */
package com.dalvonix.commandlink.message.event;

/**
 * 
 * 查询密聊会话消息事件
 *
 */
public class IMQuerySecretSessionContentEvent extends IMBaseEvent{
    
    public IMQuerySecretSessionContentEvent() {
        super();
        setMsgType(94);
    }

}
