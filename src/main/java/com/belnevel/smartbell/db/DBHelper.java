/*
 * Creates the doorbell SQLite table, with one row per uid holding a name and password, and seeds
 * it with one entry the first time the database file is made.
 */
package com.belnevel.smartbell.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	public DBHelper(Context context) {
		// Opens doorbell1.db at schema version 1; onUpgrade runs only when that number is raised.
		super(context,"doorbell1.db",null, 1);
	}

	/**
	 * Because uid is UNIQUE, a second insert with an existing uid fails with a constraint error.
	 */
	String sql_doorbell = "create table  if not exists  doorbell("
			+ " _id INTEGER PRIMARY KEY AUTOINCREMENT,  "
			+ "  uid varchar(100) UNIQUE, "
			+ " name varchar(100),"
			+ " password  VARCHAR(100) ); ";
	String sql_insert = " insert into doorbell values (null,?,?,?); ";

	@Override
	public void onCreate(SQLiteDatabase db) {
		System.out.println("onCreate(SQLiteDatabase db)");
		// onCreate runs only when the database file does not yet exist, so the seed row is added
		// once.
		db.execSQL(sql_doorbell);
		// seed a default doorbell entry
		db.execSQL(sql_insert, new String[] {"123456789","135316145454","24" });
	
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
