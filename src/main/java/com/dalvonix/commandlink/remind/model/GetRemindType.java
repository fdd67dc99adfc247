package com.dalvonix.commandlink.remind.model;

/**
 * Which tab RemindListActivity shows: reminders received or reminders sent.
 */
public enum GetRemindType {
    Receive, Send
}
