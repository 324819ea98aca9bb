/*
 * Gson target for the finished-orders reply, in which the orders sit under a content array.
 */
package com.zenrania.qyservice.bean.order;

import java.util.List;

public class FinishOrderRes {
    private List<FinishOrderBean> content;

    public List<FinishOrderBean> getContent() {
        return content;
    }
}
