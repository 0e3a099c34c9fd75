/*
 * Stores Hong Kong merchant discount records in a local SQLite table whose name is given at
 * construction. It reads them back either as string maps for list display or as a single
 * MerchantHKDiscount. The constructor creates the table if it is absent, so the other methods can
 * expect it to exist. Rows can be filtered, counted and deleted by cid, where a cid of 0 always
 * means the whole table. loadAll and load close the cursor and call closeDB when done; save,
 * countcid, refresh and deleteByCid do not call closeDB.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.MerchantHKDiscount;

import java.sql.Date;
import java.util.ArrayList;
import java.util.WeakHashMap;

public class HongKongDBHelper extends DBHelper{
	
	public HongKongDBHelper(Context c, String tbname,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(c, tbname, factory, version);
		// The table name must be set before onCreate runs, because the CREATE statement is built
		// from getTbName.
		setTbName(tbname);
		onCreate(db);
		
	}
    
	public boolean save(MerchantHKDiscount hongkong){
		
		try{
			ContentValues values = new ContentValues();
			values.put("hid", hongkong.getHid());
			values.put("cid",hongkong.getCid());
			values.put("mname", SystemUtil.isStrNull(hongkong.getMname()));
			values.put("location",SystemUtil.isStrNull(hongkong.getLocation()));
			values.put("url",hongkong.getUrl());
			values.put("productName",SystemUtil.isStrNull(hongkong.getProductName()));
			values.put("description", hongkong.getDescription());
			values.put("imagesrc", SystemUtil.getImageSrc(hongkong.getImagesrc()));
			// Dates are written as text through getVipDateString, and load later parses that text
			// with Date.valueOf, so the two formats have to agree.
			values.put("effectiveDate",SystemUtil.getVipDateString(hongkong.getEffectiveDate()));
			values.put("expirationDate",SystemUtil.getVipDateString(hongkong.getExpirationDate()));
			values.put("relationmobile",hongkong.getRelationmobile());
			
			// The return value of insert is ignored, so true means only that no exception was
			// thrown.
			db.insert(getTbName(), null, values);
			return true;
		}catch(Exception e){
			SystemUtil.Log("HongKongDBHelper.save", e.getMessage(), "e");
		}
		return false;
	}

	public void loadAll(ArrayList<WeakHashMap<String, Object>> hkmapList, int cid) {
		Cursor result = null;
		try {
			// A cid of 0 selects every row. Any other cid is compared as quoted text because the
			// column is VARCHAR; for example, cid 12 gives where cid = '12'.
			if(cid==0){
				result = db.rawQuery("select * from " + getTbName(), null); 
			}else{
				result = db.rawQuery("select * from " + getTbName()+" where cid = '"+cid+"'", null); 
			}
			result.moveToFirst();
			while (!result.isAfterLast()) {
				WeakHashMap<String, Object> hongkongMap = new WeakHashMap<String, Object>();
				
				// Columns are read by position in the order onCreate declares them. Index 1 (cid)
				// is skipped, so the maps carry no cid key.
				hongkongMap.put("hid", result.getString(0));
				hongkongMap.put("mname", result.getString(2));
				hongkongMap.put("location", result.getString(3));
				hongkongMap.put("url", result.getString(4));
				hongkongMap.put("productName", result.getString(5));
				hongkongMap.put("description", result.getString(6));
				hongkongMap.put("imagesrc", result.getString(7));
				hongkongMap.put("effectiveDate", result.getString(8));
				hongkongMap.put("expirationDate", result.getString(9));
				hongkongMap.put("relationmobile", result.getString(10));
				hkmapList.add(hongkongMap);
				result.moveToNext();
			}
		}catch(Exception e){
			SystemUtil.Log("HongKongDBHelper.loadAll", e.getMessage(), "e");
		} finally{
			if (result != null) {
		        result.close();
		    }
			this.closeDB();
		}
		
	}

	public MerchantHKDiscount load(String hid) {
		Cursor result = null;
		// Stays null when no row matches hid, and null is then what the caller gets back.
		MerchantHKDiscount hongkong = null;
		try {
			result = db.rawQuery("select * from " + getTbName()+" where hid = ?", new String[] { hid }); 
			result.moveToFirst();
			// only the first matching row is read
			if (!result.isAfterLast()) {
				hongkong = new MerchantHKDiscount();
				hongkong.setMname(result.getString(2));
				hongkong.setLocation(result.getString(3));
				hongkong.setUrl(result.getString(4));
				hongkong.setProductName(result.getString(5));
				hongkong.setDescription(result.getString(6));
				hongkong.setImagesrc(result.getString(7));
				hongkong.setRelationmobile(result.getString(10));
				// Dates are stored as text and must be in yyyy-mm-dd form for Date.valueOf; any
				// other form, or none, throws and leaves both dates unset.
				hongkong.setEffectiveDate(Date.valueOf(result.getString(8)));
				hongkong.setExpirationDate(Date.valueOf(result.getString(9)));
				result.moveToNext();
			}
		}catch(Exception e){
			SystemUtil.Log("HongKongDBHelper.load", e.getMessage(), "e");
		} finally{
			if (result != null) {
		        result.close();
		    }
			this.closeDB();
		}
		
		return hongkong;
	}
	
	//根据cid查询记录条数，cid为0时统计全部
	public Integer countcid(int cid){
		Cursor result = null;
		int i=0;
		try{	
			if(cid==0){
				// count(1) yields exactly one row, so the loop parses a single value. If the query
				// or the parse fails, i is still 0 and 0 is returned.
				result = db.rawQuery("select count(1) from "+getTbName(),null);
			}else{
				result = db.rawQuery("select count(1) from "+getTbName()+" where cid = '"+cid+"'",null);
			}
			result.moveToFirst();
			while(!result.isAfterLast()){
				i = Integer.parseInt(result.getString(0));
				result.moveToNext();
			}
			return i;
		}catch(Exception e){
			SystemUtil.Log("HongKongDBHelper.countcid", e.getMessage(), "e");
		}finally{
			// Only the cursor is closed here; closeDB is not called.
			if(result!=null)
				result.close();
		}
		return i;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All eleven columns are VARCHAR, and their order fixes the cursor indexes used by loadAll
		// and load.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + getTbName()
				+ " (hid VARCHAR,cid VARCHAR,mname VARCHAR, location VARCHAR,url VARCHAR,productName VARCHAR," +
						" description VARCHAR, imagesrc VARCHAR, effectiveDate VARCHAR, expirationDate VARCHAR," +
						"relationmobile VARCHAR)" );
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	public void refresh(String mcid) {
		// The table made in onCreate has no mcid column, so every row is removed.
		db.execSQL("delete from "+getTbName());
	}	
	
	//根据cid删除数据
	public void deleteByCid(int cid){
		// Follows the same convention as loadAll and countcid: 0 clears the table, and any other
		// cid deletes only the rows with that cid.
		if(cid!=0)
			db.execSQL("delete from "+getTbName()+" where cid = '"+cid+"'");
		else
			db.execSQL("delete from "+getTbName());
	}
	
}
