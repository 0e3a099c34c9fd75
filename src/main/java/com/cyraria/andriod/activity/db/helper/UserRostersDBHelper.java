/*
 * Keeps a per-account contact roster in a SQLite table named after the database and reads it back
 * as lists of string maps. Each save first calls an isSave lookup and inserts only when no row
 * with the same owner and contact name exists. The owner is keyed either by username or by numeric
 * uid. Reads fill a caller-supplied list sorted by the isapply flag, and deletions remove rows
 * whose flag is '0' or '1'. The constructor runs onCreate so the table exists before any query.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.User;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class UserRostersDBHelper extends DBHelper{

	public UserRostersDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory cursorFactory, int version) {
		super(context, name, cursorFactory, version);
		// The table name must be set before onCreate, because the CREATE statement reads
		// getTbName(). The db passed in is the inherited handle, and onCreate does nothing when it
		// is null.
		this.setTbName(name);
		onCreate(db);
	}
	/**
	 * Stores the contact under a numeric owner uid and leaves the username column empty. The
	 * nickname column gets the isWait mapping. Returns false when the pair already exists or the
	 * insert throws.
	 */
	public boolean save(User rost,int uid,String isapply){
		if(isSave(uid,rost.getUsername()))
				try {
					ContentValues cv = new ContentValues();
					cv.put("user_roster_avatar", rost.getUsername());
					cv.put("user_roster_name", rost.getUsername());
					cv.put("user_roster_nikename", isWait(rost));
					cv.put("username", "");
					cv.put("uid", uid);
					cv.put("isapply", isapply);
					db.insert(this.getTbName(), null, cv);
					return true;
				} catch (Exception e) {
					SystemUtil.Log("UserRostersDBHelper.loadAll", e.getMessage(),"e");
				}
		return false;
	}
	/**
	 * A null or empty name gives "", the name "wait" gives the localized wait_friends string, and
	 * any other value is stored as it is.
	 */
	private String isWait(User rost) {
		String state ="";
		if(rost.getName()!= null && !rost.getName().equals("")){
			if(rost.getName()!= null && rost.getName().equals("wait")){
				state = context.getString(R.string.wait_friends);
			}else{
				if(rost.getName()!= null && rost.getName().equals("userwait"));{
				
				}
				state =rost.getName();	
			}
		}
		return state;
	}
	/**
	 * Same insert, but keyed by owner username, with the uid taken from the contact itself.
	 * getState turns a null name, or the literal text "null", into "".
	 */
	public boolean save(User rost,String username,String isapply){
		if(isSave(username,rost.getUsername()))
			try {
				ContentValues cv = new ContentValues();
				cv.put("user_roster_avatar", rost.getUsername());
				cv.put("user_roster_name", rost.getUsername());
				cv.put("user_roster_nikename", getState(rost));
				cv.put("username", username);
				cv.put("uid", rost.getUid());
				cv.put("isapply", isapply);
				db.insert(this.getTbName(), null, cv);
				return true;
			} catch (Exception e) {
				return false;
			}
		return false;
	}

	private String getState(User rost) {
		String state ="";
		if(rost.getName()!=null&& !rost.getName().equals("null")){
			state=rost.getName();
		}
		return state;
	}
	/**
	 * A fresh cursor sits before its first row, so isAfterLast() is true only when the query found
	 * zero rows. The method therefore returns true when the pair is absent, which means the caller
	 * may save. A query error yields false and blocks the save.
	 */
	public boolean isSave(String userName,String subName){
		Cursor c = null;
		boolean result = false;
		try {
			String sql = "select * from "+getTbName()+" where username = ? and user_roster_name = ?";
			c= db.rawQuery(sql, new String[]{String.valueOf(userName), String.valueOf(subName)});
			result = c.isAfterLast();
		} catch (Exception e) {
			SystemUtil.Log("UserRostersDBHelper.loadAll",e.getMessage(),"e");
		}finally{
			if(c!=null)c.close();
			this.closeDB();
		}
		return result;
	}
	public boolean isSave(int uid,String subName){
		Cursor c = null;
		boolean result = false;
		try {
			String sql = "select * from "+getTbName()+" where uid = '"+uid+"' and user_roster_name = ?";
			c= db.rawQuery(sql, new String[]{String.valueOf(subName)});
			result = c.isAfterLast();
		} catch (Exception e) {
			SystemUtil.Log("UserRostersDBHelper.loadAll",e.getMessage(),"e");
		}finally{
			if(c!=null)c.close();
			this.closeDB();
		}
		return result;
	}
	/**
	 * Column indices follow the CREATE order: 0 avatar, 1 name, 2 nickname, 4 uid, 5 isapply.
	 * Index 3, the owner username, is not copied. isapply is sorted as text, so '0' rows come
	 * before '1' rows.
	 */
	public void loadAll(ArrayList<WeakHashMap<String, Object>> userRosterList,String userName) {
		Cursor c = null;
		try {
			String sql = "select * from "+getTbName()+" where username = ? order by isapply";
			c= db.rawQuery(sql, new String[]{String.valueOf(userName)});
			c.moveToFirst();
			WeakHashMap<String, Object> map;
			while (!c.isAfterLast()) {
				map = new WeakHashMap<String, Object>();
				map.put("user_roster_avatar", c.getString(0));
				map.put("user_roster_name", c.getString(1));
				map.put("user_roster_nikename", c.getString(2));
				map.put("user_roster_uid", c.getString(4));
				map.put("isapply", c.getString(5));
				userRosterList.add(map);
				c.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log("UserRostersDBHelper.loadAll,userName",e.getMessage(),"e");
		}finally{
			if(c!=null)c.close();
			this.closeDB();
		}
	}
	public void loadAll(ArrayList<WeakHashMap<String, Object>> userRosterList,int uid) {
		Cursor c = null;
		try {	
			String sql = "select * from "+getTbName()+" where uid = '"+uid+"' order by isapply";
			c= db.rawQuery(sql, null);
			loadData(userRosterList, c);
		} catch (Exception e) {
			SystemUtil.Log("UserRostersDBHelper.loadAll, cid",e.getMessage(),"e");
		}finally{
			if(c!=null)c.close();
			this.closeDB();
		}
	}
	
	/**
	 * Unlike the username variant of loadAll, this omits uid and replaces a null nickname with "",
	 * so callers always get a non-null string.
	 */
	private void loadData(ArrayList<WeakHashMap<String, Object>> userRosterList,Cursor c) {
		try {
			c.moveToFirst();
			WeakHashMap<String, Object> map;
			while (!c.isAfterLast()) {
				map = new WeakHashMap<String, Object>();
				map.put("user_roster_avatar", c.getString(0));
				map.put("user_roster_name", c.getString(1));
				if(c.getString(2) == null)	
					map.put("user_roster_nikename", "");
				else{
					map.put("user_roster_nikename", c.getString(2));
				}
				map.put("isapply", c.getString(5));
				userRosterList.add(map);
				c.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log("UserRostersDBHelper.loadData", e.getMessage(),"e");
		}finally{
			if(c!=null)c.close();
			this.closeDB();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase myDB) {
		
		if(myDB != null) {
			String sql = "CREATE TABLE IF NOT EXISTS "+getTbName()+
			" (user_roster_avatar VARCHAR,user_roster_name VARCHAR,user_roster_nikename VARCHAR, username VARCHAR, uid VARCHAR, isapply VARCHAR )";
			myDB.execSQL(sql);
		}
	}
	/**
	 * Removes only the rows flagged '0' for this contact name, across every owner.
	 */
	public void deleteRoster(String subName) {
		db.execSQL("delete from "+this.getTbName()+" where user_roster_name=?  and isapply = '0' ", new Object[]{String.valueOf(subName)});			
	}

	/**
	 * Clears the rows flagged '1' for one owner username. refresh(int) does the same by uid,
	 * refreshRoster by contact name, and deletetable for all owners.
	 */
	public void refresh(String username) {
		db.execSQL("delete from "+this.getTbName()+" where username=? and isapply = '1' ", new Object[]{String.valueOf(username)});
		
	}
	public void refreshRoster(String username) {
		db.execSQL("delete from "+this.getTbName()+" where user_roster_name=? and isapply = '1' ", new Object[]{String.valueOf(username)});	
		
	}
	public void refresh(int uid) {
		db.execSQL("delete from "+this.getTbName()+" where uid='"+uid+"' "+"and isapply = '1' " );		
	}
	public void deletetable(){
		db.execSQL("delete from "+this.getTbName()+" where isapply = '1' " );	
	}
	/**
	 * When the version changes, existing rows and columns are left as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
	}

}
