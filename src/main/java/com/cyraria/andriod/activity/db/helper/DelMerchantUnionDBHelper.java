/*
 * Keeps merchant-union requests, each a uvid, vid and mcid triple, in a table named by the
 * constructor's name argument. The table lives on the shared database and is created right after
 * the base constructor returns.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.util.SystemUtil;

public class DelMerchantUnionDBHelper extends DBHelper {
	public DelMerchantUnionDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		setTbName(name);
		
		// This runs only after setTbName, so CREATE uses the given name rather than the "temp"
		// fallback.
		onCreate(db);
	}
	/**
	 * 保存合并商户请求信息
	 * @param uvid
	 * @param vid
	 * @param mcid
	 * @return
	 */
	public boolean sava(String uvid,String vid,String mcid) {
		boolean result = false;
		try {
			ContentValues initialValues = new ContentValues();
			
			initialValues.put("uvid", SystemUtil.isStrNull(uvid));
			initialValues.put("vid", SystemUtil.isStrNull(vid));
			initialValues.put("mcid", SystemUtil.isStrNull(mcid));
			db.insert(this.getTbName(),null, initialValues);
			// True means insert ran without an exception; any exception is swallowed and gives
			// false.
			result = true;
		} catch (Exception ex) {
			
		}
		return result;
	}
	/**
	 * 判断商家是否请求合并
	 * @param mcid
	 * @param uvid
	 * @return
	 */
	public Integer countcid(String mcid ,String uvid) {
		Integer count=0;
		Cursor cur = null;
		try {
			// A null argument becomes the text "null" through String.valueOf, so it matches only
			// rows that store that text; count(1) yields one row, so the loop reads it once.
			cur = db.rawQuery("select count(1) from "+getTbName()+" where mcid = ? and uvid= ?",
					new String[]{String.valueOf(mcid), String.valueOf(uvid)});
			for (cur.moveToFirst();!cur.isAfterLast();cur.moveToNext()) {
				  count = Integer.parseInt(cur.getString(0));
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if(cur!=null){
				cur.close();
				cur = null;
			}
		}
		return count;
	}
	/**
	 * 加载所有已请求的合并商户
	 * @param phone
	 * @return
	 */
	public Integer loadAllucid(String phone) {
		Integer count=0;
		Cursor cur = null;
		try {
			cur = db.rawQuery("select cuid from "+getTbName()+" where phone = ?", new String[]{String.valueOf(phone)});
			// Each row overwrites count, so the result is the last row's cuid parsed as an int, or
			// 0 when there are no rows or an error occurs.
			for (cur.moveToFirst();!cur.isAfterLast();cur.moveToNext()) {
				  count = Integer.parseInt(cur.getString(0));
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if(cur!=null){
				cur.close();
				cur = null;
			}
		}
		return count;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		if(db != null){
	    	db.execSQL("CREATE TABLE IF NOT EXISTS "+getTbName()+" (uvid VARCHAR,vid VARCHAR,mcid VARCHAR)");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
