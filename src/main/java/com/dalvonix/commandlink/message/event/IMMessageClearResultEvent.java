package com.dalvonix.commandlink.message.event;

/**
 * 清空聊天记录成功事件：the server cleared the history of this session (HTTP clearImMsgs, code "0").
 * A plain event, not an IMBaseEvent, so IMService does not send it to the server.
 */
public class IMMessageClearResultEvent {
    private int sessionId;

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }
}
