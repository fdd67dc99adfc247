/*
 * Event with no payload, signalling that the waiting screen should be hidden.
 */
package com.dalvonix.commandlink.message.event;

/**
 * 
 * 隐藏等待界面事件
 *
 */
public class EventHideWaite {
    
    public EventHideWaite() {
        
    }
}
