/*
 * Caches food merchant entries in a SQLite table that the constructor creates, holding names, ids,
 * delivery fees, prices, times, contact number, category and status. save appends one
 * MerchantFoodMenu as a row with no duplicate check. loadAll returns every row as a map keyed by
 * column name, and deleteByCid empties the table. Every column is declared VARCHAR, which gives
 * text affinity, so numbers are stored as text.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.MerchantFoodMenu;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class FoodMerchantDBHelper extends DBHelper {
	public FoodMerchantDBHelper(Context context, String name, SQLiteDatabase.CursorFactory cf,int version) {
		super(context, name, cf, version);
		this.setTbName(name);
		onCreate(db);
	}
	/**
	 * Any failure while building or inserting the row is swallowed, so a false result is the only
	 * sign of it.
	 */
	public boolean save(MerchantFoodMenu merchantFoodMenu){
		boolean flag = false;
		try{
			ContentValues cv = new ContentValues();
			cv.put("name", merchantFoodMenu.getName());
			cv.put("dmid", merchantFoodMenu.getDmid());
			cv.put("mcid", merchantFoodMenu.getMcid());
			cv.put("dcid", merchantFoodMenu.getDcid());
			cv.put("deliverFee", merchantFoodMenu.getDeliverFee());
			cv.put("startPrice", merchantFoodMenu.getStartPrice());
			cv.put("deliverFreePrice",merchantFoodMenu.getDeliverFreePrice());
			cv.put("activity", merchantFoodMenu.getActivity());
			cv.put("deliverTime", merchantFoodMenu.getDeliverTime());
			cv.put("smsPhone", merchantFoodMenu.getSmsPhone());
			cv.put("menuCategory", merchantFoodMenu.getMenuCategory());
			cv.put("preOrderTime", merchantFoodMenu.getPreOrderTime());
			cv.put("status", merchantFoodMenu.getStatus());
			cv.put("img",merchantFoodMenu.getImagesrc());
			db.insert(getTbName(), null, cv);
			flag = true;
		}catch(Exception e){
		}
		return flag; 
	}
	/**
	 * Rows are appended without clearing listMap. The position indexes follow the column order in
	 * onCreate, from name at 0 to img at 13.
	 */
	public void loadAll(ArrayList<WeakHashMap<String, Object>> listMap) {
		WeakHashMap<String, Object> map = null;
		Cursor cursor = null;
		try {
			String sql = "select * from " + this.getTbName();
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				map = new WeakHashMap<String, Object>();
				map.put("name",cursor.getString(0));
				map.put("dmid", cursor.getString(1));
				map.put("mcid", cursor.getString(2));
				map.put("dcid", cursor.getString(3));
				map.put("deliverFee", cursor.getString(4));
				map.put("startPrice", cursor.getString(5));
				map.put("deliverFreePrice", cursor.getString(6));
				map.put("activity", cursor.getString(7));
				// deliverTime is the only value read with getInt, so its map value is an Integer
				// while the others are Strings.
				map.put("deliverTime", cursor.getInt(8));
				map.put("smsPhone", cursor.getString(9));
				map.put("menuCategory", cursor.getString(10));
				map.put("preOrderTime",cursor.getString(11));
				map.put("status",cursor.getString(12));
				map.put("img",cursor.getString(13));
				listMap.add(map);
				cursor.moveToNext();
			}
		} catch (Exception ex) {
			SystemUtil.Log("FoodMerchantDBHelper.loadAll", ex.getMessage(), "e");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS "+this.getTbName() +
				" (name VARCHAR,dmid VARCHAR,mcid VARCHAR, dcid VARCHAR," +
				"deliverFee VARCHAR,startPrice VARCHAR,deliverFreePrice VARCHAR,activity VARCHAR," +
				"deliverTime VARCHAR,smsPhone VARCHAR, menuCategory VARCHAR, preOrderTime VARCHAR," +
				" status VARCHAR, img VARCHAR )";
		db.execSQL(sql);
	}
	/**
	 * Deletes every row of the table, since no argument narrows the delete.
	 */
	public void deleteByCid() {
		String sql = "delete from "+this.getTbName();
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
