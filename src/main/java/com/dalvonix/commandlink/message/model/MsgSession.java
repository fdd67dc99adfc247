/*
 * Declares an empty public class with no fields or methods.
 */
package com.dalvonix.commandlink.message.model;

public class MsgSession {
}
