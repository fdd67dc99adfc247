package com.dalvonix.commandlink.model;

/**
 * A history message of the web chat (LayimService.getHisMessages; no caller reads its fields).
 */
public class LayimMessage {
}
