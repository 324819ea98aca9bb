/*
 * Interface for adding, removing, changing and listing HospitalBean records in local storage.
 */
package com.zenrania.qyservice.db;

import com.zenrania.qyservice.bean.hospital.HospitalBean;

import java.util.List;

public interface HospitalDao {
    public void insert(HospitalBean hospitalBean);
    public void delete(int id);
    public void update(HospitalBean hospitalBean);
    public List<HospitalBean> query();
}
