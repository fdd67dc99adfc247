package com.dalvonix.commandlink.message.model;

/**
 * 短消息会话：the element type of SmsService.getSMS (v1/sms/getSMS), which nothing calls. Like
 * MsgSession it has no members the code reads.
 */
public class SmsSession {
}
