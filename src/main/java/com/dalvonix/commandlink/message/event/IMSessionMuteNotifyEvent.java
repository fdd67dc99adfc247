/*
 * Reports a mute state change for one session, carrying the session id and an int flag, both 0
 * until set.
 */
package com.dalvonix.commandlink.message.event;

/**
 *  Session被设置成免打扰的事件类
 */

public class IMSessionMuteNotifyEvent {
    private long sessionId;
    private int ismutenotify;

    public int getIsmutenotify() {
        return ismutenotify;
    }

    public void setIsmutenotify(int ismutenotify) {
        this.ismutenotify = ismutenotify;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }
}
