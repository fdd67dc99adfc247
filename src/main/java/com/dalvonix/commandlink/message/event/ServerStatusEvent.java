package com.dalvonix.commandlink.message.event;

/**
 * 消息服务器连接状态事件: status 1 connected, 0 not connected.
 */

public class ServerStatusEvent {
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
