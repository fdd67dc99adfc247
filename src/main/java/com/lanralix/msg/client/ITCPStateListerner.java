package com.lanralix.msg.client;

/**
 * Listener for the state of the TCP link to the message server. MessageClientHander keeps a field
 * of this type but never sets or calls it.
 */
public interface ITCPStateListerner {
}
