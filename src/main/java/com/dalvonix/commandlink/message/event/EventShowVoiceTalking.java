/*
 * Event carrying one flag for showing voice talking; the flag is false until it is set.
 */
package com.dalvonix.commandlink.message.event;

public class EventShowVoiceTalking {
    private boolean talking;

    public boolean isTalking() {
        return talking;
    }

    public void setTalking(boolean talking) {
        this.talking = talking;
    }
}
