/*
 * Holds the prize slots of a lucky-draw wheel per mcid: prize id, image and name. save adds a
 * Prize row, and setAdd adds a "try again" slot with pid -1 and a drawable resource id as image.
 * loadAll lists an mcid's slots and falls back to that same try-again slot when none exist.
 * getName finds a prize name by pid, and refresh deletes an mcid's slots so a new set can be
 * saved.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.Prize;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * 打开抽奖转轮的数据库
 * 
 */
public class LuckWheelDBHelper extends DBHelper {

	public LuckWheelDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory cursorFactory, int version) {
		super(context, name, cursorFactory, version);
		this.setTbName(name);
		this.onCreate(db);
	}	
	
	@Override
	public void onCreate(SQLiteDatabase db){
		// Columns mcid, pid, img and name map to indexes 0-3 read by loadAll; there is no key, so
		// saving the same prize twice adds two rows.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+this.getTbName()+" (mcid VARCHAR,pid VARCHAR,img VARCHAR,name VARCHAR)");
	}
	 
	@Override
	public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){
		
	}
	/**
	 * 保存
	 * 
	 */
	public boolean save(Prize item, String mcid) {
		boolean b = false;
		try {

			ContentValues values = new ContentValues();
			
			values.put("mcid", mcid);
			values.put("pid", item.getPid());
			// img holds the link from getImageSrc; an exception there, as from a short string,
			// makes save return false.
			values.put("img", getImageSrc(item.getImagesrc()));
			values.put("name", SystemUtil.isStrNull(item.getName()));

			db.insert(this.getTbName(), null, values);
			b = true;
		} catch (Exception e) {
			
		}
		return b;
	}
	/**
	 * 抽奖次数是否详尽时再送一次
	 */
	public void setAdd(String mcid) {
		ContentValues values = new ContentValues();
		try {
			values.put("mcid", mcid);
			values.put("pid", -1);
			// The int resource id goes into a VARCHAR column, so loadAll reads it back as the
			// decimal text of the id.
			values.put("img", R.drawable.gift);
			values.put("name", "感谢参与，再来一次吧");

			db.insert(this.getTbName(), null, values);
	
		} catch (Exception e) {
			SystemUtil.Log(e);	
		}
    }
	/**
	 * 检查是否有http字样,有则不变,无则是一个拼的字符
	 */
	public static String getImageSrc(String imageSrc) {
		String str = null ;
		if(imageSrc!=null && !"".equals(imageSrc))
		{
			// substring(0, 4) throws StringIndexOutOfBoundsException for non-empty strings shorter
			// than four characters, e.g. "a.p", and nothing here catches it.
			if ("http".equals(SystemUtil.isStrNull(imageSrc.substring(0, 4))))
				str = imageSrc;
			else
				str =  "http://images.example/image" + imageSrc;
		}else{
			str="";
		}
		return str;
	}

	/**
	 * 取出
	 * 
	 */
	public void loadAll(
			ArrayList<WeakHashMap<String, Object>> menuMapList ,String mcid) {
		Cursor rs = null;
		try {
			String sql = "select * from " + this.getTbName()+" where mcid = ?";
			rs = db.rawQuery(sql, new String[]{String.valueOf(mcid)});
			// An empty result yields one default slot matching setAdd, except that pid and img
			// stay Integer objects here instead of strings.
			if (!rs.moveToFirst()) {
				WeakHashMap<String, Object> menuMap = new WeakHashMap<String, Object>();
				menuMap.put("mcid",mcid);
				menuMap.put("pid",-1);
				menuMap.put("img", R.drawable.gift);
				menuMap.put("name","感谢参与，再来一次吧");
				menuMapList.add(menuMap);
			} else {
				while (!rs.isAfterLast()) {
					WeakHashMap<String, Object> menuMap = new WeakHashMap<String, Object>();
					menuMap.put("mcid",rs.getString(0));
					menuMap.put("pid",rs.getString(1));
					menuMap.put("img", rs.getString(2));
					menuMap.put("name",rs.getString(3));
					menuMapList.add(menuMap);
					rs.moveToNext();
				}
			}
		} catch (Exception e) {
			// Errors are logged, and slots already added stay in the list.
			SystemUtil.Log("FoodMenuDBHelper.save",e.getMessage(),"e");
		} finally {
			if (rs != null)
				rs.close();
		}
	}
	
	/**
	 * 取出奖品
	 * @param pid
	 * @return
	 */
	public String getName(String pid) {
		Cursor rs = null;
		String getname = "";
		try {
			String sql = "select name from " + this.getTbName()
					+ " where pid = ?";
			rs = db.rawQuery(sql, new String[]{String.valueOf(pid)});
			rs.moveToFirst();
			// pid is not unique across mcids, so with several matches the last row returned wins;
			// no match gives "".
			while (!rs.isAfterLast()) {
				getname = rs.getString(0);
				rs.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log("LuckwheelDBHelper.save", e.getMessage(),"e");
		} finally {
			if (rs != null)
				rs.close();
		}
		return getname;
	}
	/**
	 * 抽奖转轮，每次抽奖更新
	 * @param mcid
	 */
	public void refresh(String mcid)
	{
		String sql="delete from "+this.getTbName()+" where mcid=?";
		// There is no try here, so a database error reaches the caller, unlike in the other
		// methods of this class.
		db.execSQL(sql, new Object[]{String.valueOf(mcid)});
	}
}
