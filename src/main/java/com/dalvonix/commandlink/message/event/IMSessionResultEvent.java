/*
 * Returns the IMSession list from a session query together with an int transtype, read back
 * through getSessions and getTransype.
 */
package com.dalvonix.commandlink.message.event;

import com.dalvonix.commandlink.message.model.IMSession;

import java.util.List;

/**
 * 查询IMSession返回事件类.
 */

public class IMSessionResultEvent {
    List<IMSession> sessions;
    /**
     * Defaults to 0 when setTranstype is never called.
     */
    private int transtype;

    public List<IMSession> getSessions() {
        return sessions;
    }

    public void setSessions(List<IMSession> sessions) {
        this.sessions = sessions;
    }

    public int getTransype() {
        return transtype;
    }

    public void setTranstype(int transtype) {
        this.transtype = transtype;
    }
}
