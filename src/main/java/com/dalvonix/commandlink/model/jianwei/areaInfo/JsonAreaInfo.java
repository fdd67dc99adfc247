package com.dalvonix.commandlink.model.jianwei.areaInfo;

/**
 * Reply of JianweiService (no caller reads its fields).
 */
public class JsonAreaInfo {
}
