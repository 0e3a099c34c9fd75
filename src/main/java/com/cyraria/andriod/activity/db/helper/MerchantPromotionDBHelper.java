/*
 * Caches merchant promotions in a SQLite table keyed by mpid and named after the constructor's
 * name argument. save writes one promotion, passing most text fields through SystemUtil helpers
 * first. loadAll returns one merchant's promotions as maps, loadByimageSrc fetches a single
 * promotion by mpid, and delete clears one merchant's rows or the whole table. Only loadAll also
 * calls closeDB when it finishes.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.Promotion;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class MerchantPromotionDBHelper extends DBHelper {

	public MerchantPromotionDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		setTbName(name);
		// setTbName must come first because the CREATE statement reads the name through getTbName.
		// IF NOT EXISTS makes this call harmless when the table already exists.
		this.onCreate(this.db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ getTbName()
				+ " (mpid VARCHAR primary key,mcid VARCHAR,productName VARCHAR, description VARCHAR,imagesrc VARCHAR,"
				+ "starttime VARCHAR, endtime VARCHAR, scope VARCHAR, mname VARCHAR, location VARCHAR,relationmobile VARCHAR)");
	}

	/**
	 * 保存商家优惠信息的逻辑
	 * 
	 * @param promotion
	 * @return
	 */
	public boolean save(Promotion promotion) {
		boolean flag = false;
		try {
			ContentValues cv = new ContentValues();
			cv.put("mpid", promotion.getMpid());
			cv.put("mcid", promotion.getMcid());
			cv.put("productName", SystemUtil.isStrNull(promotion.getProductName()));
			cv.put("description",  SystemUtil.isStrNull(promotion.getDescription()));
			cv.put("imagesrc", SystemUtil.getImageSrc(promotion.getImagesrc()));
			cv.put("starttime",  SystemUtil.isStrNull(promotion.getStarttime()));
			cv.put("endtime",  SystemUtil.isStrNull(promotion.getEndtime()));
			cv.put("scope",  SystemUtil.isStrNull(promotion.getScope()));
			cv.put("mname",  SystemUtil.isStrNull(promotion.getMname()));
			cv.put("location", SystemUtil.isStrNull(promotion.getLocation()));
			cv.put("relationmobile", SystemUtil.isStrNull(promotion.getRelationmobile()));
			// The row id returned by insert is not read, so true means only that no exception
			// escaped. Because mpid is the primary key, a repeated mpid adds no second row.
			this.db.insert(getTbName(), null, cv);
			flag = true;
		} catch (Exception e) {
			SystemUtil.Log("HongKongDBHelper.save", e.getMessage(), "e");
		}
		return flag;
	}

	/**
	 * 加载所有的商家优惠信息
	 * 
	 * @param mapList
	 * @param mcid
	 */
	public void loadAll(ArrayList<WeakHashMap<String, Object>> mapList,
			String mcid) {
		Cursor cursor = null;
		try {
			cursor = this.db.rawQuery("select * from " + getTbName()
					+ " where mcid = ?", new String[] { String.valueOf(mcid) });
			cursor.moveToFirst();
			// Indexes 0 to 10 follow the column order of the CREATE statement. Maps are appended
			// to the caller's list without clearing it, and a merchant with no promotions adds
			// nothing.
			while (!cursor.isAfterLast()) {
				WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
				map.put("mpid", cursor.getString(0));
				map.put("mcid", cursor.getString(1));
				map.put("productName", cursor.getString(2));
				map.put("description", cursor.getString(3));
				map.put("imagesrc", cursor.getString(4));
				map.put("starttime", cursor.getString(5));
				map.put("endtime", cursor.getString(6));
				map.put("scope", cursor.getString(7));
				map.put("mname", cursor.getString(8));
				map.put("location", cursor.getString(9));
				map.put("relationmobile", cursor.getString(10));
				mapList.add(map);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log("MerchantPromotionDBHelper.loadAll", e.getMessage(),
					"e");
		} finally {
			if (cursor != null)
				cursor.close();
			// closeDB runs after every call, whether the query succeeded or failed. No other
			// method here calls it.
			this.closeDB();
		}
	}

	/**
	 * 根据mpid获取商家优惠信息的逻辑
	 * 
	 * @param mpid
	 * @return
	 */
	public WeakHashMap<String, Object> loadByimageSrc(String mpid) {
		// Starts as an empty map, so an unknown mpid, or a query that fails before any row is
		// read, returns an empty map rather than null.
		WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
		Cursor cursor = null;
		try {
			cursor = this.db.rawQuery("select * from " + getTbName()
					+ " where mpid = ?", new String[] { String.valueOf(mpid) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// A fresh map per row means only the last matching row is returned. With mpid as
				// the primary key, there is at most one match.
				map = new WeakHashMap<String, Object>();
				 map.put("mpid",cursor.getString(0));
				 map.put("mcid",cursor.getString(1));
				 map.put("productName",cursor.getString(2));
				 map.put("description",cursor.getString(3));
				 map.put("imagesrc",cursor.getString(4));
				 map.put("starttime",cursor.getString(5));
				 map.put("endtime",cursor.getString(6));
				 map.put("scope",cursor.getString(7));
				 map.put("mname",cursor.getString(8));
				 map.put("location",cursor.getString(9));
				 map.put("relationmobile",cursor.getString(10));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}finally{
			if(cursor!=null)
				cursor.close();
		}
		return map;
	}

	/**
	 * 删除商家优惠信息的逻辑，mcid为"0"时全部删除
	 * 
	 * @param mcid
	 */
	public void delete(String mcid) {
		// For example, delete("0") empties the table, while delete("12") removes only rows whose
		// mcid is "12". There is no try block here, so a failing statement reaches the caller,
		// unlike the other methods.
		if ("0".equals(mcid)) {
			this.db.execSQL("delete from " + getTbName());
		} else {
			this.db.execSQL("delete from " + getTbName() + " where mcid=?",
					new Object[] { String.valueOf(mcid) });
		}
	}

}
