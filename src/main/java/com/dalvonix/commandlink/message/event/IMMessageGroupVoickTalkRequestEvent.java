/*
 * Request to join a group voice talk: a base event with message type 29.
 */
package com.dalvonix.commandlink.message.event;

/**
 * 申请进组语音
 */
public class IMMessageGroupVoickTalkRequestEvent extends  IMBaseEvent{
    public  IMMessageGroupVoickTalkRequestEvent(){
        super();
        setMsgType(29);
    }
}
