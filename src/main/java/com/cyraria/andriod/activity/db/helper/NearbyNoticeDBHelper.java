/*
 * Keeps nearby notices in a SQLite table. save flattens a Notice into seven text columns, and
 * loadAll returns every stored row as a map keyed by the same column names. The read indexes
 * follow the column order declared in onCreate.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.Notice;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class NearbyNoticeDBHelper extends DBHelper {

	public NearbyNoticeDBHelper(Context context, String tbName,
			final SQLiteDatabase.CursorFactory factory, int version) {
		super(context, tbName, factory, version);
		this.setTbName(tbName);
		onCreate(db);
	}

	/**
	 * 保存数据
	 * 
	 * @param nearbyNotice
	 */
	public boolean save(Notice nearbyNotice) {
		boolean result = true;
		try {
			String source = SystemUtil.isStrNull(nearbyNotice.getSource());
			ContentValues cv = new ContentValues();
			// The avatar column receives the user name. The address column joins the name and
			// source as "name@source", and isStrNull is applied to the source only for this joined
			// value.
			cv.put("user_nearbynotice_avatar", nearbyNotice.getUsername());
			cv.put("user_nearbynotice_notice", nearbyNotice.getContent());
			cv.put("user_nearbynotice_address", nearbyNotice.getUsername()+"@"+source);
			// The created time is stored as text from SystemUtil.dateToDateTime, so it is read
			// back as a string, not a date.
			cv.put("user_nearbynotice_create",
					SystemUtil.dateToDateTime(nearbyNotice.getCreated(), context));
			cv.put("latitude", nearbyNotice.getLatitude());
			cv.put("longitude", nearbyNotice.getLongitude());
			cv.put("addressname", nearbyNotice.getSource());
			db.insert(getTbName(), null, cv);
		} catch (Exception e) {
			// Failures are not logged; the caller sees only false.
			result = false;
		}
		return result;
	}

	/**
	 * 获取数据
	 * 
	 * @param nearbyNoticeMapList
	 */
	public void loadAll(
			ArrayList<WeakHashMap<String, Object>> nearbyNoticeMapList) {
		Cursor cursor = null;
		try {
			// No filter or ordering is applied; every row in the table is appended to the caller's
			// list.
			cursor = db.rawQuery("select * from " + getTbName(), null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				WeakHashMap<String, Object> nearbyNoticeMap = new WeakHashMap<String, Object>();
				nearbyNoticeMap
						.put("user_nearbynotice_avatar", cursor.getString(0));
				nearbyNoticeMap.put("user_nearbynotice_notice",
						cursor.getString(1));
				nearbyNoticeMap.put("user_nearbynotice_address",
						cursor.getString(2));
				nearbyNoticeMap.put("user_nearbynotice_create",
						cursor.getString(3));

				nearbyNoticeMap.put("latitude",
						cursor.getString(4));
				nearbyNoticeMap.put("longitude",
						cursor.getString(5));
				nearbyNoticeMap.put("addressname",
						cursor.getString(6));
				
				nearbyNoticeMapList.add(nearbyNoticeMap);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log("NearbyNoticeDBHelper.loadAll", e.getMessage(), "e");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			this.closeDB();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建表
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ getTbName()
				+ " (user_nearbynotice_avatar VARCHAR,user_nearbynotice_notice VARCHAR,"
				+ "user_nearbynotice_address VARCHAR, user_nearbynotice_create VARCHAR, latitude VARCHAR, longitude VARCHAR, addressname VARCHAR )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
