/*
 * Message-search event with type 97; the base constructor still runs implicitly before the type is
 * set.
 */
package com.dalvonix.commandlink.message.event;

/**
 * 搜索消息
 */

public class IMSearchMessageEvent extends IMBaseEvent {

    public IMSearchMessageEvent() {
        setMsgType(97);
    }
}
