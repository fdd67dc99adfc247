package com.dalvonix.commandlink.message.event;

/**
 * vpn连接事件类.
 */

public class VpnDoConnectEvent {
}
