/*
 * Reports that a session's on-desktop state changed, carrying the session id, an int flag and,
 * optionally, the IMSession itself.
 */
package com.dalvonix.commandlink.message.event;

import com.dalvonix.commandlink.message.model.IMSession;

/**
 * Session上屏事件类.
 */

public class IMSessionOnDesktopEvent {
    private long sessionId;
    private int isondesktop;
    private IMSession imSession;

    public int getIsOndesktop() {
        return isondesktop;
    }

    public void setIsOndesktop(int isondesktop) {
        this.isondesktop = isondesktop;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Null until setImSession is called, and nothing ties it to sessionId, so the two are only
     * consistent if the caller sets them together.
     */
    public IMSession getImSession() { return imSession; }

    public void setImSession(IMSession imSession) { this.imSession = imSession; }
}
