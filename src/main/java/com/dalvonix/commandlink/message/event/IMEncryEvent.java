package com.dalvonix.commandlink.message.event;

/**
 * 消息加密密钥事件: the key the IM server gave for the content.
 */

public class IMEncryEvent {
    private byte[] publicKey;

    public byte[] getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }
}
