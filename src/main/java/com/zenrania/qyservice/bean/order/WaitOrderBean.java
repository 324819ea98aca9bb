package com.zenrania.qyservice.bean.order;

import java.util.List;

/**
 * One page of the orders waiting to be grabbed (/ws/restful/order/query/pendingaccept).
 */
public class WaitOrderBean {
    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    /** An order waiting to be grabbed: the same fields as an order of the user's. */
    public static class ContentBean extends UnFinishOrderBean {
    }
}
