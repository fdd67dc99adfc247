package com.dalvonix.commandlink.mail.model;

/**
 * Posted on EventBus with the number of messages in the mail folder that was opened.
 */
public class MessageCountEvent {
    private int count;

    public MessageCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
