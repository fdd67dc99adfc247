/*
 * Holds a notice's chosen recipients in two forms: a list of OrgManager entries and a list of user
 * id strings. Both are plain fields read and set through accessors, and only the id list starts
 * non-null.
 */
package com.dalvonix.commandlink.board.event;

import com.dalvonix.commandlink.users.model.OrgManager;

import java.util.ArrayList;
import java.util.List;

public class NoticeSelectRecvUsers {
    List<OrgManager> lstSelUsers;
    private List<String> allSelectUserIds = new ArrayList<String>();

    public List<String> getAllSelectUserIds() {
        return allSelectUserIds;
    }

    public void setAllSelectUserIds(List<String> allSelectUserIds) {
        this.allSelectUserIds = allSelectUserIds;
    }

    public List<OrgManager> getLstSelUsers() {
        return lstSelUsers;
    }

    public void setLstSelUsers(List<OrgManager> lstSelUsers) {
        this.lstSelUsers = lstSelUsers;
    }
}
