/*
 * Stores HospitalBean records as rows of t_hospital for HospitalDao. Each method gets a database
 * from its own MySqliteOpenHelper and runs one statement. The handle is kept in a shared field, so
 * one instance should not be called from two threads at once.
 */
package com.zenrania.qyservice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenrania.qyservice.bean.hospital.HospitalBean;

import java.util.ArrayList;
import java.util.List;

public class HospitalDaoImpl implements HospitalDao {
    private MySqliteOpenHelper mySqliteOpenHelper;
    private SQLiteDatabase database;

    public HospitalDaoImpl(Context context) {
        mySqliteOpenHelper = new MySqliteOpenHelper(context);
    }

    @Override
    public void insert(HospitalBean hospitalBean) {
        database = mySqliteOpenHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        // id is the table's integer primary key. SQLiteDatabase.insert reports a duplicate id by
        // returning -1 rather than throwing.
        values.put("id",hospitalBean.getId());
        values.put("name",hospitalBean.getName());
        values.put("address",hospitalBean.getAddress());
        values.put("phone",hospitalBean.getPhone());
        database.insert(MySqliteOpenHelper.T_HOSPITAL,null,values);
        database.close();
    }

    @Override
    public void delete(int id) {
        database = mySqliteOpenHelper.getReadableDatabase();
        // A row is removed only if its id matches; an unknown id removes nothing.
        database.delete(MySqliteOpenHelper.T_HOSPITAL,"id="+id,null);
        database.close();
    }

    @Override
    public void update(HospitalBean hospitalBean) {
        database = mySqliteOpenHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("id",hospitalBean.getId());
        values.put("name",hospitalBean.getName());
        values.put("address",hospitalBean.getAddress());
        values.put("phone",hospitalBean.getPhone());
        // The row is found by the bean's id, and the same id is written back, so the key stays
        // unchanged. If no row matches, nothing is written and nothing is inserted.
        database.update(MySqliteOpenHelper.T_HOSPITAL,values,"id=?",new String[]{String.valueOf(hospitalBean.getId())});

    }

    @Override
    public List<HospitalBean> query() {
        database = mySqliteOpenHelper.getReadableDatabase();
        List<HospitalBean> hospitalBeanList = new ArrayList<>();
        // All columns are returned, sorted by ascending id.
        Cursor cursor = database.query(MySqliteOpenHelper.T_HOSPITAL,null,null,null,null,null,"id");
        // On an empty table, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            HospitalBean hospitalBean = new HospitalBean();
            // The integer id column is read with getString, which gives its text form, such as
            // "12".
            hospitalBean.setId(cursor.getString(cursor.getColumnIndex("id")));
            hospitalBean.setName(cursor.getString(cursor.getColumnIndex("name")));
            hospitalBean.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            hospitalBean.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            hospitalBeanList.add(hospitalBean);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        return hospitalBeanList;
    }
}
