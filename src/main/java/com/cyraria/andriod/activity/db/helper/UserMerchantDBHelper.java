/*
 * Caches merchant records per category id cid in a SQLite table and reads them back either as maps
 * for lists or as a Merchant object. save inserts one row per merchant and skips merchants whose
 * mcid is already present unless the caller passes isClear, while deleteByCid removes a whole cid
 * group. The two list loaders filter by cid and optionally by a name keyword; loadAll takes the
 * displayed distance from the stored distance column, and loadLocation computes it from the user's
 * position. Every read depends on the column order set by onCreate, plus the msgdesc column that
 * onUpdate appends. Most public methods close their cursor and call closeDB before returning.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.location.BDLocation;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.Merchant;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class UserMerchantDBHelper extends DBHelper {
	public UserMerchantDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		setTbName(name);
		// Creation precedes onUpdate so that msgdesc is appended to an existing table, which makes
		// it column 13.
		onCreate(db);
		
		onUpdate();
	}

	private void onUpdate() {
		try {
			updateAlterTable(getTbName(), "msgdesc", "VARCHAR");
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	public boolean save(Merchant merchant,int cid,boolean isClear) {
		boolean bol = false;
		Cursor result = null;
		try {
			// The lookup matches mcid across all cids, so a merchant already stored under one cid
			// also blocks saving it under another cid when isClear is false.
			String sql = "select * from " + getTbName() + " where mcid = '"
					+ merchant.getMcid() + "'";
			result = db.rawQuery(sql, null);
			//未清空时，已存在的店铺不再重复插入
			if (result.getCount() > 0&&!isClear)
				return false;

			// Reaching this point means either no row has this mcid or isClear is true; in the
			// second case a further row with the same mcid can be added.
			ContentValues values = new ContentValues();
			values.put("name", merchant.getName());
			values.put("img", SystemUtil.getImageSrc(merchant.getImagesrc()));
			// Every row written here gets a distance of 0.
			values.put("distance", 0);
			values.put("telphone",
					SystemUtil.isStrNull(merchant.getRelationmobile()));
			values.put("latitude", merchant.getLatitude());
			values.put("longitude", merchant.getLongitude());
			values.put("location", merchant.getLocation());
			values.put("cid", cid);
			values.put("mcid", merchant.getMcid());
			values.put("pmcid", merchant.getPmcid());
			values.put("addressname", merchant.getAddressName());
			// A null aid is stored as 0.
			values.put("aid", merchant.getAid()==null?0:merchant.getAid());
			values.put("muid", merchant.getUid());
			values.put("msgdesc", merchant.getMsgdesc());
			
			db.insert(getTbName(), null, values);
			bol = true;
		} catch (Exception e) {
			SystemUtil.Log("UserMerchantDBHelper.save", e.getMessage(), "e");
		} finally {
			if (result != null) {
				result.close();
			}
			closeDB();
		}
		
		return bol;

	}

	public void loadAll(ArrayList<WeakHashMap<String, Object>> merchantMapList,
			double distance, int cid,String key) {
		Cursor result = null;
		try {
			// A null, empty or whitespace-only key drops the name filter; otherwise the key is
			// bound as a LIKE pattern wrapped in %, so any name that contains it matches.
			if(key!=null&&!"".equals(key.trim())){
				if (distance > 0) {
					// distance is multiplied by 1000 before it is compared with the int column, so
					// a distance of 2.5 keeps rows with distance <= 2500.0; zero or a negative
					// value applies no distance limit.
					result = db.rawQuery("select * from " + getTbName()
							+ " where cid = " + cid + " and distance <= "
							+ distance * 1000+ " and name like ? order by distance",
							new String[] { "%" + key + "%" });
				} else {
						result = db.rawQuery("select * from " + getTbName()
								+ " where cid = " + cid+" and name like ? order by distance",
								new String[] { "%" + key + "%" });
				}
			}else{
			if (distance > 0) {
				result = db.rawQuery("select * from " + getTbName()
						+ " where cid = " + cid + " and distance <= "
						+ distance * 1000 + " order by distance", null);
			} else {
					result = db.rawQuery("select * from " + getTbName()
							+ " where cid = " + cid + " order by distance",
							null);
			}
			}
			// In all four query variants, rows come back in ascending order of the stored
			// distance.
			result.moveToFirst();
			while (!result.isAfterLast()) {
				WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
				map.put("name", result.getString(0));
				map.put("img", result.getString(1));
				// The stored int is passed through SystemUtil.getDistance for display rather than
				// kept as a raw number.
				map.put("distance", SystemUtil.getDistance(result.getInt(2)));
				map.put("telphone", result.getString(3));
				map.put("latitude", result.getString(4));
				map.put("longitude", result.getString(5));
				map.put("location", result.getString(6));
				map.put("cid", result.getString(7));
				map.put("mcid", result.getString(8));
				map.put("pmcid", result.getString(9));
				map.put("addressname", result.getString(10));
				map.put("aid", result.getString(11));
				map.put("muid", result.getString(12));
				map.put("msgdesc", result.getString(13));

				merchantMapList.add(map);
				result.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log("UserMerchantDBHelper.loadAll", e.getMessage(), "e");
		} finally {
			if (result != null) {
				result.close();
			}
			closeDB();
		}
	}
	
	/**
	 * 获取店铺列表
	 * @param myLocation 	当前用户的位置
	 * @param key 			输入关键字
	 */
	public void loadLocation(ArrayList<WeakHashMap<String, Object>> merchantMapList,
			double distance,BDLocation myLocation, int cid,
			Boolean isConCity,String key) {
		Cursor result = null;
		try {
			// dis is only ever tested for being positive, which holds exactly when distance is
			// positive.
			double dis = distance / 1000;
			// Whichever branch runs, the query filters only by cid and the optional name match,
			// with no distance limit and no ordering.
			if(key!=null&&!"".equals(key.trim())){
				if (!isConCity&&null!=myLocation&&myLocation.getLatitude() > 0
						&& myLocation.getLongitude() > 0&&dis > 0) {
					result = db.rawQuery("select * from " + getTbName()
							+ " where cid = " + cid+" and name like ?",
							new String[] { "%" + key + "%" });
				} else {
					result = db.rawQuery("select * from " + getTbName()
							+ " where cid = " + cid+" and name like ?",
							new String[] { "%" + key + "%" });
				}
			}else{
				if (!isConCity&&null!=myLocation&&myLocation.getLatitude() > 0
						&& myLocation.getLongitude() > 0&&dis > 0) {
					result = db.rawQuery("select * from " + getTbName()
							+ " where cid = " + cid, null);
				} else {
					result = db.rawQuery("select * from " + getTbName()
							+ " where cid = " + cid,
							null);
				}
			}
			result.moveToFirst();
			while (!result.isAfterLast()) {
				WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
				map.put("name", result.getString(0));
				map.put("img", result.getString(1));
				// Distance is computed per row from the user's position only when not in
				// whole-city mode, both coordinates are positive and the merchant's are stored;
				// otherwise it is left empty.
				if(!isConCity&&null!=myLocation&&myLocation.getLatitude() > 0
						&& myLocation.getLongitude() > 0&&!"".equals(SystemUtil.isStrNull(result.getString(4)))
						&&!"".equals(SystemUtil.isStrNull(result.getString(5)))){
					// The argument order is longitude then latitude for each point. Column 5 is
					// longitude and column 4 is latitude.
					double distancetemp = SystemUtil.getDistanceOfTwoPoints(myLocation.getLongitude(), myLocation.getLatitude(), 
							Double.parseDouble(result.getString(5)), Double.parseDouble(result.getString(4)));
					// The cast truncates toward zero, so a computed 1234.9 becomes 1234 before it
					// is formatted.
					map.put("distance", SystemUtil.getDistance((int)distancetemp));
				}else{
					map.put("distance","");
				}
				map.put("telphone", result.getString(3));
				map.put("latitude", result.getString(4));
				map.put("longitude", result.getString(5));
				map.put("location", result.getString(6));
				map.put("cid", result.getString(7));
				map.put("mcid", result.getString(8));
				map.put("pmcid", result.getString(9));
				map.put("addressname", result.getString(10));
				map.put("aid", result.getString(11));
				map.put("muid", result.getString(12));
				map.put("msgdesc", result.getString(13));

				merchantMapList.add(map);
				result.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log("UserMerchantDBHelper.loadAll", e.getMessage(), "e");
		} finally {
			if (result != null) {
				result.close();
			}
			closeDB();
		}
	}

	public Boolean queryIsMerchant(Integer mcid){
		Cursor result = null;
		try {
			// The mcid is written into the SQL as quoted text, so a null mcid is compared as the
			// text null.
			String sql = "select * from " + getTbName() + " where mcid = '"
					+ mcid  + "'";
			result = db.rawQuery(sql, null);
			// Any matching row counts; the return inside try still passes through finally, which
			// closes the cursor and calls closeDB.
			if (result.getCount() > 0)
				return true;
		} catch (Exception e) {
			SystemUtil.Log("UserMerchantDBHelper.queryIsMerchant", e.getMessage(), "e");
		} finally {
			if (result != null) {
				result.close();
			}
			closeDB();
		}
		
		return false;
	}
	
	public Merchant queryMerchant(String mcid) {
		// A fresh Merchant is returned even when no row matches, and its fields then stay at their
		// defaults.
		Merchant merchant = new Merchant();
		Cursor result = null;
		try {
			result = db.rawQuery("select * from " + getTbName() + " where mcid = ?",
					new String[] { String.valueOf(mcid) });
			result.moveToFirst();
			// If several rows share this mcid, each one overwrites the same object, so the values
			// of the last row win.
			while (!result.isAfterLast()) {
				merchant.setName(SystemUtil.isStrNull(result.getString(0)));
				merchant.setImagesrc(SystemUtil.isStrNull(result.getString(1)));
				// The telphone column, which save fills from the relation mobile, is read back
				// into the telephone field.
				merchant.setTelphone(SystemUtil.isStrNull(result.getString(3)));
				// Latitude and longitude are parsed only when the text is non-empty, so a blank
				// coordinate keeps the Merchant's default instead of throwing.
				if(!"".equals(SystemUtil.isStrNull(result.getString(4))))
					merchant.setLatitude(Double.parseDouble(result.getString(4)));
				if(!"".equals(SystemUtil.isStrNull(result.getString(5))))
					merchant.setLongitude(Double.parseDouble(result.getString(5)));
				merchant.setLocation(SystemUtil.isStrNull(result.getString(6)));
				merchant.setAddressName(SystemUtil.isStrNull(result.getString(10)));
				
				// getInt on the text mcid and pmcid columns relies on SQLite converting the stored
				// text to an integer.
				merchant.setCid(SystemUtil.isIntNull(SystemUtil.isStringNull(result.getInt(7))));
				merchant.setMcid(SystemUtil.isIntNull(SystemUtil.isStringNull(result.getInt(8))));
				merchant.setPmcid(SystemUtil.isIntNull(SystemUtil.isStringNull(result.getInt(9))));
				merchant.setAid(SystemUtil.isIntNull(SystemUtil.isStringNull(result.getString(11))));
				merchant.setUid(SystemUtil.isIntNull(SystemUtil.isStringNull(result.getString(12))));
				merchant.setMsgdesc(SystemUtil.isStrNull(result.getString(13)));
				result.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log("UserMerchantDBHelper.queryMerchant", e.getMessage(), "e");
		} finally {
			if (result != null) {
				result.close();
			}
			closeDB();
		}
		return merchant;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Columns have to stay in this order because every read uses fixed indexes; msgdesc is not
		// listed here and is added by onUpdate.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + getTbName() + " (" + 
						"name VARCHAR," + 
						"img VARCHAR," + 
						"distance int, " + 
						"telphone VARCHAR," + 
						"latitude VARCHAR," + 
						"longitude VARCHAR," + 
						"location VARCHAR," + 
						"cid int," + 
						"mcid VARCHAR, " + 
						"pmcid VARCHAR, " + 
						"addressname VARCHAR," + 
						"aid VARCHAR, " +
						"muid VARCHAR " +
						")");
	}
	
	public void deleteByCid(int cid,String key){
		try{
			
			// Removes every row with the given cid; failures are logged rather than thrown.
			db.execSQL("delete from " + getTbName() + " where cid=" + cid); //清空历史数据
		}catch(Exception e){
			SystemUtil.Log("delete merchant fail", e.getMessage(), "e");
		}
		
		
	}
}
