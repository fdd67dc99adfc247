/*
 * Holds the users chosen for a resend: a list of selected ids that starts empty, and a list of
 * OrgManager entries that starts null. The setters replace the lists outright, and the getter
 * returns the live id list, so changes made to it show up in the event.
 */
package com.dalvonix.commandlink.message.event;

import com.dalvonix.commandlink.users.model.OrgManager;

import java.util.ArrayList;
import java.util.List;

public class IMResendSelectUser {
    private List<String> totalSelectUserIds = new ArrayList<>();
    List<OrgManager> lstSelUsers;

    public List<String> getTotalSelectUserIds() {
        return totalSelectUserIds;
    }

    public void setTotalSelectUserIds(List<String> totalSelectUserIds) {
        this.totalSelectUserIds = totalSelectUserIds;
    }

    public List<OrgManager> getLstSelUsers() {
        return lstSelUsers;
    }

    public void setLstSelUsers(List<OrgManager> lstSelUsers) {
        this.lstSelUsers = lstSelUsers;
    }
}
