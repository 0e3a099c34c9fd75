/*
 * Stores the merchants each user has marked as favourites in a SQLite table, one row per merchant
 * and user pair. The table takes the name given to the constructor as the database name. The
 * constructor creates the table at once, so save, loadAll and cancel can use the inherited db
 * handle right away. save refuses a second row for the same mcid and uid. loadAll rebuilds a
 * caller's list of maps from the rows for one uid, and cancel removes one pair.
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

public class FavoritesDBHelper extends DBHelper {
	public FavoritesDBHelper(Context context, String name, SQLiteDatabase.CursorFactory cf,
			int version) {
		super(context, name, cf, version);
		this.setTbName(name);
		// onCreate uses CREATE TABLE IF NOT EXISTS, so running it on every construction leaves an
		// existing table and its rows untouched.
		onCreate(db);
	}
	public boolean save(Merchant merchant,int uid,int cfid){
		Cursor cursor = null;
		try{
		// Both mcid and uid are matched, so one merchant can be saved once per user; a match
		// returns false without inserting.
		String sql = "select * from " + this.getTbName() + " where mcid = ?  and uid = ?";
		cursor = db.rawQuery(sql, new String[] { String.valueOf(merchant.getMcid()), String.valueOf(uid) });
		if(cursor.getCount()>0){
			return false;
		}
		ContentValues cv = new ContentValues();
		cv.put("name", merchant.getName());
		cv.put("img", merchant.getImagesrc());
		cv.put("latitude", merchant.getLatitude());
		cv.put("longitude", merchant.getLongitude());
		cv.put("mcid", merchant.getMcid());
		cv.put("addressname",merchant.getAddressName());
		cv.put("location", merchant.getLocation());
		cv.put("aid", merchant.getAid());
		cv.put("uid", uid);
		cv.put("muid", merchant.getUid());
		cv.put("telphone", merchant.getTelphone());
		cv.put("cfid", cfid);
		cv.put("pmcid", SystemUtil.isStrNull(merchant.getPmcid()));
		db.insert(getTbName(), null, cv);
		return true;
		}catch(Exception ex){
			// A failure in the lookup or the insert is logged and returns false, the same result
			// as a duplicate.
			SystemUtil.Log("FavoritesDBHelper.save",ex.getMessage(),"e");
			return false;
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			closeDB();
		}
	}
	public void loadAll(ArrayList<WeakHashMap<String, Object>> listMap, int uid){
		WeakHashMap<String, Object> map = null;
		Cursor cursor = null;
		// The list is emptied first, so afterwards it holds only this user's rows, or nothing if
		// the query fails.
		listMap.clear();
		try{
			String sql = "select * from " + this.getTbName() + " where uid = '" + uid + "'";
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				map = new WeakHashMap<String, Object>();
				// Columns are read by position, so these indexes must follow the column order in
				// onCreate: index 11 is cfid, read as an int, and 12 is pmcid.
				map.put("name",cursor.getString(0));
				map.put("img", cursor.getString(1));
				map.put("latitude", cursor.getString(2));
				map.put("longitude", cursor.getString(3));
				map.put("mcid",cursor.getString(4));
				map.put("addressname", cursor.getString(5));
				map.put("location", cursor.getString(6));
				map.put("aid", cursor.getString(7));
				map.put("uid", cursor.getString(8));
				map.put("muid", cursor.getString(9));
				map.put("telphone", cursor.getString(10));
				map.put("pmcid", cursor.getString(12));
				map.put("cfid", cursor.getInt(11));
				listMap.add(map);
				cursor.moveToNext();
			}
		}catch(Exception ex){
			SystemUtil.Log("FavoritesDBHelper.loadAll",ex.getMessage(),"e");
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			closeDB();
		}
	}
	public void cancel(String mcid, int uid){
		String sql ="delete  from " + this.getTbName() +" where mcid = ? and uid = ?";
		// A pair that matches no row deletes nothing.
		db.execSQL(sql, new Object[] { String.valueOf(mcid), String.valueOf(uid) });
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS "+this.getTbName()
				+" (name VARCHAR,img VARCHAR,latitude VARCHAR,longitude VARCHAR,mcid VARCHAR,addressname VARCHAR,location VARCHAR,aid VARCHAR,uid VARCHAR,muid VARCHAR,telphone VARCHAR,cfid INTEGER,pmcid VARCHAR)";
		db.execSQL(sql);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
