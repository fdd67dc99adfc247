/*
 * Voice-talk request event: a base event whose message type is 21.
 */
package com.dalvonix.commandlink.message.event;

/**
 * 
 * 语音对讲请求事件
 *
 */
public class IMMessageVoickTalkRequestEvent extends  IMBaseEvent{
    public IMMessageVoickTalkRequestEvent(){
        super();
        setMsgType(21);
    }
}
