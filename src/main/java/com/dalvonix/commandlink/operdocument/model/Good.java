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

    public void setGoodsclass(String goodsclass) {
        this.goodsclass = goodsclass;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getCounts() {
        return counts;
    }

    public void setCounts(String counts) {
        this.counts = counts;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getLinkman() {
        return linkman;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

}
