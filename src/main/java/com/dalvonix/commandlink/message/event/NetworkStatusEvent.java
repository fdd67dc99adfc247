/*
 * Carries an int network status, exposed both as a public field and through accessors; it is 0
 * until set.
 */
package com.dalvonix.commandlink.message.event;

/**
 * 网络状态改变事件触发
 */

public class NetworkStatusEvent {
    public int NetworkStatus;

    public int getNetworkStatus() {
        return NetworkStatus;
    }

    public void setNetworkStatus(int networkStatus) {
        NetworkStatus = networkStatus;
    }
}
