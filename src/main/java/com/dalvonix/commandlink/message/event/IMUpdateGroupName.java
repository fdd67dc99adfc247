/*
 * Carries one group name string, reachable through the public field or its accessors.
 */
package com.dalvonix.commandlink.message.event;

public class IMUpdateGroupName {
    public String groupname;

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }
}
