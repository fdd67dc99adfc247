package com.dalvonix.commandlink.operdocument.model;

import java.io.Serializable;

/**
 * One item of emergency supplies in an operation manual: class, name, specification, count, keeping department and the contacts ("linkman;.." with "mobile;..").
 */
public class Good implements Serializable {
    private String goodsclass;
    private String goodsname;
    private String spec;
    private String counts;
    private String department;
    private String linkman;
    private String mobile;

    public String getGoodsclass() {
        return goodsclass;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public String getSpec() {
        return spec;
    }

    public String getCounts() {
        return counts;
    }

    public String getDepartment() {
        return department;
    }

    public String getLinkman() {
        return linkman;
    }

    public String getMobile() {
        return mobile;
    }

}
