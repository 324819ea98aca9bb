/*
 * Interface for the local hospital list, where each row has a flag: add a row, remove one or all
 * rows, update a row, set one row's flag, reset every flag, and list the rows.
 */
package com.zenrania.qyservice.db;

import com.zenrania.qyservice.bean.hospital.HosLoalBean;

import java.util.List;

public interface LocalHosDao {
    public void insert(HosLoalBean hosLoalBean);
    public void delete(int id);
    public void deleteAll();
    public void update(HosLoalBean hosLoalBean);
    public void update(String id);
    public void updateAll();
    public List<HosLoalBean> query();
}
