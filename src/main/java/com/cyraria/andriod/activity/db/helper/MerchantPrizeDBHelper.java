/*
 * Keeps merchant prize records in a SQLite table of five text columns, named by the same string
 * the constructor passes to the superclass. The constructor creates the table at once. After that,
 * save adds one row per call, loadAll copies every row into caller-supplied maps, getIndex counts
 * rows for one user, merchant and win time, and deleteByUid removes a user's rows. Every method
 * catches and logs its own exceptions instead of throwing them.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.UserPrize;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class MerchantPrizeDBHelper extends DBHelper {

	public MerchantPrizeDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		// The table name must be set before onCreate runs, because the CREATE statement reads it
		// through getTbName. IF NOT EXISTS makes this call harmless when the table already exists.
		setTbName(name);
		onCreate(this.db);
	}

	/**
	 * 保存商家业务赠品的逻辑
	 * 
	 * @param uid
	 * @param userPrize
	 * @param wintime
	 * @param mcid
	 * @return
	 */
	public boolean save(String uid, UserPrize userPrize, String wintime,
			String mcid) {
		boolean flag = false;
		try {
			ContentValues cv = new ContentValues();
			cv.put("upid", userPrize.getUpid());
			cv.put("pid", userPrize.getPid());
			cv.put("uid", uid);
			cv.put("wintime", wintime);
			cv.put("mcid", mcid);
			// The table has no key, so saving the same prize twice stores two rows. A true result
			// means only that no exception was raised.
			this.db.insert(getTbName(), null, cv);
			flag = true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		return flag;
	}

	/**
	 * 加载所有商家业务的赠品
	 * 
	 * @param merchantPrizeMapList
	 */
	public void loadAll(
			ArrayList<WeakHashMap<String, Object>> merchantPrizeMapList) {
		Cursor cursor = null;
		try {
			cursor = this.db.rawQuery("select * from " + getTbName(), null);
			// Indexes 0 to 4 follow the column order of the CREATE statement. Rows are appended to
			// whatever the list already holds, and an empty table leaves the list unchanged.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
				map.put("upid", cursor.getString(0));
				map.put("pid", cursor.getString(1));
				map.put("uid", cursor.getString(2));
				map.put("wintime", cursor.getString(3));
				map.put("mcid", cursor.getString(4));
				merchantPrizeMapList.add(map);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}finally{
			if (cursor != null)
				cursor.close();
		}
	}

	public void deleteByUid(String uid) {
		try {
			this.db.execSQL("delete from " + getTbName() + " where uid=?",
					new Object[] { uid });
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	public int getIndex(String uid, String wintime, String mcid) {
		Cursor cursor = null;
		int count = 0;
		try {
			// count(1) yields exactly one row, so the loop reads it once, and count stays 0 if the
			// query fails. String.valueOf turns a null argument into the text "null", which
			// matches only rows storing that text.
			cursor = this.db.rawQuery("select count(1) from " + getTbName()
					+ " where uid = ? and mcid = ? and wintime = ?",
					new String[] { String.valueOf(uid), String.valueOf(mcid),
							String.valueOf(wintime) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				count = cursor.getInt(0);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log("FoodMenuDBHelper.save", e.getMessage(), "e");
		}finally{
			if(cursor !=null)
				cursor.close();
		}
		return count;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ getTbName()
				+ " (upid VARCHAR,pid VARCHAR,uid VARCHAR,wintime VARCHAR,mcid VARCHAR )");

	}

}
