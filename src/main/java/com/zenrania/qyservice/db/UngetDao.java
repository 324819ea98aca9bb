/*
 * Contract for keeping pending orders keyed by sn: add one, remove one or all, and list every
 * stored order.
 */
package com.zenrania.qyservice.db;

import com.zenrania.qyservice.bean.order.UngetOrderBean;

import java.util.List;

public interface UngetDao {
	public void insert(UngetOrderBean ungetOrderBean);

	public void delete(String sn);

	public void deleteAll();

	public List<UngetOrderBean> query();

}
