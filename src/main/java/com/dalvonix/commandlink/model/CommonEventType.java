/*
 * Kinds of CommonEvent; UPGRADE_FILE is the only constant.
 */
package com.dalvonix.commandlink.model;

/**
 * 公用事件消息类型
 */
public enum CommonEventType {
  UPGRADE_FILE
}
