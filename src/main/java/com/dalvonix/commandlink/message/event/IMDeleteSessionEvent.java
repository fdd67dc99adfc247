/*
 * Delete-session event: a base event whose message type is 98.
 */
package com.dalvonix.commandlink.message.event;

public class IMDeleteSessionEvent extends IMBaseEvent{
    
    
    public IMDeleteSessionEvent() {
        super();
        setMsgType(98);
    }
    
}
