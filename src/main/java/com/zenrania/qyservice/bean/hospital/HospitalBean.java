/*
 * Serializable record of one hospital, with all four fields held as strings. It is the element
 * type of HospitalResponse's content list and the row that the hospital DAO inserts, updates and
 * queries.
 */
package com.zenrania.qyservice.bean.hospital;

import java.io.Serializable;

public class HospitalBean implements Serializable {
    /**
     * Text, yet the DAO test deletes the row whose id is "3" by passing the integer 3.
     */
    private String id;
    private String name;
    private String address;
    private String phone;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
