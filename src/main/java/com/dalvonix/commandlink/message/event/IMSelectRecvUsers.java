/*
 * Holds a selection of receiver users as OrgManager entries, plus an event type string, an
 * othertype number and a secret flag, all filled and read back through plain accessors.
 */
package com.dalvonix.commandlink.message.event;

import com.dalvonix.commandlink.users.model.OrgManager;

import java.util.List;

public class IMSelectRecvUsers {
    /**
     * Defaults to false, and othertype defaults to 0, when their setters are never called.
     */
    boolean issecret=false;
    public int othertype=0;

    public int getOthertype() {
        return othertype;
    }

    public void setOthertype(int othertype) {
        this.othertype = othertype;
    }

    public boolean issecret() {
        return issecret;
    }

    public void setIssecret(boolean issecret) {
        this.issecret = issecret;
    }

    List<OrgManager> lstSelUsers;
    public String eventtype;

    public List<OrgManager> getLstSelUsers() {
        return lstSelUsers;

    }

    public void setLstSelUsers(List<OrgManager> lstSelUsers) {
        this.lstSelUsers = lstSelUsers;
    }

    public String getEventtype() {
        return eventtype;
    }

    public void setEventtype(String eventtype) {
        this.eventtype = eventtype;
    }
}
