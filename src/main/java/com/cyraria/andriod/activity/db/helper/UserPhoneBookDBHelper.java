/*
 * Keeps uid, phone and cuid rows in a table named by the constructor's name argument, and reads
 * cuid back either by uid and phone or by phone alone. The constructor builds the table straight
 * away, and each lookup returns the cuid of the last matching row, or 0.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.util.SystemUtil;

/**
 * 用户通讯录数据库
 * 
 */
public class UserPhoneBookDBHelper extends DBHelper {
	public UserPhoneBookDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.setTbName(name);

		// Runs with the inherited db right away; IF NOT EXISTS makes a repeat call harmless.
		onCreate(db);
	}

	public boolean sava(String uid, String phone, String cuid) {
		boolean b = false;
		try {
			ContentValues v = new ContentValues();
			v.put("uid", SystemUtil.isStrNull(uid));
			v.put("phone", SystemUtil.isStrNull(phone));
			v.put("cuid", SystemUtil.isStrNull(cuid));
			db.insert(getTbName(), null, v);
			b = true;
		} catch (Exception e) {
		}
		return b;
	}

	public Integer countcid(String uid, String phone) {
		Cursor result = null;
		Integer cuid = 0;
		try {
			result = db.rawQuery("select cuid from " + getTbName()
					+ " where uid = ? and phone= ?", new String[] {
					String.valueOf(uid), String.valueOf(phone) });
			result.moveToFirst();
			// Each row overwrites cuid, so the last match wins; with no rows the loop is skipped
			// and 0 is returned.
			while (!result.isAfterLast()) {
				String aa = result.getString(0);
				cuid = SystemUtil.isIntNull(aa);
				result.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (result != null) {
				result.close();
			}
		}
		return cuid;
	}

	public Integer loadAllucid(String phone) {
		Cursor result = null;
		Integer cuid = 0;
		try {
			result = db.rawQuery("select cuid from " + getTbName()
					+ " where phone = ?", new String[] { String.valueOf(phone) });
			result.moveToFirst();
			while (!result.isAfterLast()) {
				// A null or non-numeric cuid throws here; the catch then returns whatever was
				// parsed from earlier rows, e.g. rows "3","x" give 3.
				cuid = Integer.parseInt(result.getString(0));

				result.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (result != null) {
				result.close();
			}

		}
		return cuid;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (db != null) {

			db.execSQL("CREATE TABLE IF NOT EXISTS " + getTbName()
					+ " (uid VARCHAR,phone VARCHAR,cuid VARCHAR)");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
