/*
 * Caches nearby merchants in a SQLite table, one row per merchant, tagged with a category id cid
 * and its distance from the phone. save computes that distance from the phone's coordinates when
 * it inserts, so loadAll can filter and sort by it in SQL without computing it again. Rows come
 * back either as maps for a list or as a single Merchant looked up by mcid, and deleteByCid clears
 * one category. The column indexes in the read methods follow the order declared in onCreate.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.Merchant;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class NearbyMerchantDBHelper extends DBHelper {

	public NearbyMerchantDBHelper(Context context, String tbName,
			final SQLiteDatabase.CursorFactory factory, int version) {
		super(context, tbName, factory, version);
		this.setTbName(tbName);
		onCreate(db);
	}

	/**
	 * 保存商家信息
	 * 
	 * @param longitude
	 *            经度（手机位置）
	 * @param latitude
	 *            纬度（手机位置）
	 * @param merchant
	 *            商户
	 */
	public boolean save(double longitude, double latitude, Merchant merchant,
			int cid) {
		boolean result = true;
		try {
			ContentValues cv = new ContentValues();
			cv.put("name", merchant.getName());
			cv.put("img", SystemUtil.getImageSrc(merchant.getImagesrc()));
			// The distance is stored as an int, so any fraction is cut off, e.g. 1234.9 is stored
			// as 1234; loadAll compares this value with its limit times 1000.
			double m = SystemUtil.getDistanceOfTwoPoints(longitude, latitude,
					merchant.getLongitude(), merchant.getLatitude());
			cv.put("distance", (int) m);
			cv.put("telphone",
					SystemUtil.isStrNull(merchant.getRelationmobile()));
			cv.put("latitude", merchant.getLatitude());
			cv.put("longitude", merchant.getLongitude());
			cv.put("location", merchant.getLocation());
			cv.put("addressname", merchant.getAddressName());
			cv.put("cid", cid);
			cv.put("mcid", merchant.getMcid());
			cv.put("pmcid", merchant.getPmcid());
			cv.put("aid", merchant.getAid());
			cv.put("muid", merchant.getUid());

			// Any exception is swallowed and shows up only as a false return, with no log entry.
			db.insert(getTbName(), null, cv);
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * 载入商家信息
	 * 
	 * @param merchantMapList
	 * @param distance
	 *            最大距离（公里），不大于0时不限
	 */
	public void loadAll(
			ArrayList<WeakHashMap<String, Object>> merchantMapList,
			int distance, int cid, String key) {
		Cursor cursor = null;
		try {
			// The query depends on two conditions. A non-blank key adds a name LIKE match with the
			// key wrapped in %. A positive distance adds an upper bound of distance*1000, e.g. 3
			// keeps rows with a stored distance up to 3000. Rows always come back in ascending
			// distance and are appended to the caller's list.
			if (key != null && !key.trim().equals("")) {
				if (distance > 0) {
					cursor = db.rawQuery("select * from " + getTbName()
							+ " where cid = " + cid + " and distance <= "
							+ (distance * 1000) + " and name like ?"
							+ " order by distance", new String[] { "%" + key + "%" });
				} else {
					cursor = db.rawQuery("select * from " + getTbName()
							+ " where cid = " + cid + " and name like ?"
							+ " order by distance", new String[] { "%" + key + "%" });
				}
			} else {
				if (distance > 0) {
					cursor = db.rawQuery("select * from " + getTbName()
							+ " where cid = " + cid + " and distance <= "
							+ (distance * 1000) + " order by distance", null);
				} else {
					cursor = db.rawQuery("select * from " + getTbName()
							+ " where cid = " + cid + " order by distance",
							null);
				}
			}

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				WeakHashMap<String, Object> merchantMap = new WeakHashMap<String, Object>();
				merchantMap.put("name", cursor.getString(0));
				merchantMap.put("img", cursor.getString(1));
				// The map holds what SystemUtil.getDistance returns for the stored integer, not
				// the raw column value.
				merchantMap.put("distance",
						SystemUtil.getDistance(cursor.getInt(2)));
				merchantMap.put("telphone", cursor.getString(3));
				merchantMap.put("latitude", cursor.getString(4));
				merchantMap.put("longitude", cursor.getString(5));
				merchantMap.put("location", cursor.getString(6));
				merchantMap.put("addressname", cursor.getString(7));
				merchantMap.put("cid", cursor.getInt(8));
				merchantMap.put("mcid", cursor.getString(9));
				merchantMap.put("pmcid", cursor.getString(10));
				merchantMap.put("aid", cursor.getString(11));
				merchantMap.put("muid", cursor.getString(12));
				merchantMapList.add(merchantMap);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log("NearbyMerchantDBHelper.loadAll", e.getMessage(), "e");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			this.closeDB();
		}
	}

	/**
	 * 通过id 查询商家信息
	 * 
	 * @param mcid
	 */
	public Merchant queryMerchant(String mcid) {
		// Returns a Merchant with default fields when no row matches; with several matches, the
		// last row's values win. If a coordinate column cannot be parsed, the exception is logged
		// and the fields set before it are kept.
		Merchant merchant = new Merchant();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from " + getTbName()
					+ " where mcid = ?", new String[] { String.valueOf(mcid) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				merchant.setName(SystemUtil.isStrNull(cursor.getString(0)));
				merchant.setImagesrc(SystemUtil.isStrNull(cursor.getString(1)));
				merchant.setTelphone(SystemUtil.isStrNull(cursor.getString(3)));
				merchant.setLatitude(Double.parseDouble(cursor.getString(4)));
				merchant.setLongitude(Double.parseDouble(cursor.getString(5)));
				merchant.setLocation(SystemUtil.isStrNull(cursor.getString(6)));
				merchant.setAddressName(SystemUtil.isStrNull(cursor.getString(7)));
				// cid, mcid and pmcid are read with getInt, while aid and uid are read as strings.
				// Each passes through isStringNull and then isIntNull before it is set.
				merchant.setCid(SystemUtil.isIntNull(SystemUtil.isStringNull(cursor.getInt(8))));
				merchant.setMcid(SystemUtil.isIntNull(SystemUtil.isStringNull(cursor.getInt(9))));
				merchant.setPmcid(SystemUtil.isIntNull(SystemUtil.isStringNull(cursor.getInt(10))));
				merchant.setAid(SystemUtil.isIntNull(SystemUtil.isStringNull(cursor.getString(11))));
				merchant.setUid(SystemUtil.isIntNull(SystemUtil.isStringNull(cursor.getString(12))));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log("NearbyMerchantDBHelper.queryMerchant", e.getMessage(), "e");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			this.closeDB();
		}

		return merchant;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建表
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ getTbName()
				+ " (name VARCHAR,img VARCHAR,distance int, telphone VARCHAR,"
				+ "latitude VARCHAR,longitude VARCHAR,location VARCHAR,addressname VARCHAR,cid int,mcid VARCHAR, pmcid VARCHAR, aid VARCHAR, muid VARCHAR )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * 根据商家种类cid删除
	 * 
	 * @param cid
	 */
	public void deleteByCid(int cid) {
		// cid is an int concatenated into the SQL rather than a bound argument.
		db.execSQL("delete from " + getTbName() + " where cid=" + cid);
	}
}
