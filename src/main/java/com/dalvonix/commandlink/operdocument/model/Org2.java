package com.dalvonix.commandlink.operdocument.model;

import java.io.Serializable;

/**
 * One member of the on-site command of an operation manual; orgclass "2" or "3" picks the list, groupname groups the "3" rows.
 */
public class Org2 implements Serializable {
    private String orgclass;
    private String name;
    private String title;
    private String headship;
    private String duty;
    private String department;
    private String phone;
    private String mobile;
    private String groupname;

    public String getOrgclass() {
        return orgclass;
    }

    public void setOrgclass(String orgclass) {
        this.orgclass = orgclass;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHeadship() {
        return headship;
    }

    public void setHeadship(String headship) {
        this.headship = headship;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

}
