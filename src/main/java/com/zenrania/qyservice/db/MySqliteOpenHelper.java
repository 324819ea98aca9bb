/*
 * Defines the single local SQLite database, user_db, at schema version 1, and the names of its
 * five tables. The DAO classes refer to the tables through these constants. onCreate runs when the
 * database file is first created and builds all five tables. Both hospital tables use an integer
 * id as key, and the three order tables use sn text as key.
 */
package com.zenrania.qyservice.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySqliteOpenHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "user_db";
    public static final String T_HOSPITAL = "t_hospital";
    public static final String T_HOSLOCAL="t_hoslocal";
    public static final String T_UNGET_ORDER = "t_ungetorder";
    public static final String T_STARTTIME = "t_starttime";
    public static final String T_ORDER_STATE ="t_orderstate";
    public MySqliteOpenHelper( Context context){
        // Raising this version number makes SQLiteOpenHelper call onUpgrade the next time the
        // database is opened.
        super(context,DB_NAME, null, 1);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // An "integer primary key" column stands for SQLite's rowid, so a row inserted without an
        // id is given one automatically.
        String CREATE_TABLE_HOS = "create table "+T_HOSPITAL+ "(" +
                "id integer primary key," +
                "name varchar(50) not null," +
                "address varchar(200)," +
                "phone varchar(20)"+")";
        String CREATE_HOSLOCAL = "create table "+T_HOSLOCAL + "(" +
                "id integer primary key," +
                "name varchar(50) not null," +
                "flag varchar(20)"+")";
        // With sn as the primary key, each order can be stored only once; a second insert with the
        // same sn is rejected.
        String CREATE_TABLE_ORDER_UNGET = "create table "+ T_UNGET_ORDER +"(" +
                "sn varchar(30) primary key,"+
                "status varchar(30),"+
                "patient varchar(30),"+
                "price varchar(30),"+
                "ower varchar(20),"+
                "patientId varchar(30),"+
                "owerName varchar(30),"+
                "patientPhone varchar(20),"+
                "owerId varchar(20),"+
                "appointTime varchar(30),"+
                "patientGender varchar(20),"+
                "hospitalName varchar(80),"+
                "memo varchar(300)"+")";
        // Holds one confirmTime per order sn, kept as text.
        String CREATE_TABLE_STARTTIME = "create table " + T_STARTTIME + "(" +
                "sn varchar(30) primary key," +
                "confirmTime varchar(30)" + ")";
        // Holds one state per order sn, kept as text.
        String CREATE_TABLE_ORDERSTATE = "create table " + T_ORDER_STATE +"(" +
                "sn varchar(30) primary key," +
                "state varchar(20)" + ")";
        // SQLiteOpenHelper runs onCreate inside a transaction, so if any statement fails, none of
        // the tables are kept.
        db.execSQL(CREATE_TABLE_HOS);
        db.execSQL(CREATE_HOSLOCAL);
        db.execSQL(CREATE_TABLE_ORDER_UNGET);
        db.execSQL(CREATE_TABLE_STARTTIME);
        db.execSQL(CREATE_TABLE_ORDERSTATE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
