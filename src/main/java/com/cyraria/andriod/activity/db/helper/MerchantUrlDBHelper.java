/*
 * Maps URLs to local file names in a two-column SQLite table named by the constructor's name
 * argument. sava records a pair, and loadAlurl and timeUrl look up the file stored for a URL.
 * uploadUrl and uploadUrlfile count the rows holding a given URL or file name. The lookups log
 * errors and fall back to an empty string or 0.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.util.SystemUtil;

/*****
 * 本地URL
 */
public class MerchantUrlDBHelper extends DBHelper {

	public MerchantUrlDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		setTbName(name);
		this.onCreate(this.db);
	}

	/**
	 * Left empty, so a version change keeps the existing table and its rows as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Table creation is skipped when no database object is available.
		if (null != db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + getTbName()
					+ " (url VARCHAR,urlfile VARCHAR)");
		}
	}

	
	/*****
	 * 添加URL
	 * 
	 * @param url
	 * @param urlfile
	 * @return
	 */
	public boolean sava(String url,String urlfile) {
		boolean falg = false;
		try {
			ContentValues cv = new ContentValues();
			cv.put("url",  SystemUtil.isStrNull(url));
			cv.put("urlfile",  SystemUtil.isStrNull(urlfile));
			// With no key, saving the same URL twice stores two rows. Exceptions are swallowed
			// without logging, so a failure shows only as a false result.
			this.db.insert(getTbName(), null, cv);
			falg = true;
		} catch (Exception e) {
		}
		return falg;
	}
	
	/******
	 * 查询URL
	 * 
	 * @param url
	 */
	public String loadAlurl(String url) {
		Cursor cursor = null;
		String str = "";
		try {
			cursor = this.db.rawQuery("select urlfile from " + getTbName()
					+ " where url = ?", new String[] { String.valueOf(url) });
			cursor.moveToFirst();
			// Each matching row overwrites str, so the file from the last row read is returned, or
			// "" when no row matches.
			while (!cursor.isAfterLast()) {
				str = SystemUtil.isStrNull(cursor.getString(0));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}finally{
			if(cursor !=null)
				cursor.close();
		}
		return str;
	}
	
	public Integer uploadUrl(String url) {
		Cursor cursor = null;
		Integer conunt = 0;
		try {
			cursor = this.db.rawQuery("select count(1) from " + getTbName()
					+ " where url = ?", new String[] { String.valueOf(url) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// count(1) returns a single row, whose text is parsed with Integer.parseInt. The
				// count stays 0 when the query fails.
				conunt = Integer.parseInt(cursor.getString(0));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}finally{
			if(cursor!=null)
				cursor.close();
		}
		return conunt;
	}
	
	public String timeUrl(String url) {
		Cursor cursor = null;
		String str = "";
		try {
			cursor = this.db.rawQuery("select urlfile from " + getTbName()
					+ " where url = ?", new String[] { String.valueOf(url) });
			cursor.moveToFirst();
			// Runs the same query as loadAlurl and returns the same result.
			while (!cursor.isAfterLast()) {
				str = SystemUtil.isStrNull(cursor.getString(0));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}finally{
			if(cursor !=null)
				cursor.close();
		}
		return str;
	}
	
	
	public Integer uploadUrlfile(String urlfile) {
		Cursor cursor = null;
		Integer conunt = 0;
		try {
			// Counts rows by file name instead of URL; otherwise it works like uploadUrl,
			// returning 0 when there is no match or on error.
			cursor = this.db.rawQuery("select count(1) from " + getTbName()
					+ " where urlfile = ?", new String[] { String.valueOf(urlfile) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				conunt = Integer.parseInt(cursor.getString(0));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}finally{
			if(cursor !=null)
				cursor.close();
		}
		return conunt;
	}

}
