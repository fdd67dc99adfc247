/*
 * Wraps an IMSelectRecvUsers payload in a separate event type; eventdata stays null until it is
 * set.
 */
package com.dalvonix.commandlink.message.event;

public class IMGroupCallSelectRecvUsers {
    IMSelectRecvUsers eventdata;

    public IMSelectRecvUsers getEventdata() {
        return eventdata;
    }

    public void setEventdata(IMSelectRecvUsers eventdata) {
        this.eventdata = eventdata;
    }
    
    
}
