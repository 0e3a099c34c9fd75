/*
 * Keeps a last-update time string per mcid in a two-column table named after the constructor
 * argument. addLastUpdate inserts a row, lastUpdate rewrites the time of an mcid's rows,
 * selectTime reads it back and getName reports whether a row exists for an id. selectTime and
 * getName call closeDB when done. mcid has no unique constraint, so repeated addLastUpdate calls
 * add duplicate rows.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.util.SystemUtil;

public class LastUpdateTimeDBHelper extends DBHelper{
	
	/**
	 * 最后更新时间数据库
	 * @param context
	 * @param name
	 * @param cursorFactory
	 * @param version
	 */
	public LastUpdateTimeDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory cursorFactory, int version) {
		super(context, name, cursorFactory, version);
		this.setTbName(name);
		this.onCreate(db);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column 0 is time and column 1 is mcid, the indexes that selectTime and getName read.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+this.getTbName()+" (time VARCHAR,mcid VARCHAR)");
	}
	/**
	 * 添加更新时间
	 * @param uptime
	 * @param mcid
	 * @return
	 */
	public boolean addLastUpdate(String uptime,String mcid){
		boolean b = false;
		try{
			ContentValues values = new ContentValues();
			values.put("time",uptime);
			values.put("mcid",mcid);
			db.insert(this.getTbName(), null, values);
			// true means insert returned without throwing; exceptions are logged and give false.
			b = true;
		}catch(Exception e){
			SystemUtil.Log(e);
		} 
		return b;
	}
	
	/**
	 * 
	 * 查询更新时间
	 */
	public String selectTime(String mcid){
		Cursor rs = null;
		String getuptime = "";
		try{
			String sql = "select * from "+this.getTbName()+"  where mcid = ?";
			rs = db.rawQuery(sql,new String[]{String.valueOf(mcid)});
			rs.moveToFirst();
			// The loop keeps overwriting, so with duplicate rows the last one returned wins; with
			// no row the result stays "".
			while(!rs.isAfterLast()){
				getuptime =rs.getString(0);
				rs.moveToNext();
			}
		}catch(Exception e){
			SystemUtil.Log(e);	
		}finally {
			if(rs != null) rs.close();
			closeDB();
		}
		
		return getuptime;
	}
	
	/**
	 * 更新完成之后的时间
	 * @param uptime
	 * @param mcid
	 * @return
	 */

	 public boolean lastUpdate(String uptime,String mcid){
		 boolean b = false;
		 try{
			 String sql = "update "+this.getTbName()+" set time   = ?  where mcid = ?"; 
			 // Every row with that mcid is updated; zero matches is not an error and still returns
			 // true.
			 db.execSQL(sql, new Object[]{String.valueOf(uptime), String.valueOf(mcid)});
			 b=true;
		 }catch (Exception e){
			 SystemUtil.Log(e);
		 }
	  
		 return b;
	 }
	 
	 public boolean getName(String weibo_id){
		 Cursor rs = null;
		 boolean b = false;
		 try{
			 String sql1 = "select * from "+this.getTbName()+"  where mcid = ?";
			 rs = db.rawQuery(sql1, new String[]{String.valueOf(weibo_id)});
			 rs.moveToFirst();
			 // Only the first row is checked. A null weibo_id always gives false: with no row the
			 // check short-circuits, and with a row the equals call throws and is caught.
			 if(!rs.isAfterLast() && weibo_id.equals(rs.getString(1))){
				 b=true;
			 }
		 }catch(Exception e){
			 SystemUtil.Log(e);
		 }finally{
			 if(rs!=null) rs.close();
			 closeDB();
		 }
		 return b;		 
	 }  
}
