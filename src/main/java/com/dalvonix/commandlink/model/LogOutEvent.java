package com.dalvonix.commandlink.model;

/**
 * 登出事件
 */
public class LogOutEvent {
}
