/*
 * Gson target for a hospital list reply, in which the hospitals sit under a content array.
 */
package com.zenrania.qyservice.bean.hospital;

import java.util.List;

public class HospitalResponse {
    private List<HospitalBean> content;

    public List<HospitalBean> getContent() {
        return content;
    }
}
