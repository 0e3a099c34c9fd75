/*
 * Keeps a shopping cart with one row per dcmid, holding count, price and productName as text. No
 * table name is set, so unless setTbName is called later every statement runs on the "temp" table
 * of the shared database. opinion reports whether a dcmid is absent, sava inserts a row and update
 * rewrites a row's count. select and the two loadcount overloads read rows back, and delete
 * removes a product.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.util.SystemUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class FastFoodDBHelper extends DBHelper {

	public FastFoodDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		// The return value is discarded and tbName stays empty, so getTbName() gives "temp" for
		// onCreate below.
		this.getTbName();
		onCreate(db);
	}
	
	/**
	 * 保存产品
	 * @param dcmid
	 * @param count
	 * @param price
	 * @param productName
	 * @return
	 */
	public boolean sava(String dcmid, String count, String price, String productName) {
		boolean result = false;
		try {
			ContentValues initialValues = new ContentValues();
		
			initialValues.put("dcmid", dcmid);
			initialValues.put("count", count);
			initialValues.put("price", price);
			initialValues.put("productName", productName);
			
			db.insert(getTbName(),null, initialValues);
			result = true;
		} catch (Exception ex) {
			SystemUtil.Log(ex);
		}
		return result;
	}
	/**
	 * 判断产品是否尚未保存
	 * @param dcmid
	 * @return
	 */
	public boolean opinion(String dcmid) {
		boolean isopinion = true;
		Cursor cur = null;
		try {
			cur = db.rawQuery("select dcmid from "+getTbName()+" where dcmid = ?", new String[]{String.valueOf(dcmid)});
			// Any matching row returns false, so true means the product is not stored yet; a query
			// error also returns true.
			for (cur.moveToFirst();!cur.isAfterLast();cur.moveToNext()) {
				 return false;
			}
			} catch (Exception e) {
				SystemUtil.Log(e);
				return isopinion;
			} finally {
				if(cur!=null){
					cur.close();
					cur = null;
				}
				closeDB();
		}
	return isopinion;
	}
	/**
	 * 获取产品已保存的数量
	 * @param dcmid
	 * @return
	 */
	public int select(String dcmid) {
		int count=0;
		Cursor cur = null;
		try {
			cur = db.rawQuery("select count  from " + getTbName() + " where dcmid = ?", new String[]{String.valueOf(dcmid)});
			for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
				// With duplicate rows for a dcmid the last one read wins; a non-numeric count
				// throws, is logged and leaves the value read so far.
				count = Integer.parseInt(cur.getString(0));
			}
		} catch (Exception ex) {
			SystemUtil.Log(ex);
		} finally {
			if(cur!=null){
				cur.close();
				cur = null;
			}
			closeDB();
		}
		return count;
	}
	public boolean update(String dcmid, String count) {
		boolean result = false;
		// Changes every row with this dcmid; matching no row still returns true.
		String updateSQL = "update "+getTbName()+" set count   = ?  where dcmid = ?";
		try {
			db.execSQL(updateSQL, new Object[]{String.valueOf(count), String.valueOf(dcmid)});
			result = true;
		} catch (Exception ex) {
			SystemUtil.Log(ex);;
			}
			return result;
		}
	/**
	 * 删除指定的购物车商品
	 * @param dcmid
	 * @return
	 */
	public boolean delete(String dcmid) {
		boolean result = false;
		// Overloads DBHelper.delete(), which empties every listed table; this one removes only
		// this product's rows.
		String deleteSQL = "delete from "+getTbName()+"  where dcmid = ?";
		try {
			db.execSQL(deleteSQL, new Object[]{String.valueOf(dcmid)});
			result = true;
		} catch (Exception ex) {
			SystemUtil.Log(ex);
			}
			return result;
		}
	
	/**
	 * 获取指定产品的数量和价格
	 * @param mapcount
	 * @param dcmid
	 */
	public void loadcount(ArrayList<WeakHashMap<String, Object>> mapcount, String dcmid) {
		Cursor cur = null;
		try {
			// A null dcmid runs no query and adds nothing to mapcount.
			if (dcmid!=null){
				cur = db.rawQuery("select count , price from " +getTbName()+" where dcmid = ?", new String[]{dcmid});
				for (cur.moveToFirst(); !cur.isAfterLast(); cur
						.moveToNext()) {
					WeakHashMap<String, Object> cuntLsit = new WeakHashMap<String, Object>();
					cuntLsit.put("count", cur.getString(0));
					cuntLsit.put("price", cur.getString(1));
					mapcount.add(cuntLsit);
				}
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if(cur!=null){
				cur.close();
				cur = null;
			}
			closeDB();
		}
	}
	 /**
	 * 得到所有加入购物车的数量和钱数
	 * @param mapcount
	 */
	public void loadcount(ArrayList<WeakHashMap<String, Object>> mapcount) {
		Cursor cur = null;
		try {
			// Reads by position, relying on the CREATE order dcmid, count, price, productName.
			cur = db.rawQuery("select * from " +getTbName(), null);
			for (cur.moveToFirst(); !cur.isAfterLast(); cur
					.moveToNext()) {
				WeakHashMap<String, Object> cuntLsit = new WeakHashMap<String, Object>();
				 // dcmid is read as the stored text, as it was saved.
				 cuntLsit.put("dcmid",cur.getString(0) );
				 cuntLsit.put("count", cur.getString(1));
				 cuntLsit.put("price", cur.getString(2));
				 cuntLsit.put("productName", cur.getString(3));
				 mapcount.add(cuntLsit);
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if(cur!=null){
				cur.close();
				cur = null;
			}
			closeDB();
		}
	}
	

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No null check is made here: the base constructor returns only after the shared handle is
		// non-null.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+getTbName()+" (dcmid VARCHAR,count VARCHAR,price VARCHAR,productName VARCHAR)");
	}
		
	}
