package com.dalvonix.commandlink.model.jianwei.projectinfo;

/**
 * Reply of JianweiService (no caller reads its fields).
 */
public class JsonProjectInfo {
}
