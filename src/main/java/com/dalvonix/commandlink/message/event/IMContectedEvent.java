/*
 * Event carrying whether the server connection is up, along with all the base-event defaults from
 * IMBaseEvent.
 */
package com.dalvonix.commandlink.message.event;

/**
 * 
 * 服务器连接状态事件
 *
 */
public class IMContectedEvent extends IMBaseEvent{

    boolean contected;

    public boolean isContected() {
        return contected;
    }

    public void setContected(boolean contected) {
        this.contected = contected;
    }
    
    
    
}
