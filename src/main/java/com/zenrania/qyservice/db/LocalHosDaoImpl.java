/*
 * Stores HosLoalBean rows in t_hoslocal, with columns id, name and flag, for LocalHosDao. The flag
 * is stored as the text 'true' or 'false'. updateAll sets every row to 'false' and update(String)
 * sets one row to 'true'. Calling updateAll and then update(id) therefore leaves exactly one
 * marked row, provided that id exists. Each method opens a database from the helper, runs one
 * statement and closes it. The handle lives in a shared field, so calls should not overlap across
 * threads.
 */
package com.zenrania.qyservice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenrania.qyservice.bean.hospital.HosLoalBean;

import java.util.ArrayList;
import java.util.List;

public class LocalHosDaoImpl implements LocalHosDao {
    private MySqliteOpenHelper mySqliteOpenHelper;
    private SQLiteDatabase sqLiteDatabase;
    public LocalHosDaoImpl(Context context) {
        mySqliteOpenHelper = new MySqliteOpenHelper(context);
    }
    @Override
    public void insert(HosLoalBean hosLoalBean) {
        sqLiteDatabase = mySqliteOpenHelper.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        // Inserting an id that already exists breaks the primary key; insert then returns -1 and
        // adds no row.
        contentValues.put("id",hosLoalBean.getId());
        contentValues.put("name",hosLoalBean.getName());
        contentValues.put("flag",hosLoalBean.getFlag());
        sqLiteDatabase.insert(MySqliteOpenHelper.T_HOSLOCAL,null,contentValues);
        sqLiteDatabase.close();
    }

    @Override
    public void delete(int id) {
        sqLiteDatabase = mySqliteOpenHelper.getReadableDatabase();
        // A row is removed only if its id matches; an unknown id removes nothing.
        sqLiteDatabase.delete(MySqliteOpenHelper.T_HOSLOCAL,"id="+id,null);
        sqLiteDatabase.close();
    }

    @Override
    public void deleteAll() {
        sqLiteDatabase = mySqliteOpenHelper.getReadableDatabase();
        // With a null where clause, every row is deleted.
        sqLiteDatabase.delete(MySqliteOpenHelper.T_HOSLOCAL,null,null);
        sqLiteDatabase.close();
    }

    @Override
    public void update(HosLoalBean hosLoalBean) {
        sqLiteDatabase = mySqliteOpenHelper.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id",hosLoalBean.getId());
        contentValues.put("name",hosLoalBean.getName());
        contentValues.put("flag",hosLoalBean.getFlag());
        // Only the row with this id changes, and the id is written back unchanged; if no row
        // matches, nothing is inserted.
        sqLiteDatabase.update(MySqliteOpenHelper.T_HOSLOCAL,contentValues,"id=?",new String[]{String.valueOf(hosLoalBean.getId())});
        sqLiteDatabase.close();
    }

    @Override
    public void update(String id) {
        sqLiteDatabase = mySqliteOpenHelper.getReadableDatabase();
        // The id is bound as a parameter. The flag is set to the text 'true', so query reads it
        // back as the string "true".
        sqLiteDatabase.execSQL("update "+MySqliteOpenHelper.T_HOSLOCAL+" set flag = 'true' where id = ?",new Object[]{id});
        sqLiteDatabase.close();
    }

    @Override
    public void updateAll(){
        sqLiteDatabase = mySqliteOpenHelper.getReadableDatabase();
        // There is no where clause, so every row is reset to the text 'false'.
        sqLiteDatabase.execSQL("update "+MySqliteOpenHelper.T_HOSLOCAL+" set flag = 'false'");
        sqLiteDatabase.close();
    }

    @Override
    public List<HosLoalBean> query() {
        sqLiteDatabase = mySqliteOpenHelper.getReadableDatabase();
        List<HosLoalBean> beanList = new ArrayList<>();
        // All columns are returned in ascending id order. An empty table leaves the cursor after
        // the last row at once, so an empty list is returned.
        Cursor cursor = sqLiteDatabase.query(MySqliteOpenHelper.T_HOSLOCAL,null,null,null,null,null,"id");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            HosLoalBean bean = new HosLoalBean();
            bean.setId(cursor.getString(cursor.getColumnIndex("id")));
            bean.setName(cursor.getString(cursor.getColumnIndex("name")));
            bean.setFlag(cursor.getString(cursor.getColumnIndex("flag")));
            beanList.add(bean);
            cursor.moveToNext();
        }
        cursor.close();
        sqLiteDatabase.close();
        return beanList;
    }
}
