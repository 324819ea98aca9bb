/*
 * Gson target for the unfinished-orders reply, in which the orders sit under a content array.
 */
package com.zenrania.qyservice.bean.order;

import java.util.List;

public class UnFinishOrderRes {
    private List<UnFinishOrderBean> content;

    public List<UnFinishOrderBean> getContent() {
        return content;
    }
}
