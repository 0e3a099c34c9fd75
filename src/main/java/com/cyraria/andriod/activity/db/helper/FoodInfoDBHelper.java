/*
 * Keeps a contact record for each username in a SQLite table that the constructor creates, with
 * address, time, info and telephone held as text. save inserts a row and update rewrites the four
 * fields of rows with that username. loadByName reports whether a row exists, so a caller can
 * choose between save and update. loadByUserInfo reads the values back as a map of strings. Each
 * value written passes through isStrNull first.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.util.SystemUtil;

import java.util.WeakHashMap;

public class FoodInfoDBHelper extends DBHelper {

	public FoodInfoDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		this.setTbName(name);
		onCreate(db);
	}
	
	
		/**
		 * If several rows share the username, each pass replaces map, so the last row read is
		 * returned; with no rows the empty map created here is returned.
		 */
		public WeakHashMap<String, String> loadByUserInfo(String username){
		Cursor cursor = null;
		WeakHashMap<String, String> map = new WeakHashMap<String , String>();
		try {
			final String sql = "select * from " + getTbName() + " where username = ?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(username) });
			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {
				map = new WeakHashMap<String , String>();
				map.put("username", cursor.getString(0));
				map.put("address", cursor.getString(1));
				map.put("time", cursor.getString(2));
				map.put("info", cursor.getString(3));
				map.put("telephone", cursor.getString(4));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return map;
	}
	
	public boolean save(WeakHashMap<String, String> foodInfoMap, String username) {
		// A null map skips the try block and returns false.
		if(foodInfoMap != null)
		try{
			ContentValues values = new ContentValues();
			// A null username or map value makes isStrNull throw, which is logged and returns
			// false before anything is inserted.
			values.put("username", isStrNull(username));
			values.put("address", isStrNull(foodInfoMap.get("address")));
			values.put("time", isStrNull(foodInfoMap.get("time")));
			values.put("info", isStrNull(foodInfoMap.get("info")));
			values.put("telephone",isStrNull(foodInfoMap.get("telephone")));
			db.insert(getTbName(), null, values);
			return true;
		} catch(Exception ex) {
			SystemUtil.Log(ex);
			return false;
		}
		return false;
	}
	
	public boolean update(WeakHashMap<String, String> foodInfoMap,String username){
		if(foodInfoMap != null)
		try{
			ContentValues values = new ContentValues();
			values.put("address", isStrNull(foodInfoMap.get("address")));
			values.put("time", isStrNull(foodInfoMap.get("time")));
			values.put("info", isStrNull(foodInfoMap.get("info")));
			values.put("telephone",isStrNull(foodInfoMap.get("telephone")));

			String[] args = {username};
 			// Rows are matched by username only, and true is returned whether or not any row
 			// matched.
 			db.update(getTbName(), values, "username=?", args);
			return true;
		} catch(Exception ex) {
			SystemUtil.Log(ex);
			return false;
		}
		
		return false;
	}
	
	public static String isStrNull(Object val){
		// Returns an empty string when val equals the literal shown, otherwise val.toString(); val
		// must not be null.
		return "flase".equals(val)?"":(val.toString());
	}
	
	public boolean loadByName(String username) {
		Cursor cursor = null;
		boolean exist = false;
		try {
			final String sql = "select * from " + getTbName() + " where username = ?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(username) });
			cursor.moveToFirst();
			// Only the first row is checked, and its first column must equal the username exactly.
			if(!cursor.isAfterLast()&&username.equals(cursor.getString(0))) {
				exist = true;
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return exist;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		super.onCreate(db);
		final String sql = "CREATE TABLE IF NOT EXISTS "
				+ getTbName()
				+ " (username VARCHAR " 
				+ ", address VARCHAR "
				+ ", time VARCHAR "
				+ ", info VARCHAR "
				+ ", telephone VARCHAR "
				+ ")";
		db.execSQL(sql);
	}

}
