/*
 * Keeps merchant-union entries in a SQLite table; each row links a merchant mcid to a parent pmcid
 * along with its name, service details, address, coordinates and phone. Rows enter through save
 * (from a Merchant) or setAdd (from raw strings). They leave through setDel, for one pair, or
 * deleteByUvid, for a whole pmcid. exisMerchantUnion reports whether a pair is absent, and loadAll
 * reads one pmcid's entries into maps, adding a formatted distance to each when a current location
 * is given. Three small methods only prefix a string with a label.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.Merchant;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class MerchantUnionDBHelper extends DBHelper {

	public MerchantUnionDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		setTbName(name);
		// setTbName must precede this call because the CREATE statement reads the name through
		// getTbName.
		this.onCreate(this.db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ getTbName()
				+ " (mcid VARCHAR,pmcid VARCHAR,name VARCHAR,servicedetail VARCHAR,location VARCHAR,longitude VARCHAR,latitude VARCHAR,relationmobile VARCHAR )");
	}

	public boolean save(Merchant mc, String pmcid) {
		boolean flag = false;
		try {
			// A null merchant writes nothing and returns false. The table has no key, so saving
			// the same mcid and pmcid again creates a duplicate row.
			if (mc != null) {
				ContentValues cv = new ContentValues();
				cv.put("mcid", mc.getMcid());
				cv.put("pmcid", pmcid);
				cv.put("name", mc.getName());
				cv.put("servicedetail",
						SystemUtil.isStrNull(mc.getServicedetail()));
				cv.put("location", SystemUtil.isStrNull(mc.getLocation()));
				cv.put("longitude", mc.getLongitude());
				cv.put("latitude", mc.getLatitude());
				cv.put("relationmobile",
						SystemUtil.isStrNull(mc.getRelationmobile()));
				this.db.insert(getTbName(), null, cv);
				flag = true;
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		return flag;
	}

	// 优惠
	public String getServicedetail(String str) {
		// This and the next two methods never touch the database. For example,
		// getServicedetail("x") returns the discount label followed by x, and a null argument
		// yields the label followed by "null".
		return "优惠：" + str;
	}

	// 电话
	public String Relationmobile(String str) {
		return "电话：" + str;
	}
	
	// 地址
	public String getLocation(String str) {
		return "地址："+str;
	}
	
	
	/**
	 * 查询是否存在的逻辑，不存在时返回true
	 */
	public boolean exisMerchantUnion(String mcid,String pmcid) {
		Cursor cursor = null;
		// Starts true, meaning the pair is absent. Either a matching row or any error sets it to
		// false, so a failed query reads the same as an existing pair.
		boolean falg = true;
		try {
			cursor = this.db.rawQuery("select * from " + getTbName()
					+ " where mcid = ? and pmcid = ?",
					new String[] { String.valueOf(mcid), String.valueOf(pmcid) });
			if (cursor.getCount() > 0) {
				falg = false;
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
			falg = false;
		}finally{
			if(cursor!=null)
				cursor.close();
		}
		
		
		return falg;
	}
	
	
	
	/**
	 * 加载所有商家联盟的逻辑
	 * 
	 * @param merchantUnionMapList
	 */
	public void loadAll(
			ArrayList<WeakHashMap<String, Object>> merchantUnionMapList,
			String pmcid,BDLocation myLocation) {
		Cursor cursor = null;
		try {
			cursor = this.db.rawQuery("select * from " + getTbName()
					+ " where pmcid = ?", new String[] { String.valueOf(pmcid) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
				map.put("mcid", cursor.getString(0));
				map.put("pmcid", cursor.getString(1));
				map.put("name", cursor.getString(2));
				map.put("servicedetail", cursor.getString(3));
				map.put("location", cursor.getString(4));
				map.put("longitude", cursor.getString(5));
				map.put("latitude", cursor.getString(6));
				map.put("relationmobile", cursor.getString(7));
				// A distance is added only when a location is known and both stored coordinates
				// are non-empty; otherwise it is the empty string. Longitude (column 5) and
				// latitude (column 6) are parsed and passed after the current position. The result
				// is truncated to int before formatting, so 1234.9 becomes 1234.
				if (null != myLocation && !TextUtils.isEmpty(cursor.getString(5))
						&& !TextUtils.isEmpty(cursor.getString(6))) {
					map.put(
							"distance",
							SystemUtil
									.getDistance((int) SystemUtil
											.getDistanceOfTwoPoints(
													myLocation.getLongitude(),
													myLocation.getLatitude(),
													Double.parseDouble(cursor
															.getString(5)),
													Double.parseDouble(cursor
															.getString(6)))));
				} else {
					map.put("distance", "");
				}
				merchantUnionMapList.add(map);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			// A coordinate that Double.parseDouble cannot read throws NumberFormatException and
			// lands here, ending the loop. Rows added before it stay in the list, and later rows
			// are skipped.
			SystemUtil.Log(e);
		}finally{
			if(cursor !=null)
				cursor.close();
		}
		
	}
	
	
	/**
	 * Removes every entry under one parent pmcid, whatever its mcid.
	 */
	public void deleteByUvid(String pmcid) {
		try{
			this.db.execSQL("delete from " + getTbName()
					+ " where pmcid=?", new Object[] { pmcid });
		}catch(Exception e){
			SystemUtil.Log(e);
		}
		
	}

	
	/**
	 * Unlike save, the values are stored exactly as given, without the SystemUtil helpers. Nothing
	 * is returned, so a failure is only logged.
	 */
	public void setAdd(String mcid,String pmcid,String name,String servicedetail,String location,String longitude,String latitude,String relationmobile){
		try{
			ContentValues cv = new ContentValues();
			cv.put("mcid", mcid);
			cv.put("pmcid", pmcid);
			cv.put("name", name);
			cv.put("servicedetail",servicedetail);
			cv.put("location", location);
			cv.put("longitude", longitude);
			cv.put("latitude", latitude);
			cv.put("relationmobile",relationmobile);
			this.db.insert(getTbName(), null, cv);
		}catch(Exception e){
			SystemUtil.Log(e);
		}
	}
	
	
	public boolean setDel(String mcid,String pmcid){
		boolean falg  = false;
		try {
			String insql = "delete  from " + getTbName()
					+ " where mcid = ? and pmcid= ?";
			// The flag becomes true once the statement raises no exception, which includes the
			// case where no row matched.
			this.db.execSQL(insql, new Object[] { String.valueOf(mcid),
					String.valueOf(pmcid) });
			falg = true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		return falg;
	}
	
	
}
