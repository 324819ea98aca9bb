/*
 * Read-only record of an order that is not finished yet, which Gson fills from the content array
 * of UnFinishOrderRes. WaitOrderBean.ContentBean extends it, so orders waiting to be grabbed are
 * parsed into these same fields. Unlike FinishOrderBean, it names the server in a single field,
 * adds the amount paid, the creation time and a memo, and has no review. All values are strings
 * and have no setters.
 */
package com.zenrania.qyservice.bean.order;

import java.io.Serializable;

public class UnFinishOrderBean implements Serializable {
    private String sn;
    private String status;
    private String hospitalName;
    private String server;
    private String serverPhone;
    private String patientName;
    private String patientGender;
    private String patientPhone;
    private String amount;
    private String amountPaid;
    private String appointTime;
    private String createTime;
    private String startTime;
    /**
     * A field added here is also parsed for orders waiting to be grabbed, through the subclass.
     */
    private String memo;

    public String getSn() {
        return sn;
    }

    public String getStatus() {
        return status;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getServer() {
        return server;
    }

    public String getServerPhone() {
        return serverPhone;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getPatientGender() {
        return patientGender;
    }

    public String getPatientPhone() {
        return patientPhone;
    }

    public String getAmount() {
        return amount;
    }

    public String getAmountPaid() {
        return amountPaid;
    }

    public String getAppointTime() {
        return appointTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getMemo() {
        return memo;
    }
}
