/*
 * Keeps pending orders in the t_ungetorder table, one row per received order, with every field
 * stored and read back as the bean's own values. Each method gets a database from the helper, runs
 * one statement and closes it, sharing one handle field that each call replaces.
 */
package com.zenrania.qyservice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenrania.qyservice.bean.order.UngetOrderBean;

import java.util.ArrayList;
import java.util.List;

public class UngetDaoImpl implements UngetDao {
	private MySqliteOpenHelper mySqliteOpenHelper;
	private SQLiteDatabase sqLiteDatabase;

	public UngetDaoImpl(Context context) {
		mySqliteOpenHelper = new MySqliteOpenHelper(context);
	}

	@Override
	public void insert(UngetOrderBean ungetOrderBean) {
		sqLiteDatabase = mySqliteOpenHelper.getReadableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("status", ungetOrderBean.getStatus());
		contentValues.put("patient", ungetOrderBean.getPatient());
		contentValues.put("price", ungetOrderBean.getPrice());
		contentValues.put("ower", ungetOrderBean.getOwer());
		contentValues.put("patientId", ungetOrderBean.getPatientId());
		contentValues.put("owerName", ungetOrderBean.getOwerName());
		contentValues.put("patientPhone", ungetOrderBean.getPatientPhone());
		contentValues.put("owerId", ungetOrderBean.getOwerId());
		contentValues.put("sn", ungetOrderBean.getSn());
		contentValues.put("appointTime", ungetOrderBean.getAppointTime());
		contentValues.put("patientGender", ungetOrderBean.getPatientGender());
		contentValues.put("hospitalName", ungetOrderBean.getHospitalName());
		contentValues.put("memo", ungetOrderBean.getMemo());
		// No check for an existing sn is made here, so a repeated order adds a second row and
		// query returns it twice.
		sqLiteDatabase.insert("t_ungetorder", null, contentValues);
		sqLiteDatabase.close();
	}

	@Override
	public void delete(String sn) {
		sqLiteDatabase = mySqliteOpenHelper.getReadableDatabase();
		// Removes every row with this sn, including duplicates left by repeated inserts.
		sqLiteDatabase.delete("t_ungetorder", "sn=?", new String[]{String.valueOf(sn)});
		sqLiteDatabase.close();
	}

	@Override
	public void deleteAll() {
		sqLiteDatabase = mySqliteOpenHelper.getReadableDatabase();
		// A null where clause makes SQLite delete all rows in the table.
		sqLiteDatabase.delete("t_ungetorder", null, null);
		sqLiteDatabase.close();
	}

	@Override
	public List<UngetOrderBean> query() {
		sqLiteDatabase = mySqliteOpenHelper.getReadableDatabase();
		List<UngetOrderBean> orderList = new ArrayList<UngetOrderBean>();
		// All columns, no filter and no ORDER BY, so the list order is whatever order SQLite
		// returns the rows in.
		Cursor c = sqLiteDatabase.query("t_ungetorder", null, null, null, null,
				null, null, null);
		// On an empty table moveToFirst fails and isAfterLast is already true, so the loop body
		// never runs and an empty list is returned.
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			UngetOrderBean ungetOrderBean = new UngetOrderBean();
			ungetOrderBean.setStatus(c.getString(c.getColumnIndex("status")));
			ungetOrderBean.setPatient(c.getString(c.getColumnIndex("patient")));
			ungetOrderBean.setPrice(c.getString(c.getColumnIndex("price")));
			ungetOrderBean.setOwer(c.getString(c.getColumnIndex("ower")));
			ungetOrderBean.setPatientId(c.getString(c
					.getColumnIndex("patientId")));
			ungetOrderBean.setOwerName(c.getString(c.getColumnIndex("owerName")));
			ungetOrderBean.setPatientPhone(c.getString(c
					.getColumnIndex("patientPhone")));
			ungetOrderBean.setOwerId(c.getString(c.getColumnIndex("owerId")));
			ungetOrderBean.setSn(c.getString(c.getColumnIndex("sn")));
			ungetOrderBean.setAppointTime(c.getString(c.getColumnIndex("appointTime")));
			ungetOrderBean.setPatientGender(c.getString(c.getColumnIndex("patientGender")));
			ungetOrderBean.setHospitalName(c.getString(c.getColumnIndex("hospitalName")));
			ungetOrderBean.setMemo(c.getString(c.getColumnIndex("memo")));
			orderList.add(ungetOrderBean);
		}
		// The cursor is closed before its database, and the built list stays usable after both are
		// closed.
		c.close();
		sqLiteDatabase.close();
		return orderList;
	}
}
