/*
 * Read-only record of a completed order, which Gson fills from the content array of
 * FinishOrderRes. It holds the order's sn and status, the hospital, the server's and the patient's
 * details, price and amount, the appointment, start and completion times, and the review. Every
 * field is a String, ages, money and the score included, so callers parse any numbers themselves.
 * None of the fields has a setter, so values arrive only through deserialization.
 */
package com.zenrania.qyservice.bean.order;

import java.io.Serializable;

public class FinishOrderBean implements Serializable {
    private String sn;
    private String status;
    private String hospitalName;
    private String serverName;
    private String serverGender;
    private String serverAge;
    private String serverPhone;
    private String patientName;
    private String patientGender;
    private String patientPhone;
    private String price;
    private String amount;
    private String appointTime;
    private String startTime;
    private String completeTime;
    private String reviewContent;
    /**
     * Text like the other numeric fields; a reply without a review leaves this and reviewContent
     * null.
     */
    private String reviewScore;

    public String getSn() {
        return sn;
    }

    public String getStatus() {
        return status;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getServerName() {
        return serverName;
    }

    public String getServerGender() {
        return serverGender;
    }

    public String getServerAge() {
        return serverAge;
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

    public String getPrice() {
        return price;
    }

    public String getAmount() {
        return amount;
    }

    public String getAppointTime() {
        return appointTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getCompleteTime() {
        return completeTime;
    }

    public String getReviewContent() {
        return reviewContent;
    }

    public String getReviewScore() {
        return reviewScore;
    }
}
