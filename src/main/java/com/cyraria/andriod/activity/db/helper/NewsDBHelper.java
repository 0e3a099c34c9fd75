/*
 * Stores activity notices in a SQLite table named by the constructor's name argument and reads
 * them back as maps for display on the home page. The constructor sets the table name before
 * calling onCreate because the CREATE statement and every query build their SQL from getTbName().
 * save flattens a Notice into seven text columns and builds the address line through
 * getNewsAddress. loadAll returns all rows sorted descending on the stored creation-time string
 * and reads columns by position, so the column order in onCreate must match the indexes it reads.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.Notice;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * @I目标：活动通知数据库操作类
 */
public class NewsDBHelper extends DBHelper {
	
	/* user_news_avatar用户名 
	 * user_news_notice通知  
	 * user_news_address地址
	 * user_news_create 创建时间
	 * addressname 地点名
	 * 
	 * latitude 纬度
	 * longitude 经度
	 * 
	 */

	public NewsDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		// Must run before onCreate, which reads the table name to build its CREATE statement.
		this.setTbName(name);//设置表名
		onCreate(db);//切记切记：如果是第一次运行时，需要执行一次CREATE创建表，继承父类后“db”自身不创建表，需要特殊处理！
	}

	
	
	/**
	 * @I目标： INSERT活动新的通知之Roster
	 * @param：news当前活动新的通知类
	 */
	public boolean save(Notice news) {
			// The return value reflects only whether an exception was thrown while building or
			// inserting the row.
			try {
				ContentValues contentValues = new ContentValues();
				contentValues.put("user_news_avatar", news.getUsername());
				contentValues.put("user_news_notice", SystemUtil.isReplace(news.getContent()));
				contentValues.put("user_news_address", getNewsAddress(news));
				// Creation time is stored as text in date_formate5, and loadAll parses it back
				// with the same formatter, so both must use the same format.
				contentValues.put("user_news_create", SystemUtil.date_formate5.format(news.getCreated()));
				contentValues.put("addressname", news.getSource());
				contentValues.put("latitude", news.getLatitude());
				contentValues.put("longitude", news.getLongitude());
				db.insert(this.getTbName(), null, contentValues);
				return true;
			} catch (Exception ex) {
				return false;
			}
	}
	
	
	/* 
	 * 得到地址
	 */
	private String getNewsAddress(Notice news){
		//类型2：喊话
		if(news.getType()!=null&&news.getType().intValue()==2){
			return new StringBuilder().append(news.getUsername()).append(" ").append(context.getString(R.string.shout)).toString();
		}else{
			return new StringBuilder().append(news.getUsername()).append("@").append(news.getSource()).toString();
		}
	}

	/**
	 * 通知home页显示
	 */
	public void loadAll(ArrayList<WeakHashMap<String, Object>> newsMapList) {
		String q = "select * from " + this.getTbName() + " order by user_news_create desc";
		Cursor result = null;
		try {
			result = db.rawQuery(q, null);
			// On an empty table moveToFirst leaves isAfterLast true, so the loop never runs and
			// the caller's list is left unchanged.
			result.moveToFirst();
			WeakHashMap<String, Object> markerTemp;
			while (!result.isAfterLast()) {
				markerTemp = new WeakHashMap<String, Object>();
				// Indexes 0 to 6 follow the column order declared in onCreate.
				markerTemp.put("user_news_avatar", result.getString(0));//0 用户名
				markerTemp.put("user_news_notice", result.getString(1));//1 通知
				markerTemp.put("user_news_address", result.getString(2));//2 地址
				// A stored time that fails to parse throws, which ends the loop; the rows already
				// added stay in the list.
				markerTemp.put("user_news_create", SystemUtil.dateToDateTime(SystemUtil.date_formate5.parse(result.getString(3)),context));//3创建时间
				markerTemp.put("addressname", result.getString(4));//4地点名
				markerTemp.put("latitude", result.getString(5));	//	纬度					
				markerTemp.put("longitude", result.getString(6));	//	经度				
				newsMapList.add(markerTemp);
				result.moveToNext();
			}
		} catch (Exception ex) {
			SystemUtil.Log("NewsDBHelper.loadAll", ex.getMessage(), "e");
		} finally {
			if (result != null)
				result.close();
			// Runs on both success and failure, so closeDB is always called once reading ends.
			this.closeDB();
		}
	}
	
	/**
	 * 创建表
	 */
	public void onCreate(SQLiteDatabase db) {
		// There is no key or unique constraint, so saving the same notice twice stores two rows.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + this.getTbName()
				+ " (user_news_avatar VARCHAR,user_news_notice VARCHAR," +
						"user_news_address VARCHAR, user_news_create VARCHAR, " +
						"addressname VARCHAR, latitude VARCHAR, longitude VARCHAR )");
	}

	
	/**
	 * 版本升级时不做处理
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	


}
