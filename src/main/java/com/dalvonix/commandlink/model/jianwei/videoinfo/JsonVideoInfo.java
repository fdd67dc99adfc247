package com.dalvonix.commandlink.model.jianwei.videoinfo;

/**
 * Reply of JianweiService (no caller reads its fields).
 */
public class JsonVideoInfo {
}
