/*
 * Serializable pair of an order's sn and the time its service was confirmed to start; the
 * start-time DAO stores these and finds them by sn.
 */
package com.zenrania.qyservice.bean;

import java.io.Serializable;

public class StartTimeBean implements Serializable {
    private String sn;
    private String confirmTime;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getConfirmTime() {
        return confirmTime;
    }

    public void setConfirmTime(String confirmTime) {
        this.confirmTime = confirmTime;
    }
}
