/*
 * Holds one order's data as Serializable text fields. Its fields match the columns of the
 * t_ungetorder table in MySqliteOpenHelper, so a row can be copied field for field. Every field is
 * a String with a plain getter and setter. No setter checks its input, so any field may be null or
 * empty, and readers must handle that. Numbers such as price and times such as appointTime are
 * kept as text and never parsed here.
 */
package com.zenrania.qyservice.bean.order;

import java.io.Serializable;

public class UngetOrderBean implements Serializable{
    private String status;
    private String patient;
    private String price;
    private String ower;
    private String patientId;
    private String owerName;
    private String patientPhone;
    private String owerId;
    /**
     * sn is the primary key of t_ungetorder, so it identifies the order when a bean is stored or
     * looked up.
     */
    private String sn;
    /**
     * This is kept exactly as given; no date format is checked or applied.
     */
    private String appointTime;
    private String patientGender;
    private String hospitalName;
    private String memo;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPatient() {
        return patient;
    }

    public void setPatient(String patient) {
        this.patient = patient;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOwer() {
        return ower;
    }

    public void setOwer(String ower) {
        this.ower = ower;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getOwerName() {
        return owerName;
    }

    public void setOwerName(String owerName) {
        this.owerName = owerName;
    }

    public String getPatientPhone() {
        return patientPhone;
    }

    public void setPatientPhone(String patientPhone) {
        this.patientPhone = patientPhone;
    }

    public String getOwerId() {
        return owerId;
    }

    public void setOwerId(String owerId) {
        this.owerId = owerId;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getAppointTime() {
        return appointTime;
    }

    public void setAppointTime(String appointTime) {
        this.appointTime = appointTime;
    }

    public String getPatientGender() {
        return patientGender;
    }

    public void setPatientGender(String patientGender) {
        this.patientGender = patientGender;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
