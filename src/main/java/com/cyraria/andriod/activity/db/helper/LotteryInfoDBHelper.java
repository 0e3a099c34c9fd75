/*
 * Keeps prize description texts in a one-column table named after the constructor argument and
 * returns them as one-entry maps. save appends a row per call with no key, so duplicates
 * accumulate; loadAll reads every row in query order and, unlike the other helpers' readers, does
 * not call closeDB.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.UserPrize;

import java.util.ArrayList;
import java.util.WeakHashMap;

 /**
 * 中奖信息
 * 用于在本地数据库中保存、读取中奖信息
 */
public class LotteryInfoDBHelper extends DBHelper {

	public LotteryInfoDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory cursorFactory, int version) {
		super(context, name, cursorFactory, version);
		this.setTbName(name);
		this.onCreate(db);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db){
		db.execSQL("CREATE TABLE IF NOT EXISTS "+this.getTbName()+" (prizedesc VARCHAR)");
	}
	
	/**
	 * 中奖信息
	 * 
	 */
	public void save(UserPrize item) {

		try {
			ContentValues values = new ContentValues();
			
			// The description passes through SystemUtil.isStrNull before insert; exceptions are
			// logged and otherwise ignored.
			values.put("prizedesc", SystemUtil.isStrNull(item.getPrizedesc()));
		
			db.insert(this.getTbName(), null, values);
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}
	
	
	/**
	 * 中奖信息
	 * 
	 */
	public void loadAll(ArrayList<WeakHashMap<String, Object>> merchantPrizeMapList) {
		Cursor rs = null;
		
		try {

			String sql = "select * from " + this.getTbName();
			rs = db.rawQuery(sql, null);
			// On an empty table moveToFirst leaves isAfterLast true, so the loop adds nothing and
			// the caller's list is unchanged.
			rs.moveToFirst();

			while (!rs.isAfterLast()) {
				WeakHashMap<String, Object> merchantPrizeMap = new WeakHashMap<String, Object>();
				
				merchantPrizeMap.put("prizedesc", rs.getString(0));
				
				merchantPrizeMapList.add(merchantPrizeMap);
				rs.moveToNext();
			}
		} catch (Exception e) {
			// On failure, maps added before the error remain in the caller's list.
			SystemUtil.Log(e);
		} finally {
			if (rs != null)
				rs.close();
		}
	}
}
