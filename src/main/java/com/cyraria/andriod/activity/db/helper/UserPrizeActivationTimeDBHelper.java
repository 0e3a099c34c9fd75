/*
 * Records an activation time and an activation value for each username and upid pair, and reads
 * either one back as a string. save removes the pair's existing rows before inserting, so a pair
 * normally has one row. The two load methods run the same query and pick a column by position.
 * They return "" when nothing matches and call closeDB when done.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.util.SystemUtil;

/**
 * 用户是否激活
 * 
 */
public class UserPrizeActivationTimeDBHelper extends DBHelper {
	public UserPrizeActivationTimeDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.setTbName(name);
		onCreate(db);
	}

	public boolean save(String username, String upid, String activationtiem,
			String activation) {
		boolean b = false;
		// Deletion happens outside the try, but deleteByupid logs its own errors, so a failed
		// delete never stops the insert.
		deleteByupid(username, upid);
		try {
			ContentValues v = new ContentValues();
			v.put("username", username);
			v.put("upid", upid);
			v.put("activationtime", activationtiem);
			v.put("activation", activation);

			db.insert(getTbName(), null, v);
			b = true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		return b;
	}

	public String loaActivation(String username, String upid) {
		Cursor result = null;
		String activation = "";
		try {
			result = db.rawQuery("select *" + " from " + getTbName()
					+ " where username = ? " + " and upid = ?", new String[] {
					String.valueOf(username), String.valueOf(upid) });
			result.moveToFirst();
			while (!result.isAfterLast()) {
				// Index 3 is activation in the column order set by onCreate; reordering those
				// columns would break this read and the one in loaActivationtiem, which uses index
				// 2.
				activation = SystemUtil.isStrNull(result.getString(3));
				result.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (result != null) {
				result.close();
			}
			// Runs in finally, so closeDB is called even when the query throws.
			this.closeDB();
		}
		return activation;
	}

	public String loaActivationtiem(String username, String upid) {
		Cursor result = null;
		String activationtime = "";
		try {
			result = db.rawQuery("select *" + " from " + getTbName()
					+ " where username = ? " + " and upid = ?", new String[] {
					String.valueOf(username), String.valueOf(upid) });
			result.moveToFirst();
			while (!result.isAfterLast()) {
				activationtime = SystemUtil.isStrNull(result.getString(2));
				result.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (result != null) {
				result.close();
			}
			this.closeDB();
		}
		return activationtime;
	}

	public void deleteByupid(String username, String upid) {
		try {
			db.execSQL("delete from " + getTbName()
					+ " where upid = ? and username = ?", new Object[] {
					String.valueOf(upid), String.valueOf(username) });
		} catch (Exception e) {
			SystemUtil.Log(e);
		}

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		super.onCreate(db);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + getTbName()
				+ " (username VARCHAR,upid VARCHAR,"
				+ "activationtime VARCHAR,activation VARCHAR)");
	}
}
