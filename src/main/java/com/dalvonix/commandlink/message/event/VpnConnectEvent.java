package com.dalvonix.commandlink.message.event;

/**
 * vpn连接结果事件: code "1" connected, "0" not connected.
 */

public class VpnConnectEvent {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
