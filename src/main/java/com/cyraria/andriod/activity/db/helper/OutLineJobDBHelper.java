/*
 * Keeps a queue of jobs done on the home page while the network is down, one row per job holding a
 * member id, a merchant id and a discount price as text. save appends a row, loadAll reads every
 * row back into MyUserConsume objects, and jobDone deletes the rows of a member once handled. As
 * in the other helpers, the constructor sets the table name before onCreate because all SQL is
 * built from getTbName().
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.model.MyUserConsume;
import com.cyraria.andriod.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/** 
 * @I目标：离线工作表数据库操作类（记录网路未接通情况下首页用户所做的任务）
 */
public class OutLineJobDBHelper extends DBHelper {

	public OutLineJobDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		this.setTbName(name);//设置表名
		onCreate(db);//切记切记：如果是第一次运行时，需要执行一次CREATE创建表，继承父类后“db”自身不创建表，需要特殊处理！
	}

	/**
	 * @I目标：离线工作表数据库INSERT
	 * @param：udid会员id
	 * @param：mcid商户id
	 * @param：discountprice优惠价格
	 */
	public boolean save(String udid, String mcid, String discountprice) {
			// Returns false only if building or inserting the row throws.
			try {
				ContentValues contentValues = new ContentValues();
				contentValues.put("udid", udid);
				contentValues.put("mcid", mcid);
				contentValues.put("discountprice", discountprice);
				db.insert(this.getTbName(), null, contentValues);
				return true;
			} catch (Exception ex) {
				return false;
			}
	}
	
	/**
	 * @I目标：离线工作表全部的SELECT
	 * @return：MyUserConsume全部离线工作（消费额度）
	 */
	public List<MyUserConsume> loadAll() {
		List<MyUserConsume> jobList = new ArrayList<MyUserConsume>();
		String q = "select * from " + this.getTbName();
		Cursor result = null;
		try {
			result = db.rawQuery(q, null);
			result.moveToFirst();
			MyUserConsume item;
			while (!result.isAfterLast()) {
				item = new MyUserConsume();
				// udid and discountprice are stored as text and parsed here. A null or non-numeric
				// value throws, which ends the loop; the error is logged, and the jobs read so far
				// are returned.
				item.setUdid(Integer.parseInt(result.getString(0)) );//0
				item.setMcid(result.getString(1));//1
				item.setAmount(Double.parseDouble(result.getString(2)));//2
				jobList.add(item);
				result.moveToNext();
			}
			result.close();
		} catch (Exception ex) {
			SystemUtil.Log("OutLineJobDBHelper.loadAll", ex.getMessage(), "e");
		} finally {
			if (result != null)
				result.close();
			// Called on both success and failure once reading ends.
			this.closeDB();
		}
		return jobList;
	}
	
	/**
	 * @I目标：离线工作DELETE
	 * @param：udid会员id（参考save！）
	 */
	public void jobDone(String udid){

		// Deletes every row with this udid, not just one, because the table has no key.
		db.execSQL("delete from " + this.getTbName() + " where udid=?", new Object[] { udid });
	}
	
	/**
	 * 创建表
	 */
	public void onCreate(SQLiteDatabase db) {
		// Skips table creation when no database is open.
		if(db!=null){
			db.execSQL("CREATE TABLE IF NOT EXISTS " + this.getTbName()
					+ " (udid VARCHAR,mcid VARCHAR,discountprice VARCHAR)");
				
		}
	}

	
	/**
	 * 版本升级时不做处理
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	

}
