/*
 * Interface for storing, changing, removing and reading an order's start-time record by sn.
 */
package com.zenrania.qyservice.db;

import com.zenrania.qyservice.bean.StartTimeBean;

public interface StarttimeDao {
    public void insert(StartTimeBean startTimeBean);

    public void update(StartTimeBean startTimeBean);

    public void delete(String sn);

    public StartTimeBean findBySn(String sn);
}
