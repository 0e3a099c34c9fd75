/*
 * Stores food menu rows in a local SQLite table named after the `name` passed to the constructor,
 * and reads them back as string maps or as one `FoodMenu`. The constructor creates the table at
 * once through `onCreate` on the inherited `db` handle, so `save` and the loaders can run right
 * after construction. `save` writes one row per `FoodMenu`. The two `loadAll` overloads filter by
 * `dmid` (plus `cid`, or a non-empty `imagesrc`), append one map per row to the caller's list, and
 * then call `closeDB`; `loadVipByMcid` and `delete` leave the database open. Every column is
 * VARCHAR, so numbers come back as strings and are parsed only where a `FoodMenu` is built.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.FoodMenu;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 *@Description 美食
 */
public class FoodsMenuDBHelper extends DBHelper {
	public FoodsMenuDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,int version) {
		super(context, name, factory, version);
		// The table takes the same string that was passed as the database name.
		this.setTbName(name);
		// Runs after `setTbName` so the CREATE statement uses that name; IF NOT EXISTS makes it a
		// no-op when the table already exists.
		onCreate(db);
	}
	
	/**
	 * 将数据插入本地美食菜单表
	 * @param fm 需要插入本地库的对象
	 * @return 成功标志
	 */
	public boolean save(FoodMenu fm){  
        // Set to true only once `insert` has been called without an exception; any exception is
        // logged and false is returned.
        boolean isSucceed=false;  
        try {
			ContentValues values = new ContentValues();
			values.put("dcmid", fm.getDcmid());
			values.put("dmid", fm.getDmid());
			values.put("cid", fm.getCid());
			values.put("productName", fm.getProductName());
			values.put("description", fm.getDescription());
			values.put("imagesrc", SystemUtil.isStrNull(fm.getImagesrc()));
			values.put("price", fm.getPrice());
			values.put("hot", fm.getHot());
			values.put("status", fm.getStatus());
			// Keys can be put in any order, but the loaders read columns by index, so the column
			// order in `onCreate` is what fixes the layout.
			db.insert(this.getTbName(), null, values);
			isSucceed=true;  
		}catch (Exception e) {
			SystemUtil.Log(e);
		}
		return isSucceed;
	  }
	
	/**
	 * 置空表
	 */
	@Override
	public void delete(){
		// Removes every row but keeps the table.
		db.execSQL("delete from "+this.getTbName());
	}
	/**
	 * 查询出本地美食菜单对象集合
	 */
	public void loadAll(ArrayList<WeakHashMap<String, Object>> foodMenuMapList,String brcode,String scode){
		Cursor result = null;
		try {
			// The literal text "null" counts as missing. Both codes must be present to filter by
			// `cid`; otherwise only `dmid` is matched.
			if(brcode!=null && !"null".equals(brcode) && scode!=null && !"null".equals(scode)){
				result = db.rawQuery("select * from " + this.getTbName() + " where dmid = ? and cid = ?", new String[]{brcode, scode});
			}else{
				// `String.valueOf` turns a null `brcode` into "null", so in that case only rows
				// whose `dmid` text is "null" match.
				result = db.rawQuery("select * from " + this.getTbName() + " where dmid = ?", new String[]{String.valueOf(brcode)});
			}
			// On an empty result, `isAfterLast` is already true, so the loop is skipped and the
			// list is left unchanged.
			result.moveToFirst();
			while (!result.isAfterLast()) {
				WeakHashMap<String, Object> foodMenuHashMap = new WeakHashMap<String, Object>();
				// Indexes 0–8 follow the column order of the CREATE statement, because the query
				// uses `select *`.
				foodMenuHashMap.put("dcmid", result.getString(0));
				foodMenuHashMap.put("dmid", result.getString(1));
				foodMenuHashMap.put("cid", result.getString(2));
				foodMenuHashMap.put("productName", result.getString(3));
				foodMenuHashMap.put("description", result.getString(4));
				foodMenuHashMap.put("imagesrc", result.getString(5));
				foodMenuHashMap.put("price", result.getString(6));
				foodMenuHashMap.put("hot", result.getString(7));
				foodMenuHashMap.put("status", result.getString(8));
				foodMenuMapList.add(foodMenuHashMap);
				result.moveToNext();
			}
		} catch (Exception exception) {
			SystemUtil.Log("FoodsMenuDBHelper.loadAll",exception.getMessage(), "e");
		}  finally {
			if(result!=null){
				result.close();
			}
			// Closes the helper's database after every call, whether or not it succeeded.
			this.closeDB();
		}

	}
	/**
	 * 查询出本地美食菜单对象集合
	 */
	public void loadAll(ArrayList<WeakHashMap<String, Object>> foodMenuMapList,String brcode){
		Cursor result = null;
		try {
			if(brcode!=null && !"null".equals(brcode)){
				// Rows saved with an empty `imagesrc` are left out of this overload's result.
				result = db.rawQuery("select * from " + this.getTbName() + " where dmid = ? and imagesrc != ''", new String[]{brcode});
			}
			result.moveToFirst();
			while (!result.isAfterLast()) {
				WeakHashMap<String, Object> foodMenuHashMap = new WeakHashMap<String, Object>();
				foodMenuHashMap.put("dcmid", result.getString(0));
				foodMenuHashMap.put("dmid", result.getString(1));
				foodMenuHashMap.put("cid", result.getString(2));
				foodMenuHashMap.put("productName", result.getString(3));
				foodMenuHashMap.put("description", result.getString(4));
				foodMenuHashMap.put("imagesrc", result.getString(5));
				foodMenuHashMap.put("price", result.getString(6));
				foodMenuHashMap.put("hot", result.getString(7));
				foodMenuHashMap.put("status", result.getString(8));
				foodMenuMapList.add(foodMenuHashMap);
				result.moveToNext();
			}
		} catch (Exception exception) {
			SystemUtil.Log("FoodsMenuDBHelper.loadAll",exception.getMessage(), "e");
		}  finally {
			if(result!=null){
				result.close();
			}
			this.closeDB();
		}

	}
	
	/**
	 * 根据dcmid查询美食菜单
	 * @return
	 */
	public FoodMenu loadVipByMcid(String mcid){
		Cursor result = null;
		FoodMenu fm = new FoodMenu();
		try {
			result = db.rawQuery("select * from " + this.getTbName() + " where dcmid = ?", new String[]{String.valueOf(mcid)});
			result.moveToFirst();
			// Only the first matching row is used. With no match, a `FoodMenu` with default fields
			// is returned; if a parse fails, the fields set so far are kept.
			if (!result.isAfterLast()) {		
				fm.setDcmid(Integer.parseInt(result.getString(0)));
				fm.setDmid(Integer.parseInt(result.getString(1)));
				fm.setCid(Integer.parseInt(result.getString(2)));
				fm.setProductName(result.getString(3));
				fm.setDescription(result.getString(4));
				fm.setImagesrc(result.getString(5));
				// Price is stored as text, so "12.5" is parsed back to 12.5.
				fm.setPrice(Double.parseDouble(result.getString(6)));
				fm.setHot(Integer.parseInt(result.getString(7)));
				fm.setStatus(result.getString(8));
			}
		} catch (Exception exception) {
			SystemUtil.Log("滑动查询出错",exception.getMessage(), "e");
		}  finally {
			if(result!=null){
				result.close();
			}
		}
		return fm;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + this.getTbName()
		+ " (dcmid VARCHAR,dmid VARCHAR,cid VARCHAR,productName VARCHAR,description VARCHAR,imagesrc VARCHAR,price VARCHAR,hot VARCHAR,status VARCHAR)");

	}

}
