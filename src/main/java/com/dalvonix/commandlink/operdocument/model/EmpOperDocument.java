package com.dalvonix.commandlink.operdocument.model;

import java.io.Serializable;
import java.util.List;

/**
 * An operation manual as v1/empoper/getEmpOperDocument returns it: its title, the response levels
 * (flow), the supplies (goods) and the two command organisations (org1, org2).
 */
public class EmpOperDocument implements Serializable {
    private String title;
    private List<Flow> flow;
    private List<Good> goods;
    private List<Org1> org1;
    private List<Org2> org2;

    public String getTitle() {
        return title;
    }

    public List<Flow> getFlow() {
        return flow;
    }

    public List<Good> getGoods() {
        return goods;
    }

    public List<Org1> getOrg1() {
        return org1;
    }

    public List<Org2> getOrg2() {
        return org2;
    }
}
