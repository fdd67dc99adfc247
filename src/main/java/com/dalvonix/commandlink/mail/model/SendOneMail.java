/*
 * An empty class with no fields and no methods beyond the default constructor.
 */
package com.dalvonix.commandlink.mail.model;

public class SendOneMail {
}
