package com.dalvonix.commandlink.meeting.model;

/**
 * Posted on EventBus to ask the meeting room screen (VMeetingActivity.onOpenPreview) to open the
 * video preview of a peer.
 */
public class MeetingEvent {
    private String peer;

    public MeetingEvent(String peer) {
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }
}
