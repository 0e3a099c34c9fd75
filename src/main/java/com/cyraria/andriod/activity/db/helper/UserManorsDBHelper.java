/*
 * Stores and lists a user's saved places in a SQLite table named after the name the helper is
 * constructed with, with rows grouped by a uid text column. The constructor creates the table and
 * then appends a location column, so every row has six columns in a fixed order that loadAll reads
 * by index. save inserts one row per call, and loadAll turns each matching row into a map appended
 * to the caller's list.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.UserManor;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class UserManorsDBHelper extends DBHelper {
	public UserManorsDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		setTbName(name);
		// Creation has to run before onUpdate so that the table already exists when the location
		// column is added to it.
		onCreate(db);

		onUpdate();
	}

	
	private void onUpdate() {
		try {
			updateAlterTable(getTbName(), "location", "VARCHAR");
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		
	}


	public boolean save(UserManor userManor,int uid) {
		// Stays false when any step throws, because the exception is swallowed without logging.
		boolean bol = false;
		try {
			ContentValues values = new ContentValues();
			values.put("uid", uid);
			values.put("addressname", userManor.getAddressName());
			// The stored value is display text: a localized prefix string followed by the
			// formatted date.
			values.put("createdtime", context.getString(R.string.created_tiem_text)+
					SystemUtil.dateToDateTime(userManor.getTime(), context));
			values.put("latitude", userManor.getLatitude());
			values.put("longitude", userManor.getLongitude());
			values.put("location", SystemUtil.isStrNull(userManor.getLocation()));
			
			db.insert(getTbName(), null, values);
			bol = true;
		} catch (Exception e) {
		}
		
		return bol;

	}
	public void loadAll(ArrayList<WeakHashMap<String, Object>> userManorMapList,int uid) {
		Cursor result = null;
		try {
			// uid is compared as quoted text, which matches the VARCHAR column.
			result = db.rawQuery("select * from " + getTbName() + " where uid = '"
					+ uid + "'", null);
			result.moveToFirst();
			while (!result.isAfterLast()) {
				WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
				// Indexes follow the table's column order: uid, addressname, createdtime,
				// latitude, longitude, then location, which onUpdate appended.
				map.put("uid", result.getString(0));
				// manor_image is derived from the address name column through
				// SystemUtil.getAddressType.
				map.put("manor_image", SystemUtil.getAddressType(result.getString(1), context));
				map.put("addressname", result.getString(1));
				map.put("createdtime", result.getString(2));
				map.put("latitude", result.getString(3));
				map.put("longitude", result.getString(4));
				map.put("location", result.getString(5));
				
				userManorMapList.add(map);
				result.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log("UserManorsDBHelper.loadByUdid", e.getMessage(), "e");
		} finally {
			if (result != null) {
				result.close();
			}
			// The cursor is closed and closeDB is called whether the loop finishes or throws.
			closeDB();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + getTbName() + " (" + 
						"uid VARCHAR," + 
						"addressname VARCHAR," + 
						"createdtime VARCHAR," + 
						"latitude VARCHAR," + 
						"longitude VARCHAR" + 
						")");
		
		
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
