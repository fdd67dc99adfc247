/*
 * Carries one image file path string, reachable through the public field or its getter and setter.
 */
package com.dalvonix.commandlink.message.event;

/**
 * 发送图片文件路径事件类.
 */

public class IMSendImageFileEvent {
    public String file;


    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
