/*
 * Interface for saving, changing and reading each order's state by its sn, and for listing every
 * stored sn.
 */
package com.zenrania.qyservice.db;

import com.zenrania.qyservice.bean.order.OrderStateBean;

import java.util.List;

public interface OrderStateDao {

    public void insert(OrderStateBean orderStateBean);

    public void update(OrderStateBean orderStateBean);

    public OrderStateBean findBySn(String sn);

    public List<String> findOrderSn();
}
