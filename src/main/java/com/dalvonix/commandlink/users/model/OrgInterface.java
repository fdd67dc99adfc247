/*
 * Declares one method that yields a string key identifying the implementing object.
 */
package com.dalvonix.commandlink.users.model;

public interface OrgInterface {
    String getPrimaryId();
}
