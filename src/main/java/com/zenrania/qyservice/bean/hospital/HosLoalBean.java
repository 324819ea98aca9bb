package com.zenrania.qyservice.bean.hospital;

import java.io.Serializable;

/**
 * A hospital as the local list keeps it; flag is "true" when it is one of the user's.
 */

public class HosLoalBean implements Serializable {
    private String id;
    private String name;
    private String flag;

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

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
