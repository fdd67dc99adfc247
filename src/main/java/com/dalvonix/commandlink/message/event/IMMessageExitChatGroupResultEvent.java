package com.dalvonix.commandlink.message.event;

/**
 * 退出群聊成功事件：the current user left this group session; lists drop the row with this id.
 * A plain event, not an IMBaseEvent, so IMService does not send it to the server.
 */
public class IMMessageExitChatGroupResultEvent {
    private int sessionId;

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }
}
