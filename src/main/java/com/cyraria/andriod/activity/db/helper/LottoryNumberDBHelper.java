/*
 * Stores, per account name, a client number and a winning-client value in a three-column table
 * named after the constructor argument. addLottery inserts a row, lastUpdate overwrites both
 * values of a name's rows, and getClientNum, getWinClient and getName read by name, each calling
 * closeDB in finally. name is not unique, so rows can repeat, and each reader uses only the first
 * row returned.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.model.LotteryNumber;
import com.cyraria.andriod.util.SystemUtil;

 /**
 * 中奖人和中奖号码
 * 用于从本地数据库中读取、更新、查询数据
 */
public class LottoryNumberDBHelper extends DBHelper {

	public LottoryNumberDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory cursorFactory, int version) {
		super(context, name, cursorFactory, version);
		this.setTbName(name);
		this.onCreate(db);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db){
		// Column order gives client_num index 0, win_client 1 and name 2; getName reads index 2.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+this.getTbName()+" (client_num VARCHAR,win_client VARCHAR,name VARCHAR)");
	}
	
	/**
	 * 往数据库中添加中奖人和中奖号码
	 * @param item
	 * @param name
	 * @return
	 */
	public boolean addLottery(LotteryNumber item,String name) {
		boolean b = false;
		try {
			ContentValues values = new ContentValues();
			
			// Both values pass through SystemUtil.isStringNull, while name is stored unchanged.
			values.put("client_num", SystemUtil.isStringNull(item.getClient_num()));
			values.put("win_client", SystemUtil.isStringNull(item.getWin_client()));
			values.put("name", name);
			
			db.insert(this.getTbName(), null, values);
			// true means insert returned without throwing.
			b = true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		
		return b;
	}
	
	
	/**
	 * 取中奖客户中奖记录
	 * 
	 */
	public String getClientNum(String name) {
		Cursor rs = null;
		String getclientnum = "";
		try {
			String sql = "select client_num from " + this.getTbName()
					+ "  where name = ?";
			rs = db.rawQuery(sql, new String[]{String.valueOf(name)});
			rs.moveToFirst();
			// Only the first matching row is read; no match leaves "".
			if (!rs.isAfterLast()) {
				getclientnum = rs.getString(0);
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (rs != null)
				rs.close();
			closeDB();
		}
		
		return getclientnum;
	}

	
	
	
	/**
	 * 取中奖客户中奖号码
	 * @param name
	 * @return
	 */
	public String getWinClient(String name) {
		Cursor rs = null;
		String getwinclient = "";
		try {
			String sql = "select win_client from " + this.getTbName()
					+ "  where name = ?";
			rs = db.rawQuery(sql, new String[]{String.valueOf(name)});
			rs.moveToFirst();
			// Same first-row rule as getClientNum; a name with no row gives "".
			if (!rs.isAfterLast()) {
				getwinclient = rs.getString(0);
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (rs != null)
				rs.close();
			closeDB();
		}
		
		return getwinclient;
	}

	
	/**
	 * 通过帐号取数据
	 */
	public boolean getName(String weibo_id) {
		 Cursor rs = null;
		 boolean b = false ;
		 try{
			 String sql = "select * from "+ this.getTbName()+"  where name = ?";
			 rs = db.rawQuery(sql,new String[]{String.valueOf(weibo_id)});
			 rs.moveToFirst();
			 // A null weibo_id always gives false: with no row the check short-circuits, and with
			 // a row the equals call throws and is caught.
			 if(!rs.isAfterLast() && weibo_id.equals(rs.getString(2))){
				 b=true;
			 }
		 }catch(Exception e){
			 SystemUtil.Log(e);
		 }finally{
			 if(rs!=null)rs.close();	 	
			 closeDB();
		 }
		return b;
	}   
	
	
	
	
	/**
	 * 更新数据库中的中奖人和中奖号码
	 */
	public boolean lastUpdate(LotteryNumber item,String uname) {
		boolean b = false;
		try {
			ContentValues values = new ContentValues();
			
			values.put("client_num", SystemUtil.isStringNull(item.getClient_num()));
			values.put("win_client", SystemUtil.isStringNull(item.getWin_client()));
			String params[] = {uname};
			// All rows whose name equals uname are updated; with no match nothing changes, yet
			// true is still returned.
			db.update(this.getTbName(), values, "name=?", params);
			b = true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		
		return b;
	}
}
