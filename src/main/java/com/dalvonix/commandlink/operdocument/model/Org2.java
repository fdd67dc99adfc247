package com.dalvonix.commandlink.operdocument.model;

/**
 * One member of the on-site command of an operation manual: an Org1 row whose orgclass "2" or "3" picks the list, groupname groups the "3" rows.
 */
public class Org2 extends Org1 {
    private String groupname;

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }
}
