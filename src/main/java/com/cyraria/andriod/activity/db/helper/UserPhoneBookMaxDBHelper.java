/*
 * Keeps one max value per uid in a table named by the constructor's name argument. sava replaces a
 * uid's row by deleting before inserting, update changes it in place, and uploadId reads it back
 * as an Integer, giving 0 when no row exists or parsing fails.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.util.SystemUtil;

/**
 * 用户通讯录内容最大id数据库
 * 
 */
public class UserPhoneBookMaxDBHelper extends DBHelper {
	public UserPhoneBookMaxDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.setTbName(name);
		onCreate(db);
	}

	public boolean sava(String uid, String max) {
		// Deleting first keeps a single row per uid when values are stored only through sava; a
		// failed delete is logged and the insert still runs.
		delete(uid);
		boolean b = false;
		try {
			ContentValues v = new ContentValues();
			v.put("uid", SystemUtil.isStrNull(uid));
			v.put("max", SystemUtil.isStrNull(max));
			db.insert(getTbName(), null, v);
			b = true;
		} catch (Exception e) {
		}
		return b;
	}

	public boolean delete(String uid) {
		try {
			String sql = "delete  from " + getTbName() + " where uid = ?";
			// String.valueOf turns a null uid into the text "null", so a null uid matches only a
			// row stored under that text.
			db.execSQL(sql, new Object[] { String.valueOf(uid) });
			return true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		}

		return false;
	}
	
	public boolean update(String uid,String max){
		boolean b = false;
		try {
			String sql = "update " + getTbName() + " set max=? where uid = ?" ;
			db.execSQL(sql, new Object[] { SystemUtil.isStrNull(max), SystemUtil.isStrNull(uid) });
			b = true;
		} catch (Exception e) {
		}
		return b ;
	}

	public Integer uploadId(String uid) {
		Cursor result = null;
		Integer max = 0;
		try {
			result = db.rawQuery("select max from " + getTbName()
					+ " where uid = ?", new String[] { String.valueOf(uid) });
			result.moveToFirst();
			while (!result.isAfterLast()) {
				// Last row wins; a null or non-numeric max throws and the catch returns the value
				// parsed so far.
				max = Integer.parseInt(result.getString(0));
				result.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (result != null) {
				result.close();
			}
		}
		return max;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (db != null) {

			db.execSQL("CREATE TABLE IF NOT EXISTS " + getTbName()
					+ " (uid VARCHAR,max VARCHAR)");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
