/*
 * Reads and changes doorbell rows through one database handle opened in the constructor.
 * selectList reads the table into Doorbell objects and closes its cursor, and lookups and updates
 * are keyed by uid.
 */
package com.belnevel.smartbell.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Every query reads the whole table; the cursor that select returns is the caller's to close.
 */
public class DBManager {
	SQLiteDatabase db;
	DBHelper dbHelper;
	public  DBManager(Context context){
		dbHelper = new DBHelper(context);
		db = dbHelper.getReadableDatabase();
	}
	public void insert(String uid,String name,String password){
		String sql_insert = " insert into doorbell values (null,?,?,?); ";
		// The null fills the autoincrement _id. A uid already in the table makes execSQL throw
		// because of the UNIQUE column.
		db.execSQL(sql_insert, new String[] {uid,name,password });
	};
	public Cursor select(){
		String sql = " SELECT * FROM doorbell ";
		Cursor cursor = db.rawQuery(sql, null);
		return cursor;
	};
	/**
	 * Reads from the cursor's current position to its end and leaves the cursor open, so the
	 * caller must close it.
	 */
	public  List<Doorbell> cursorToList(Cursor c){
		List<Doorbell> list = new ArrayList<Doorbell>();
		while (c.moveToNext()) {
			
			// Get the values
			String uid = c.getString( c.getColumnIndex("uid"));
			String name = c.getString( c.getColumnIndex("name"));
			String password = c.getString( c.getColumnIndex("password"));
			list.add(new Doorbell(uid, name, password));
		}
		return  list;
	};
	/**
	 * Removes every row, the seeded one included. AUTOINCREMENT keeps new _id values above any
	 * used before.
	 */
	public void clearAll(){
		String sql = " delete from  doorbell   ";
		db.execSQL(sql);
	};
	public List<Doorbell> selectList(){
		Cursor cursor = select();
		List<Doorbell> list = cursorToList(cursor);
		cursor.close();
		return  list;
	};
	/**
	 * Scans the whole table in memory and returns the first row whose uid equals the argument, or
	 * null when there is none.
	 */
	public Doorbell selectDoorbellByuid(String uid ){
		Doorbell doorbell = null;
		List<Doorbell> list = selectList();
		for (int i = 0; i < list.size(); i++) {
			 if (list.get(i).uid.equals(uid)) {
				doorbell = list.get(i);
				 return doorbell;
			 }
		}
		return  doorbell;
	};
	/**
	 * Sets the password on the row with that uid; an unknown uid changes nothing and raises no
	 * error.
	 */
	public void xiugaimima(String uid,String putstr){
		String sql = " UPDATE doorbell SET password = ? where uid = ? ";
		db.execSQL(sql,new String[]{putstr, uid});
		
	};
	/**
	 * Sets the name on the row with that uid; as with the password update, no match means no
	 * change.
	 */
	public void xiugainame(String uid,String putstr){
		String sql = " UPDATE doorbell SET name = ? where uid = ? ";
		db.execSQL(sql,new String[]{putstr, uid});
		
	};
	/**
	 * Deletes only the row with that uid, and does nothing when none matches.
	 */
	public void delete(String uid){
		String sql = " delete from  doorbell where uid = ? ";
		db.execSQL(sql,new String[]{uid});
		
	};

}
