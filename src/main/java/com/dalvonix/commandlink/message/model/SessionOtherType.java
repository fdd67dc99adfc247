/*
 * Integer codes, implicitly public static final, for kinds of session; 3 and 4 are skipped.
 */
package com.dalvonix.commandlink.message.model;

 //others type of imsession
public interface SessionOtherType {
    int SINGLE = 0;
    int GROUP = 1;
    int BOARD = 2;
    int WORKGROUP = 5;
    int SECRET = 6;
    int GROUPONHOME=7;
}
