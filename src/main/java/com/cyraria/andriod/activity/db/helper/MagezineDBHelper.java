/*
 * Stores magazine records in one SQLite table, keyed by mmid and grouped by category in mcid. The
 * table takes the name given to the constructor. The constructor creates the table if it is
 * missing. save adds a row only when its mmid is new, and loadAll turns one category's rows into
 * maps appended to the caller's list. countcid reads back the xml column. save and loadAll call
 * closeDB in their finally blocks, while countcid and the delete methods do not.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.MerchantMagazine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.WeakHashMap;

public class MagezineDBHelper extends DBHelper {
	
	/**
	 * The name passed to the superclass is also used as the table name, and onCreate is then
	 * called directly on db so the table is created at construction time.
	 */
	public MagezineDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		setTbName(name);
		this.onCreate(db);
	}

	public boolean save(MerchantMagazine merchantmagazine, String mcid) {
		boolean isSave = false;
		Cursor s = null;
			try {
				String sql = "select * from " + getTbName() + " where mmid = ?";
				 s = db.rawQuery(sql, new String[] { String.valueOf(merchantmagazine.getMmid()) });
				// An existing mmid ends the call with false, and the finally block still closes
				// the cursor and calls closeDB.
				if (s.getCount() > 0) {
					return isSave;
				}
				ContentValues values = new ContentValues();
				values.put("mmid", merchantmagazine.getMmid());//杂志ID
				values.put("mcid", mcid);//类型id
				values.put("img", getImageSrc(merchantmagazine.getImagesrc()));
				values.put("name", merchantmagazine.getName());
				// tiem stores the end date as display text built by getEndTime, not as a Date.
				values.put("tiem", getEndTime(merchantmagazine.getRecTime()));
				values.put("xml", getImageSrc(merchantmagazine.getContentsrc()));

				db.insert(getTbName(), null, values);
				isSave = true;
			} catch (Exception e) {
				SystemUtil.Log(e);
			} finally {
				if (s != null)
					s.close();
				closeDB();
			}
		return isSave;
	}
	public void loadAll(ArrayList<WeakHashMap<String, Object>> merchantMagezMapList, String cid) {
		Cursor magerzine = null;
		try {
			
			if (!"".equals(cid)) {
				magerzine = db.rawQuery("select * from " + getTbName() + " where mcid = ?", new String[] { String.valueOf(cid) });
			}
			
			magerzine.moveToFirst();
			
			while (!magerzine.isAfterLast()) {
				WeakHashMap<String, Object> merchantMagezMap = new WeakHashMap<String, Object>();
				// The indexes follow the column order in onCreate: 0 mmid, 2 img, 3 name, 4 tiem, 5 xml.
				merchantMagezMap.put("mmid", magerzine.getString(0));
				merchantMagezMap.put("img", magerzine.getString(2));
				merchantMagezMap.put("name", magerzine.getString(3));
				merchantMagezMap.put("tiem", magerzine.getString(4));
				merchantMagezMap.put("xml", magerzine.getString(5));

				// Each map is appended to the caller's list; the mcid column is not copied into
				// it.
				merchantMagezMapList.add(merchantMagezMap);
				magerzine.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (magerzine != null)
				magerzine.close();
			closeDB();
		}

	}
	
	public String countcid(int key) {
		Cursor s = null;
		String cid = "";
		try {
			// Key 0 reads every row, and any other key selects the row whose mmid is that number.
			// The loop overwrites cid on each row, so the xml of the last row read is returned, or
			// "" when there is none.
			if (key == 0) {
				s = db.rawQuery("select xml from " + getTbName(), null);
			} else {
				s = db.rawQuery("select xml from " + getTbName() + " where mmid = '" + key + "'", null);
			}
			s.moveToFirst();
			while (!s.isAfterLast()) {
				cid = s.getString(0);
				s.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (s != null)
				s.close();
		}
		return cid;
	}
	public void refresh(String cid){
		// Deletes the row whose mmid equals the argument, despite the parameter name.
		db.execSQL("delete from " + getTbName() + " where mmid = ?", new Object[] { String.valueOf(cid) });
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order here is what loadAll's fixed cursor indexes rely on, and mmid as primary
		// key allows one row per magazine.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + getTbName()
				+ " (mmid VARCHAR primary key,mcid VARCHAR,img VARCHAR,name VARCHAR,tiem VARCHAR,xml VARCHAR)");
	}

	/**
	 * No migration is done, so a version change leaves the table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Removes every magazine stored under one category.
	 */
	public void deleteByMcid(String mcid) {
		db.execSQL("delete from " + getTbName() + " where mcid = ?", new Object[] { String.valueOf(mcid) });
	}

	/**
	 * Empties the table but keeps it.
	 */
	public void deleteTab() {
		db.execSQL("delete from " + getTbName());
	}

	private String getEndTime(Date date) {
		String time = "";
		// A non-null date is formatted as a four-digit year, month and day, each followed by its
		// Chinese unit character. A null date goes to SystemUtil.getDateStringStr, and if that
		// yields null or empty text, the result is the usage-time label, a colon and the
		// no-end-time string.
		if (date != null && !"".equals(date)) {
			try {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
				time = formatter.format(date);
			} catch (Exception e) {
				SystemUtil.Log(e);
			}
		} else {
			time = SystemUtil.getDateStringStr(date);
			if (time == null || "".equals(time)) {
				time = context.getString(R.string.usage_time_label) + ":" + context.getString(R.string.hk_no_end_time);
			}
		}
		return time;
	}
}
