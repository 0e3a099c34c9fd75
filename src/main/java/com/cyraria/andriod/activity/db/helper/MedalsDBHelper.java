/*
 * Keeps one row per saved medal in a SQLite table named by the constructor's name argument, tagged
 * with the owning user's uid. save writes a medal's name, image address and details. loadAll reads
 * every row for a uid back as maps into the caller's list, using column positions that match
 * onCreate.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.Medal;

import java.util.List;
import java.util.WeakHashMap;

public class MedalsDBHelper extends DBHelper {
	
	public MedalsDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		setTbName(name);
		this.onCreate(db);
	}

	/**
	 * There is no key or duplicate check, so saving the same medal twice stores two rows. Any
	 * exception is swallowed and shows only as a false return.
	 */
	public boolean save(Medal medal, int uid) {
		boolean isSave = false;
		
		try {
			ContentValues values = new ContentValues();
			values.put("uid", uid);
			values.put("ItemText", medal.getName());
			values.put("ItemImage", getMedalImageSrc(medal));
			values.put("details", medal.getDetail());
			db.insert(getTbName(), null, values);

			isSave = true;
		} catch (Exception e) {
		}
		return isSave;
	}
	
	/**
	 * Only a medal whose image string is exactly "got" gets an address, made of the fixed media
	 * prefix followed by getImagesrc(). Every other medal, including one with a null image string,
	 * gets "".
	 */
	private String getMedalImageSrc(Medal medal) {
		String imgsrc = "";
		if (medal.getImageString() != null && medal.getImageString().equals("got")) {	
			imgsrc = "http://media.example/image" + medal.getImagesrc();
		}
		return imgsrc;
		
	}

	public void loadAll(List<WeakHashMap<String, Object>> medalMapList, int uid) {
		Cursor s = null;
		try {
			// uid is quoted into the SQL as text, e.g. 7 gives where uid = '7', which matches the
			// VARCHAR column the int was stored into.
			s = db.rawQuery("select * from " + getTbName()+" where uid = '"+ uid +"'", null);
			s.moveToFirst();
			
			while (!s.isAfterLast()) {
				WeakHashMap<String, Object> medalMap = new WeakHashMap<String, Object>();
				// Indexes 0 to 3 follow the column order in onCreate, and every value, uid
				// included, is read back as a String.
				medalMap.put("uid", s.getString(0));
				medalMap.put("ItemText", s.getString(1));
				medalMap.put("ItemImage", s.getString(2));
				medalMap.put("details", s.getString(3));
				medalMapList.add(medalMap);
				s.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log("MedalsDBHelper.loadAll", e.getMessage(), "e");
		} finally {
			if (s != null)
				s.close();
			closeDB();
		}

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + getTbName()
				+ " (uid VARCHAR,ItemText VARCHAR,ItemImage VARCHAR,details VARCHAR)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
