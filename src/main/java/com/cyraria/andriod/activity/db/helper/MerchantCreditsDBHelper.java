/*
 * Keeps merchant rows in an SQLite table named after the helper's name argument, with eight text
 * columns that are read back by position in the order onCreate declares them. Rows are written
 * either from a Merchant plus a parent pmcid (save) or from eight raw strings (setAdd), and they
 * are read back as WeakHashMap rows keyed by column name. Deletes match on pmcid alone or on the
 * umcid and pmcid pair. Each read and write catches and logs its own exceptions, so callers see
 * false, an empty or null map, or an unchanged list instead of a throw.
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

public class MerchantCreditsDBHelper extends DBHelper {

	/**
	 * The table name has to be set before onCreate runs, because onCreate builds its SQL from
	 * getTbName(). CREATE TABLE IF NOT EXISTS makes this call harmless when the table already
	 * exists.
	 */
	public MerchantCreditsDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		setTbName(name);
		onCreate(db);
	}

	/**
	 * Returns false for a null merchant or when building the row throws. It returns true once
	 * insert has been called, whatever insert itself returns.
	 */
	public boolean save(Merchant merchant, String pmcid){
		boolean bol = false;
		if(merchant == null) return bol; 
		try
		{
			ContentValues cValue = new ContentValues();
			
			cValue.put("umcid",merchant.getMcid());
			cValue.put("pmcid", pmcid);
			cValue.put("name",merchant.getName());
			cValue.put("servicedetail",SystemUtil.isStrNull(merchant.getServicedetail()));
			cValue.put("points",SystemUtil.isStrNull(merchant.getLocation()));
			cValue.put("img",merchant.getLongitude());
			cValue.put("uname",merchant.getLatitude());
			cValue.put("relationmobile",SystemUtil.isStrNull(merchant.getRelationmobile()));
			
			db.insert(getTbName(), null, cValue);
			bol = true;
		}
		catch (Exception e){
			SystemUtil.Log(e);
		}
		return bol;
	}

	/**
	 * Each matching row replaces the map, so only the last row comes back; with no match, the
	 * empty map created before the query is returned. Values are read by column index, which only
	 * lines up while the table keeps onCreate's column order.
	 */
	public WeakHashMap<String,Object> loadByimageSrc(String imageSrc,String pmcid){
		Cursor cur = null;
		WeakHashMap<String,Object> map = new WeakHashMap<String,Object>();
		try
		{
			cur = db.rawQuery("select * from "+getTbName()+" where img = ? and pmcid = ?", new String[]{String.valueOf(imageSrc), String.valueOf(pmcid)});			
			cur.moveToFirst();
			while(!cur.isAfterLast())
			{
				map = new WeakHashMap<String,Object>();
				map.put("umcid",cur.getString(0));
				map.put("pmcid",cur.getString(1));
				map.put("name",cur.getString(2));
				map.put("servicedetail",cur.getString(3));
				map.put("points",cur.getString(4));
				map.put("img",cur.getString(5));
				map.put("uname",cur.getString(6));
				map.put("relationmobile",cur.getString(7));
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
		}
		return map;
	}
	
	/**
	 * Maps rows the same way, but keyed on name. Because map starts as null, no matching row or a
	 * failed query gives null rather than an empty map; with several matches the last one wins.
	 */
	public WeakHashMap<String,Object> loadByimageSrc(String name){
		Cursor cur = null;
		WeakHashMap<String,Object> map = null;
		try
		{
			cur = db.rawQuery("select * from "+getTbName()+" where name = ?", new String[]{String.valueOf(name)});			
			cur.moveToFirst();
			while(!cur.isAfterLast())
			{
				map = new WeakHashMap<String,Object>();
				map.put("umcid",cur.getString(0));
				map.put("pmcid",cur.getString(1));
				map.put("name",cur.getString(2));
				map.put("servicedetail",cur.getString(3));
				map.put("points",cur.getString(4));
				map.put("img",cur.getString(5));
				map.put("uname",cur.getString(6));
				map.put("relationmobile",cur.getString(7));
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
		}
		return map;
	}
	
	/**
	 * Appends one map per row under this pmcid to the caller's list, which is not cleared here.
	 * Rows added before an exception stay in the list.
	 */
	public void loadAll(ArrayList<WeakHashMap<String,Object>> merchantUnionMapList,String pmcid)
	{
		Cursor cur = null;
		try
		{
			
				cur = db.rawQuery("select * from "+getTbName()+" where pmcid = ?", new String[]{String.valueOf(pmcid)});				
			cur.moveToFirst();
			while(!cur.isAfterLast())
			{
				WeakHashMap<String,Object> map = new WeakHashMap<String,Object>();
				map.put("umcid",cur.getString(0));
				map.put("pmcid",cur.getString(1));
				map.put("name",cur.getString(2));
				map.put("servicedetail",cur.getString(3));
				map.put("points",cur.getString(4));
				map.put("img",cur.getString(5));
				map.put("uname",cur.getString(6));
				map.put("relationmobile",cur.getString(7));
				merchantUnionMapList.add(map);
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
		}
	}
	
	public void deleteByUvid(String pmcid)
	{
		try{
			db.execSQL("delete from "+getTbName()+" where pmcid=?", new Object[]{pmcid});
		}catch(Exception e){
			SystemUtil.Log(e);
		}
	}
	
	public void setAdd(String umcid, String pmcid,String name,String servicedetail,String points,String img,String uname,String relationmobile)
	{
		try{
			ContentValues cValue = new ContentValues();
			
			cValue.put("umcid",umcid);
			cValue.put("pmcid", pmcid);
			cValue.put("name",name);
			cValue.put("servicedetail",servicedetail);
			cValue.put("points",points);
			cValue.put("img",img);
			cValue.put("uname",uname);
			cValue.put("relationmobile", relationmobile);
			db.insert(getTbName(), null, cValue);
		}catch(Exception e){
			SystemUtil.Log(e);
		}
	}
	
	/**
	 * A true result only means execSQL did not throw; it does not tell whether any row matched.
	 */
	public boolean setDel(String mcid,String pmcid)
	{
		String sql = "";
		boolean flag = false;
		try
		{
			// the merchant id is stored in the umcid column
			sql = "delete  from " + getTbName() + " where umcid = ? and pmcid= ?";
			db.execSQL(sql, new Object[]{String.valueOf(mcid), String.valueOf(pmcid)});
			flag = true;
		}
		catch (Exception e)
		{
			SystemUtil.Log(e);
		}
		return flag;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS "+ getTbName() +" (umcid VARCHAR," +
				"pmcid VARCHAR," +
				"name VARCHAR," +
				"servicedetail VARCHAR," +
				"points VARCHAR," +
				"img VARCHAR," +
				"uname VARCHAR," +
				"relationmobile VARCHAR )";
		db.execSQL(sql);
	}
}
