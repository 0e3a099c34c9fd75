/*
 * Caches a merchant's menu items in a SQLite table, one row per mdid, holding its mcid,
 * description, start and end times, image and product name. save adds an item unless a row with
 * that mdid already exists, and refresh deletes all items of one mcid. loadAll reads rows back as
 * display maps, and loadMerchantMenuByMdid reads one row back as a MerchantMenu. loadAll merges
 * the stored start and end times into one display string through getMenutime, which reads a string
 * resource from context.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.MerchantMenu;

import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import java.util.WeakHashMap;

public class FoodMenuDBHelper extends DBHelper {
	public FoodMenuDBHelper(Context context, String name, SQLiteDatabase.CursorFactory cf,
			int version) {
		super(context, name, cf, version);
		this.setTbName(name);
		onCreate(db);
	}

	public boolean save(MerchantMenu merchantMenu, String mcid) {
		boolean flag = false;
		Cursor cursor = null;
		try {
			// The duplicate check uses mdid alone, so an item already stored under any mcid is not
			// inserted again and false is returned.
			String sql = "select * from " + getTbName() + " where mdid = ?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(merchantMenu.getMdid()) });
			if (cursor.getCount() > 0) {
				return false;
			}
		} catch (Exception ex) {
			SystemUtil.Log("FoodMenuDBHelper.save", ex.getMessage(), "e");
			return true;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
			// The cursor is already closed here; insert failures are swallowed and leave flag
			// false.
			try {
				ContentValues cv = new ContentValues();
				cv.put("mcid", merchantMenu.getMcid());
				cv.put("mdid", merchantMenu.getMdid());
				cv.put("description", SystemUtil.isStrNull(merchantMenu.getDescription()));
				cv.put("starttime",SystemUtil.getDateStrTime(merchantMenu.getUseStartTime()));
				cv.put("endtime", SystemUtil.getDateStrTime(merchantMenu.getUseEndTime()));
				cv.put("imagesrc", SystemUtil.getImageSrc(merchantMenu.getImagesrc()));
				cv.put("productname",SystemUtil.isStrNull(merchantMenu.getProductName()));
				db.insert(getTbName(), null, cv);
				flag = true;
			} catch (Exception e) {
			}
		return flag;
	}

	/**
	 * Rows are appended without clearing listMap, so a caller that reloads should empty it first.
	 */
	public void loadAll(ArrayList<WeakHashMap<String, Object>> listMap,String mcid) {
		WeakHashMap<String, Object> map = null;
		Cursor cursor = null;
		try {
			String sql = "select * from " + this.getTbName() + " where mcid = ?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(mcid) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				map = new WeakHashMap<String, Object>();
				map.put("mcid", cursor.getString(0));
				map.put("mdid", cursor.getString(1));
				map.put("description", cursor.getString(2));
				// Columns 3 and 4, the start and end times, become one menutime entry and are not
				// stored in the map separately.
				map.put("menutime",getMenutime(cursor.getString(3),cursor.getString(4)));
				map.put("imagesrc", cursor.getString(5));
				map.put("productname", cursor.getString(6));
				listMap.add(map);
				cursor.moveToNext();
			}
		} catch (Exception ex) {
			SystemUtil.Log("FoodMenuDBHelper.save", ex.getMessage(), "e");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}


	private String getMenutime(String stime,String etime) {
		// An end time of 00:00:00 or 23:59:59 gives an empty string. Otherwise, with stime
		// 08:00:00 and etime 14:00:00, the result is the resource text followed by
		// 08:00:00-14:00:00. A null etime throws, which ends loadAll's loop at that row.
		if(!etime.equals("00:00:00")&&!etime.equals("23:59:59"))
		return context.getString(R.string.foot_menu_time)+stime+"-"+etime;
		else return "";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS " + getTbName()
				+ " (mcid VARCHAR,mdid VARCHAR,description VARCHAR,"
				+ "starttime VARCHAR,endtime VARCHAR,imagesrc VARCHAR,"
				+"productname VARCHAR)";
		db.execSQL(sql);
	}
	
	public void refresh(String mcid){
		// This removes every item for the merchant, so a new set can be saved without the mdid
		// check rejecting it.
		String sql ="delete from " + getTbName()+" where mcid=?";
		db.execSQL(sql, new Object[] { String.valueOf(mcid) });
	}

	public MerchantMenu loadMerchantMenuByMdid(String mdid) {
		Cursor cursor = null;
		// A new object is returned even when no row matches, so no match gives an empty
		// MerchantMenu, not null.
		MerchantMenu merchantMenu = new MerchantMenu();
		try {
			String sql = "select * from " + this.getTbName() + " where mdid = ?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(mdid) });
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				try{
					// The setters run in order, so a failure part way through leaves every later
					// field unset. For example, a time not in hh:mm:ss form leaves the image
					// source unset.
					merchantMenu.setMcid(Integer.parseInt(cursor.getString(0)));
					merchantMenu.setMdid(Integer.parseInt(cursor.getString(1)));
					merchantMenu.setDescription(cursor.getString(2));
					merchantMenu.setProductName(cursor.getString(6));
					// Start and end times are stored as a time of day, so they are parsed as hh:mm:ss.
					merchantMenu.setUseStartTime(new Date(Time.valueOf(cursor.getString(3)).getTime()));
					merchantMenu.setUseEndTime(new Date(Time.valueOf(cursor.getString(4)).getTime()));
					merchantMenu.setImagesrc(cursor.getString(5));
				}catch(Exception ex){
					SystemUtil.Log("FoodMenuDBHelper.loadMerchantMenuByMdid.merchantMenu", ex.getMessage(), "e");
				}
			}
		} catch (Exception ex) {
			SystemUtil.Log("FoodMenuDBHelper.loadMerchantMenuByMdid", ex.getMessage(), "e");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return merchantMenu;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
