/*
 * Stores merchant outlets in an SQLite table named after the helper's name argument, one row per
 * outlet together with its parent pmcid. loadAll lists the outlets under one parent and, when the
 * caller passes a location, adds a formatted distance to each row. It then closes the database
 * through closeDB. Errors are logged rather than thrown.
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

public class MerchantOutletDBHelper extends DBHelper {

	/**
	 * setTbName must come before onCreate, which reads the name to build its CREATE statement.
	 */
	public MerchantOutletDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		setTbName(name);
		onCreate(db);
	}

	public boolean save(Merchant merchant){
		boolean bol = false;
		if(merchant == null) return bol; 
		try
		{
			ContentValues cValue = new ContentValues();
			cValue.put("mname",merchant.getName());
			cValue.put("mcid",merchant.getMcid());
			cValue.put("pmcid",merchant.getPmcid());
			cValue.put("address",merchant.getAddressName());
			cValue.put("telphone",SystemUtil.isStrNull(merchant.getRelationmobile()));
			cValue.put("longitude",merchant.getLongitude());
			cValue.put("latitude",merchant.getLatitude());
			cValue.put("location",SystemUtil.isStrNull(merchant.getLocation()));
			
			db.insert(getTbName(), null, cValue);	
			bol = true;
		}
		catch (Exception e){
			SystemUtil.Log(e);
		}
		return bol;
	}

	/**
	 * The argument is matched against the pmcid column, so every outlet stored under that parent
	 * is removed.
	 */
	public void deleteByMcid(String mcid){
		try{
			db.execSQL("delete from "+getTbName()+" where pmcid=?", new Object[]{mcid});
		}catch(Exception e){
			SystemUtil.Log("delete merchant fail",e.getMessage(),"e");
		}
	}
	public void loadAll(ArrayList<WeakHashMap<String,Object>> merchantMapList,String micd,BDLocation mylocation)
	{
		Cursor cur = null;
		try
		{
			cur = db.rawQuery("select * from "+getTbName()+" where pmcid = ?", new String[]{String.valueOf(micd)});
			// Cursor indices 0 to 7 follow the column order declared in onCreate.
			cur.moveToFirst();
			while(!cur.isAfterLast())
			{
				WeakHashMap<String,Object> map = new WeakHashMap<String,Object>();				
				map.put("mname", cur.getString(0));			
				map.put("mcid", cur.getString(1));
				map.put("pmcid", cur.getString(2));
				map.put("address", cur.getString(3));
				map.put("telphone", cur.getString(4));
				map.put("longitude", cur.getString(5));
				map.put("latitude", cur.getString(6));
				map.put("location", cur.getString(7));
				// Without a current location or a stored longitude and latitude the distance is an
				// empty string.
				if(mylocation != null&&!"".equals(SystemUtil.isStrNull(cur.getString(5)))&&!"".equals(SystemUtil.isStrNull(cur.getString(6)))){
					// The distance from getDistanceOfTwoPoints is cut to an int before getDistance
					// formats it, so 1234.9 becomes 1234. A stored coordinate that is not numeric
					// makes parseDouble throw, which ends the loop while keeping the rows already
					// added.
					map.put("distance", SystemUtil.getDistance((int)SystemUtil.getDistanceOfTwoPoints(mylocation.getLongitude(),mylocation.getLatitude(), Double.parseDouble(cur.getString(5)), Double.parseDouble(cur.getString(6)))));
				}else{
					map.put("distance","");
				}
				merchantMapList.add(map);
				cur.moveToNext();
			}
		}
		catch (Exception e)
		{
			SystemUtil.Log(e);
		}
		finally
		{
			if(cur != null)cur.close();
			// Runs on every path, after the cursor is closed.
			closeDB();
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS "+ getTbName() +" (mname VARCHAR," +
				"mcid VARCHAR," +
				"pmcid VARCHAR," +
				" address VARCHAR," +
				" telphone VARCHAR," +
				" longitude VARCHAR," +
				" latitude VARCHAR," +
				" location VARCHAR )";
		db.execSQL(sql);
	}
}
