package com.dalvonix.commandlink.operdocument.model;

import java.io.Serializable;

/**
 * One member of the command organisation of an operation manual; orgclass "0" or "1" picks the list it is shown in.
 */
public class Org1 implements Serializable {
    private String orgclass;
    private String name;
    private String title;
    private String headship;
    private String duty;
    private String department;
    private String phone;
    private String mobile;

    public String getOrgclass() {
        return orgclass;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getHeadship() {
        return headship;
    }

    public String getDuty() {
        return duty;
    }

    public String getDepartment() {
        return department;
    }

    public String getPhone() {
        return phone;
    }

    public String getMobile() {
        return mobile;
    }

}
