package com.dalvonix.commandlink.model;

/**
 * 服务器运行状态监控事件
 */
public class CheckServerStatusEvent {
}
