/*
 * Reports a session's on-top state change, carrying a session id and an int isontop flag, each 0
 * until its setter runs.
 */
package com.dalvonix.commandlink.message.event;

/**
 * 通知SessionOnTop事件类
 */

public class IMSessionOnTopEvent {
    private long sessionId;
    private int isontop;

    public int getIsontop() {
        return isontop;
    }

    public void setIsontop(int isontop) {
        this.isontop = isontop;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }
}
