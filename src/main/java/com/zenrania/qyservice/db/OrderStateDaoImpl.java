/*
 * Keeps one state per order sn in t_orderstate for OrderStateDao. A sn already stored must be
 * changed with update. Calling insert for it breaks the primary key, and insert returns -1 without
 * adding a row. findBySn never returns null; when no row matches, it returns a new OrderStateBean
 * on which no setter was called. Each method opens a database from the helper, runs one statement
 * and closes it.
 */
package com.zenrania.qyservice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenrania.qyservice.bean.order.OrderStateBean;

import java.util.ArrayList;
import java.util.List;

public class OrderStateDaoImpl implements OrderStateDao {
    private MySqliteOpenHelper mySqliteOpenHelper;
    private SQLiteDatabase sqLiteDatabase;

    public OrderStateDaoImpl(Context context) {
        mySqliteOpenHelper = new MySqliteOpenHelper(context);
    }

    @Override
    public void insert(OrderStateBean orderStateBean) {
        sqLiteDatabase = mySqliteOpenHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("sn", orderStateBean.getSn());
        values.put("state", orderStateBean.getState());
        sqLiteDatabase.insert(MySqliteOpenHelper.T_ORDER_STATE, null, values);
        sqLiteDatabase.close();
    }

    @Override
    public void update(OrderStateBean orderStateBean) {
        sqLiteDatabase = mySqliteOpenHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("sn", orderStateBean.getSn());
        values.put("state", orderStateBean.getState());
        // Only the row with this sn is changed. If none matches, nothing is written and no row is
        // added.
        sqLiteDatabase.update(MySqliteOpenHelper.T_ORDER_STATE, values, "sn=?", new String[]{String.valueOf(orderStateBean.getSn())});
        sqLiteDatabase.close();
    }

    @Override
    public OrderStateBean findBySn(String sn) {
        sqLiteDatabase = mySqliteOpenHelper.getReadableDatabase();
        OrderStateBean orderStateBean = new OrderStateBean();
        // The sn is bound as a query argument. Because sn is the primary key, at most one row can
        // match, so only the first row is read.
        Cursor cursor = sqLiteDatabase.query(MySqliteOpenHelper.T_ORDER_STATE,null,"sn=?",new String[]{String.valueOf(sn)},null,null,null,null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()){
            orderStateBean.setSn(cursor.getString(cursor.getColumnIndex("sn")));
            orderStateBean.setState(cursor.getString(cursor.getColumnIndex("state")));
        }
        cursor.close();
        sqLiteDatabase.close();
        return orderStateBean;
    }

    @Override
    public List<String> findOrderSn() {
        sqLiteDatabase = mySqliteOpenHelper.getReadableDatabase();
        List<String> snList = new ArrayList<>();
        // Only the sn column is read, with no sort order. An empty table gives an empty list.
        Cursor cursor = sqLiteDatabase.query(MySqliteOpenHelper.T_ORDER_STATE, new String[]{"sn"}, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            snList.add(cursor.getString(cursor.getColumnIndex("sn")));
            cursor.moveToNext();
        }
        cursor.close();
        sqLiteDatabase.close();
        return snList;
    }
}
