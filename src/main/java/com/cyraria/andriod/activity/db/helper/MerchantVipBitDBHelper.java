/*
 * Keeps a local SQLite table of VIP merchant cards, one row per vid, and reads it into lists of
 * WeakHashMap rows for display. The constructor creates the table and adds the xmlpath column
 * before any other method runs. save inserts a card only when its vid is new. The loaders
 * left-join a second table, named by the caller, on vid and username to mark whether the given
 * user holds each card, and they differ in how they filter and order rows. updateDistance writes
 * the value that loadAllDate sorts by when flag is 3, and deleteData clears rows by cid or clears
 * all of them.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.Vip;

import java.util.ArrayList;
import java.util.Date;
import java.util.WeakHashMap;

public class MerchantVipBitDBHelper extends DBHelper {
	Context context;

	/**
	 * The table name must be set before onCreate, which builds its SQL from getTbName, and the
	 * table must exist before onUpXML alters it.
	 */
	public MerchantVipBitDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {// 初始化数据库
		super(context, name, factory, version);
		this.context = context;
		this.setTbName(name);
		onCreate(db);
		 onUpXML();
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		// Loaders read columns by position: vid 0, name 1, img 2, vname 3, advtitle 4, longitude
		// 5, latitude 6, distance 7, istake 8, cid 9, vipdate 10, priority 11, then xmlpath 12
		// once onUpXML has appended it, so inserting or reordering a column here shifts every
		// getString index below.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ getTbName()
				+ " (vid VARCHAR primary key,name VARCHAR ,img VARCHAR ,vname VARCHAR ,"
				+ "advtitle VARCHAR ,longitude VARCHAR,latitude VARCHAR,distance INTEGER,istake VARCHAR,"
				+ "cid VARCHAR,vipdate date,priority INTEGER )");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	//增加xmlpath列--xml的本地存储地址   
	@SuppressWarnings("deprecation")
	private void onUpXML() {
		// Runs on every construction, and any failure is only logged, so the constructor still
		// completes.
		try{ 
			 updateAlterTable( getTbName(), "xmlpath", "VARCHAR");
		}catch(Exception e){
			SystemUtil.Log(e);
		}
	}

	
	public boolean save(Vip mo) {// 保存
		boolean flag = false;
		Cursor cur = null;
		try {
			String sql = "select * from " + getTbName() + " where vid = ?";
			cur = db.rawQuery(sql, new String[] { String.valueOf(mo.getVid()) });
			// An existing vid makes save return false without writing anything; the finally block
			// still closes the cursor and calls closeDB.
			if (cur.getCount() > 0) {// 判断数据库中是否存在记录
				return false;
			} else {// 不存在
				ContentValues values = new ContentValues();
				values.put("vid", mo.getVid());
				values.put("name", mo.getMname());
				values.put("img", getImageSrc(mo));
				values.put("vname", mo.getVname());
				values.put("advtitle", SystemUtil.isStrNull(mo.getAdvtitle()));
				values.put("longitude", mo.getLongitude());
				values.put("latitude", mo.getLatitude());
				// distance and istake start empty; updateDistance fills distance later, and the
				// loaders compute istake from the join on every load instead of reading this
				// column.
				values.put("distance", "");
				values.put("istake", "");
				values.put("cid", mo.getCid());
				// The date is stored as yyyy-MM-dd text, so "vipdate desc" sorts by date.
				values.put("vipdate", getTime(mo));
				values.put("priority", mo.getPriority());
				values.put("xmlpath",SystemUtil.getImageSrc(mo.getXmlPath()));
				db.insert(getTbName(), null, values);
				flag = true;
			}
		} catch (Exception e) {
			// Any exception while querying or inserting reports false.
			flag = false;
		} finally {
			if (cur != null) {
				cur.close();
			}
			closeDB();
		}
		return flag;
	}

	public void loadAll(ArrayList<WeakHashMap<String, Object>> list, String cid,
			String dbName, String username, String tv) {

		Cursor result = null;
		try {
			// tv and cid count as absent when null, empty or the text null, and cid is also absent
			// when it is 0; a present tv must appear in name or vname, so tv cafe becomes the
			// pattern %cafe% for both.
			if (!"".equals(tv) && !"null".equals(tv) && tv != null) {
				if ("".equals(cid) || "null".equals(cid) || cid == null || "0".equals(cid)) {
					// isstats is NULL when no message row matches this user and vid, because of
					// the left join, and the row then reads as not held.
					result = db.rawQuery("select vip.*,  msg.vid+msg.vid as isstats  from "
							+ getTbName()
							+ " vip left join  "
							+ dbName
							+ " msg on vip.vid=msg.vid and msg.username = ?"
							+ " where  (vip.name like ? or vip.vname like ?)",
							new String[] { String.valueOf(username), "%" + tv + "%", "%" + tv + "%" });
				} else {
					result = db.rawQuery("select vip.*,  msg.vid+msg.vid as isstats  from "
							+ getTbName()
							+ " vip left join  "
							+ dbName
							+ " msg on vip.vid=msg.vid and msg.username = ?"
							+ " where  (vip.name like ? or vip.vname like ?) and vip.cid  = ?",
							new String[] { String.valueOf(username), "%" + tv + "%", "%" + tv + "%",
									String.valueOf(cid) });
				}
			} else {
				if (!"".equals(cid) && !"null".equals(cid) && cid != null && !"0".equals(cid)) {
					result = db.rawQuery(
							"select vip.*,  msg.vid+msg.vid as isstats  from " + getTbName()
									+ " vip left join  " + dbName
									+ " msg on vip.vid=msg.vid and msg.username = ?"
									+ " where vip.cid = ?",
							new String[] { String.valueOf(username), cid });
				} else {
					// With neither tv nor cid, every card is returned and isstats is msg.vid on
					// its own rather than a sum.
					result = db.rawQuery("select vip.*,  msg.vid as isstats  from " + getTbName()
							+ " vip left join  " + dbName
							+ " msg on vip.vid=msg.vid and msg.username = ?",
							new String[] { String.valueOf(username) });
				}
			}

			// On an empty result the cursor is already after the last row, so the loop adds
			// nothing.
			result.moveToFirst();
			while (!result.isAfterLast()) {
				WeakHashMap<String, Object> mapRow = new WeakHashMap<String, Object>();
				mapRow.put("vid", result.getString(0));
				mapRow.put("name", result.getString(1));
				mapRow.put("imageSrc", result.getString(2));
				mapRow.put("vname", result.getString(3));
				mapRow.put("advtitle", result.getString(4));
				
				// Index 13 is the isstats alias that follows the thirteen vip columns; null,
				// empty, the text null or 0 mark the card as not held.
				String stats = result.getString(13); 
				
				if(stats!=null&&!"".equals(stats)&&!"null".equals(stats)&&!"0".equals(stats)){
					mapRow.put("istake", "A");
				}else{
					mapRow.put("istake", "0");
				}
				mapRow.put("cid", result.getString(9));

				mapRow.put("xmlpath", result.getString(12));
				mapRow.put("imgisown", R.drawable.acard_vip_have);
				// For example, imageSrc a.png with istake A gives a.png?stats=A, so the image URL
				// changes with the holding state.
				mapRow.put("imageurl",mapRow.get("imageSrc")+"?stats="+mapRow.get("istake"));
				

				list.add(mapRow);
				// 游标往下移动
				result.moveToNext();
			}
		} catch (Exception e) {
			// 打印异常信息
			SystemUtil.Log(e);
		} finally {
			if (result != null) {
				result.close();
			}
		}
	}

	/**
	 * Reads this table alone, without the join, so rows carry no istake; a blank tv returns every
	 * row.
	 */
	public void searchLoadAll(ArrayList<WeakHashMap<String, Object>> list, String tv) {
		Cursor result = null;
		try {
			if (tv != null && !"".equals(tv) && !"null".equals(tv)) {
				result = db.rawQuery(
						"select * from " + getTbName() + " where  (name like ? or vname like ?)",
						new String[] { "%" + tv + "%", "%" + tv + "%" });
			} else {
				result = db.rawQuery("select * from " + getTbName(), null);
			}

			result.moveToFirst();
			while (!result.isAfterLast()) {
				WeakHashMap<String, Object> mapRow = new WeakHashMap<String, Object>();
				mapRow.put("vid", result.getString(0));
				mapRow.put("name", result.getString(1));
				mapRow.put("img", result.getString(2));
				mapRow.put("vname", result.getString(3));
				mapRow.put("advtitle", result.getString(4));
				mapRow.put("cid", result.getString(9));
				mapRow.put("xmlpath", result.getString(12));
				list.add(mapRow);
				// 游标往下移动
				result.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log("MerchantVipDBHelper.loadMerchantPayDiscountBypid",
					e.getMessage(), "e");
		} finally {
			if (result != null) {
				result.close();
			}
		}
	}
	
	
	//获取本地的xml路径
	public String getXmlPath(String vid) {
		
		String uid = "";
		
		Cursor result = null;
		try {
			// vid is the primary key, so at most one row matches; with no match uid stays empty.
			// Only SQLException is caught here.
			result = db.rawQuery("select xmlpath from " + getTbName()+" where vid = ?",
					new String[] { String.valueOf(vid) });

			result.moveToFirst();
			while (!result.isAfterLast()) {
				uid = SystemUtil.isStrNull(result.getString(0));
				result.moveToNext();
			}
		} catch (SQLException e) {
			// 打印异常信息
			if (e != null) {
				SystemUtil.Log(e);
			}

		} finally {
			if (result != null) {
				result.close();
			}
		}

		return uid;
	}

	public void loadAllDate(ArrayList<WeakHashMap<String, Object>> list, String dbName,
			String flag, String username) {

		Cursor result = null;

		try {

			// Flag 1 orders newest first, 2 by highest priority, 3 by ascending distance; any
			// other flag leaves result null, moveToFirst then throws, the catch logs it, and the
			// list is unchanged.
			if ("1".equals(flag)) {
				result = db.rawQuery("select vip.*,  msg.vid as isstats  from " + getTbName()
						+ " vip left join  " + dbName
						+ " msg on vip.vid=msg.vid and msg.username = ?"
						+ " ORDER BY vipdate desc", new String[] { String.valueOf(username) });
			} else if ("2".equals(flag)) {
				result = db.rawQuery("select vip.*,  msg.vid as isstats  from " + getTbName()
						+ " vip left join  " + dbName
						+ " msg on vip.vid=msg.vid and msg.username = ?"
						+ " ORDER BY priority desc", new String[] { String.valueOf(username) });
			} else if ("3".equals(flag)) {
				result = db.rawQuery("select vip.*,  msg.vid as isstats  from " + getTbName()
						+ " vip left join  " + dbName
						+ " msg on vip.vid=msg.vid and msg.username = ?"
						+ " ORDER BY distance", new String[] { String.valueOf(username) });
			}

			result.moveToFirst();
			while (!result.isAfterLast()) {
				WeakHashMap<String, Object> mapRow = new WeakHashMap<String, Object>();
				mapRow.put("vid", result.getString(0));
				mapRow.put("name", result.getString(1));
				mapRow.put("img", result.getString(2));
				mapRow.put("vname", result.getString(3));
				mapRow.put("advtitle", result.getString(4));
				String stats = result.getString(13); 
												
				if(stats!=null&&!"".equals(stats)&&!"null".equals(stats)&&!"0".equals(stats)){
					mapRow.put("istake", "A");
				}else{
					mapRow.put("istake", "0");
				}
				mapRow.put("cid", result.getString(9));
				// Only the distance ordering shows the stored distance at index 7, formatted by
				// SystemUtil.getDistance; the other orders leave it empty.
				if ("3".equals(flag)) {
					mapRow.put("distance",SystemUtil.getDistance(result.getInt(7)));
				} else {
					mapRow.put("distance", "");
				}
				mapRow.put("xmlpath", result.getString(12));

				list.add(mapRow);
				// 游标往下移动
				result.moveToNext();
			}

		} catch (Exception e) {
			// 打印异常信息
			SystemUtil.Log("MerchantVipDBHelper.loadMerchantPayDiscountBypid", e.getMessage(), "e");
		} finally {
			if (result != null) {
				result.close();
			}
		}
	}

	public void loadAllDistance(ArrayList<WeakHashMap<String, Object>> list,
			String dbName, double longitude, double latitude, String username) {

		Cursor result = null;

		try {

			// No ORDER BY here, so rows arrive in table order; distance is computed per row from
			// the given point instead of read from the stored column.
			result = db.rawQuery("select vip.*,  msg.vid as isstats  from " + getTbName()
					+ " vip left join  " + dbName
					+ " msg on vip.vid=msg.vid and msg.username = ?",
					new String[] { String.valueOf(username) });

			result.moveToFirst();
			while (!result.isAfterLast()) {
				WeakHashMap<String, Object> mapRow = new WeakHashMap<String, Object>();
				mapRow.put("vid", result.getString(0));
				mapRow.put("name", result.getString(1));
				mapRow.put("img", result.getString(2));
				mapRow.put("vname", result.getString(3));
				mapRow.put("advtitle", result.getString(4));

				// Distance is computed live from the stored longitude and latitude and truncated
				// to int; a missing coordinate leaves the distance empty for that row only.
				try {
					mapRow.put("distance", (int) SystemUtil
							.getDistanceOfTwoPoints(longitude, latitude, Double
									.parseDouble(result.getString(5)), Double
									.parseDouble(result.getString(6))));
				} catch (Exception e) {
					mapRow.put("distance", "");
				}
				
				String stats = result.getString(13); 
				
				if(stats!=null&&!"".equals(stats)&&!"null".equals(stats)&&!"0".equals(stats)){
					// This loader marks held cards with 1, while loadAll and loadAllDate use A.
					mapRow.put("istake", "1");
				}else{
					mapRow.put("istake", "0");
				}
				
				mapRow.put("cid", result.getString(9));
				mapRow.put("xmlpath", result.getString(12));

				list.add(mapRow);
				// 游标往下移动
				result.moveToNext();
			}

		} catch (Exception e) {
			// 打印异常信息
			SystemUtil.Log("MerchantVipDBHelper.loadMerchantPayDiscountBypid", e.getMessage(), "e");
		} finally {

			if (result != null) {
				result.close();
			}

		}
	}

	public boolean updateDistance(String vid, int distance) {
		boolean flag = false;

		try {
			// distance is an int concatenated into the SQL and vid is bound; true means execSQL
			// did not throw, even when no row matched.
			String sql = "update " + getTbName() + " set distance = " + distance
					+ " where vid = ?";
			db.execSQL(sql, new Object[] { String.valueOf(vid) });
			flag = true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		}

		return flag;
	}

	private String getImageSrc(Vip mo) {
		// Null or empty image sources are stored as empty text rather than being prefixed.
		if (mo.getImageSrc() == null || "".equals(mo.getImageSrc())) {
			return "";
		} else {
			return "http://img.example/image" + mo.getImageSrc();
		}
	}

	private String getTime(Vip mo) {
		// A card without a time is stamped with today's date, so it sorts among the newest under
		// vipdate desc.
		if (mo.getTime() != null) {
			return SystemUtil.getVipDateString(mo.getTime());
		} else {
			return SystemUtil.getVipDateString(new Date());
		}

	}

	public void deleteData(String cid) {

		try {
			// The same absent rule as loadAll applies: a null, empty, null-text or 0 cid deletes
			// every row in the table.
			if(!"".equals(cid)&&!"null".equals(cid)&&cid!=null&&!"0".equals(cid)){
				db.execSQL("delete  from " + getTbName() + " where cid = ?", new Object[] { cid });
			}else{
				db.execSQL("delete  from " + getTbName());
			}
		} catch (Exception e) {
			SystemUtil.Log(e);

		}
	}

}
