/*
 * Stores merchant subscription relations in a SQLite table, one row per merchant and member pair,
 * with eight text columns. Rows are written by save from a Merchant or by setAdd from raw strings.
 * They are read back as maps keyed by column name through the two loadByimageSrc overloads and
 * loadAll, and removed per member by deleteByUvid or per merchant and member by setDel. Every
 * reader maps columns by position, so the column order in onCreate must stay as declared. Failures
 * are logged through SystemUtil.Log rather than thrown, and none of these methods calls closeDB.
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

/**
 * 商家订阅关系数据库操作类
 * 
 */
public class PointsInfoDBHelper extends DBHelper {

	/*
	 * umcid 商家mcid
	 * pmcid 会员uid 
	 * name 商家名字 
	 * servicedetail 商家服务内容
	 * points 商家dragon说
	 * img 图片
	 * uname 发布用户
	 * relationmobile 电话
	 */	

	public PointsInfoDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		// Must precede onCreate, which builds its CREATE statement from the table name.
		setTbName(name);
		onCreate(db);
	}
	
	/**
	 * @I目标：订阅关系数据SAVE
	 * @param：merchant商家
	 * @param：pmcid会员uid
	 * @return:boolean成功or不成功
	 */
	public boolean save(Merchant merchant,String pmcid) {
		// Stays false when merchant is null or the insert throws.
		boolean isAdded = false;
		if (merchant != null) {
			try {
				ContentValues contentValues = new ContentValues();
				contentValues.put("umcid", merchant.getMcid());
				contentValues.put("pmcid", pmcid);
				contentValues.put("name", merchant.getName());
				contentValues.put("servicedetail", SystemUtil.isStrNull(merchant.getServicedetail()));
				contentValues.put("points", SystemUtil.isStrNull(merchant.getLocation()));
				contentValues.put("img", merchant.getLongitude());
				contentValues.put("uname", merchant.getLatitude());
				contentValues.put("relationmobile",SystemUtil.isStrNull(merchant.getRelationmobile()));
				// No check for an existing pair is made, so saving the same merchant twice for a
				// member stores two rows.
				db.insert(getTbName(), null, contentValues);
				isAdded = true;
			} catch (Exception ex) {
				SystemUtil.Log(ex);
			}
		}
		return isAdded;
	}

	/*
	 * by imgSrc
	 */
	/**
	 * @I目标：订阅关系数据SELECT
	 * @param：imageSrc商家dragon
	 * @param：pmcid会员uid
	 * @return:WeakHashMap<String, Object> markerTemp商家
	 */
	public WeakHashMap<String,Object> loadByimageSrc(String imageSrc,String pmcid) {
		// Starts as an empty map, so a lookup with no match returns an empty map, never null.
		WeakHashMap<String, Object> markerTemp = new WeakHashMap<String, Object>();

		Cursor result = null;
		try {
			String q = "select * from " + getTbName()
					+ " where img = ? and pmcid = ?";
			// String.valueOf turns a null argument into the text "null", which then matches only
			// rows holding that literal text.
			result =  db.rawQuery(q, new String[] { String.valueOf(imageSrc), String.valueOf(pmcid) });
			result.moveToFirst();
			// Each pass replaces markerTemp, so when several rows match, only the last row read is
			// returned.
			while (!result.isAfterLast()) {
				markerTemp = new WeakHashMap<String, Object>();
				markerTemp.put("umcid", result.getString(0));//0 
				markerTemp.put("pmcid", result.getString(1));//1
				markerTemp.put("name", result.getString(2));//2
				markerTemp.put("servicedetail", result.getString(3));	//	3			
				markerTemp.put("points", result.getString(4));	//	4			
				markerTemp.put("img", result.getString(5));//5
				markerTemp.put("uname", result.getString(6));//6
				markerTemp.put("relationmobile", result.getString(7));//7	
				result.moveToNext();
			}
		} catch (Exception ex) {
			SystemUtil.Log(ex);
		} finally {
			if (result != null)
				result.close();
		}
		return markerTemp;
	}
	
	/**
	 * @I目标：订阅关系数据SELECT
	 * @param：name商家名字
	 * @return:WeakHashMap<String, Object> markerTemp商家
	 */
	public WeakHashMap<String,Object> loadByimageSrc(String name) {
		// Empty map on no match or on error, as in the other overload.
		WeakHashMap<String, Object> markerTemp = new WeakHashMap<String, Object>();

		Cursor result = null;
		try {
			String q = "select * from " + getTbName()
					+ " where name = ?";
			result =  db.rawQuery(q, new String[] { String.valueOf(name) });
			result.moveToFirst();
			// When several merchants share the name, the last row read wins.
			while (!result.isAfterLast()) {
				markerTemp = new WeakHashMap<String, Object>();
				markerTemp.put("umcid", result.getString(0));//0 
				markerTemp.put("pmcid", result.getString(1));//1
				markerTemp.put("name", result.getString(2));//2
				markerTemp.put("servicedetail", result.getString(3));	//	3			
				markerTemp.put("points", result.getString(4));	//	4			
				markerTemp.put("img", result.getString(5));//5
				markerTemp.put("uname", result.getString(6));//6
				markerTemp.put("relationmobile", result.getString(7));//7	
				result.moveToNext();
			}
		} catch (Exception ex) {
			SystemUtil.Log(ex);
		} finally {
			if (result != null)
				result.close();
		}
		return markerTemp;
	}

	/* all by pmcid */
	/**
	 * @I目标：订阅关系数据ALL
	 * @param merchantUnionList商家List
	 * @param pmcid会员uid
	 */
	public void loadAll(ArrayList<WeakHashMap<String, Object>> merchantUnionList,String pmcid) {
		Cursor result = null;
		try {
			String q = "select * from " + getTbName() + " where "
					+ " pmcid = ?";
			// Appends to the caller's list without clearing it, so calling twice with the same
			// list doubles its entries.
			result = db.rawQuery(q, new String[] { String.valueOf(pmcid) });
			result.moveToFirst();
			WeakHashMap<String, Object> markerTemp;
			while (!result.isAfterLast()) {
				markerTemp = new WeakHashMap<String, Object>();
				markerTemp.put("umcid", result.getString(0));//0 
				markerTemp.put("pmcid", result.getString(1));//1
				markerTemp.put("name", result.getString(2));//2
				markerTemp.put("servicedetail", result.getString(3));//3 			
				markerTemp.put("points", result.getString(4));	//4				
				markerTemp.put("img", result.getString(5));//5
				markerTemp.put("uname", result.getString(6));//6
				markerTemp.put("relationmobile", result.getString(7));//7
				merchantUnionList.add(markerTemp);
				result.moveToNext();
			}
		} catch (Exception ex) {
			SystemUtil.Log(ex);
		} finally {
			if (result != null)
				result.close();
		}
	}
	
	/**
	 * @I目标：订阅关系数据DELETE
	 * @param pmcid会员uid
	 */
	public void deleteByUvid(String pmcid){
		try {
			// Removes every subscription of this member in one statement.
			db.execSQL("delete from " + getTbName() 
					+ " where pmcid=?", new Object[] { pmcid }
					);
		} catch (Exception ex) {
			SystemUtil.Log(ex);
		}	
	}
	
	/**
	 * 添加一条订阅关系
	 */
	public void setAdd(String umcid, String pmcid, String name, String servicedetail, String points,
			String img,String uname,String relationmobile){
		
		// Values go in unchanged, without the isStrNull wrapping that save applies.
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("umcid",umcid);
			contentValues.put("pmcid",pmcid);
			contentValues.put("name",name);
			contentValues.put("servicedetail",servicedetail);
			contentValues.put("points",points);
			contentValues.put("img",img);
			contentValues.put("uname",uname);
			contentValues.put("relationmobile", relationmobile);
			db.insert(getTbName(), null, contentValues);
		} catch (Exception ex) {
			SystemUtil.Log(ex);
		}
	}

	/**
	 * 取消订阅
	 * 
	 * @param mcid商家uid
	 * @param pmcid 会员uid
	 * @return
	 */
	public boolean setDel(String mcid, String pmcid) {
		// Stays true unless execSQL throws, so removing a pair that was never stored still returns
		// true.
		boolean isOk = true;
		try {
			String query = "delete  from " + getTbName() + " where umcid = ?"
					+ " and pmcid= ?";
			db.execSQL(query, new Object[] { mcid, pmcid });
		} catch (Exception ex) {
			SystemUtil.Log(ex);
			isOk = false;
		}
		return isOk;
	}
	

	/*
	 * create table
	 */
	public void onCreate(SQLiteDatabase db) {
		// Column order here fixes the indexes 0 to 7 used by every reader.
		db .execSQL("CREATE TABLE IF NOT EXISTS "
				+ getTbName()
				+ " (umcid VARCHAR,pmcid VARCHAR,name VARCHAR,servicedetail VARCHAR," +
						"points VARCHAR,img VARCHAR,uname VARCHAR,relationmobile VARCHAR )");
	}

}
