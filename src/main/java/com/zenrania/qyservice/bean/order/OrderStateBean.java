/*
 * Serializable pair of an order sn and a state string; the DAO test moves one from "unStart" to
 * "confirmStart" and finds it by sn.
 */
package com.zenrania.qyservice.bean.order;

import java.io.Serializable;

public class OrderStateBean implements Serializable {
    private String sn;
    private String state;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
