/*
 * Stores and reads rows of the t_starttime table, each pairing an order sn with a confirmTime
 * string. Each method gets a database from the helper, runs one statement and closes it before
 * returning. The handle sits in a shared field that every call overwrites, so calls on one
 * instance must not overlap.
 */
package com.zenrania.qyservice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenrania.qyservice.bean.StartTimeBean;

public class StarttimeDaoImpl implements StarttimeDao{
	private MySqliteOpenHelper mySqliteOpenHelper;
	private SQLiteDatabase sqLiteDatabase;
	public StarttimeDaoImpl(Context context) {
		mySqliteOpenHelper = new MySqliteOpenHelper(context);
	}
	@Override
	public void insert(StartTimeBean startTimeBean) {
		sqLiteDatabase = mySqliteOpenHelper.getReadableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("sn", startTimeBean.getSn());
		contentValues.put("confirmTime", startTimeBean.getConfirmTime());
		// Inserts without checking for an existing sn, so the same sn can be stored more than
		// once.
		sqLiteDatabase.insert("t_starttime", null, contentValues);
		sqLiteDatabase.close();
	}
	@Override
	public void delete(String sn) {
		sqLiteDatabase = mySqliteOpenHelper.getReadableDatabase();
		sqLiteDatabase.delete("t_starttime", "sn=?", new String[]{String.valueOf(sn)});
		sqLiteDatabase.close();
	}
	
	@Override
	public void update(StartTimeBean startTimeBean) {
		sqLiteDatabase = mySqliteOpenHelper.getReadableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("sn", startTimeBean.getSn());
		contentValues.put("confirmTime", startTimeBean.getConfirmTime());
		// Rewrites every row whose sn matches; sn is written back with its own value, so only
		// confirmTime really changes.
		sqLiteDatabase.update("t_starttime", contentValues, "sn=?", new String[]{String.valueOf(startTimeBean.getSn())});
		sqLiteDatabase.close();
	}
	@Override
	public StartTimeBean findBySn(String sn) {
		sqLiteDatabase = mySqliteOpenHelper.getReadableDatabase();
		// The bean is built up front, so when no row matches the caller gets an empty bean with
		// unset fields, never null.
		StartTimeBean startTimeBean = new StartTimeBean();	
		Cursor c = sqLiteDatabase.query("t_starttime", null, "sn=?", new String[]{String.valueOf(sn)}, null, null, null);
		// only the first matching row is used
		c.moveToFirst();
		if(!c.isAfterLast()){
			startTimeBean.setSn(c.getString(c.getColumnIndex("sn")));
			startTimeBean.setConfirmTime(c.getString(c.getColumnIndex("confirmTime")));
			c.moveToNext();
		}
		c.close();
		sqLiteDatabase.close();
		return startTimeBean;
	}
}
