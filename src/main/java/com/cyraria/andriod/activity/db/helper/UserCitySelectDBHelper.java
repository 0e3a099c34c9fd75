/*
 * Stores city names and ids in a SQLite table. The table is created with two columns, and the
 * constructor then adds a third column, C, through updateAlterTable. save skips ids that already
 * exist, selectCityiId maps a name to its id, and the two loadAll overloads copy rows into maps.
 * Each row is flagged "1" under SELECT when its name matches the given city, and "0" otherwise.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class UserCitySelectDBHelper extends DBHelper {

	public static final String NAME = "name";
	public static final String ID = "id";
	public static final String SELECT = "cityselect";

	/**
	 * Column C is not in CREATE TABLE; onUpdate adds it, so it sits at index 2 after name and id.
	 */
	public static final String C = "c";

	public UserCitySelectDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.setTbName(name);
		// The create step has to run first, because the alter in onUpdate needs the table to
		// exist.
		onCreate(db);
		// update
		onUpdate();
	}

	private void onUpdate() {
		try {
			// Any exception from adding the column is logged, and construction continues.
			updateAlterTable(getTbName(), C, "VARCHAR");
		} catch (Exception ex) {
			// 更新错误
			SystemUtil.Log(ex);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + getTbName() + " (" + NAME
				+ " VARCHAR," + ID + " VARCHAR)");
	}

	/**
	 * Returns false without inserting when a row with this id already exists. The finally block
	 * still closes the cursor and the database on that early return.
	 */
	public boolean save(String name, String id, String str) {
		boolean result = false;
		Cursor rs = null;
		try {
			String sl = "select * from " + getTbName() + " where " + ID
					+ " = ?";
			rs = db.rawQuery(sl, new String[] { String.valueOf(id) });

			if (rs.getCount() > 0) {
				return result;
			} else {
				ContentValues cv = new ContentValues();
				cv.put(NAME, name);
				cv.put(ID, id);
				cv.put(C, str);
				db.insert(getTbName(), null, cv);
			}
			result = true;
		} catch (Exception ex) {
			SystemUtil.Log(ex);
		} finally {
			if (rs != null) {
				rs.close();
			}
			closeDB();
		}
		return result;
	}

	/**
	 * Returns the id of the last matching row, or 0 when no row matches. If parsing throws, the
	 * last id parsed so far is kept. For example, a single row with id "12" returns 12.
	 */
	public int selectCityiId(String cityname) {
		int id = 0;
		Cursor rs = null;
		try {
			rs = db.rawQuery("select " + ID + " from " + getTbName() + "  where " + NAME
					+ " = ?", new String[] { String.valueOf(cityname) });
			rs.moveToFirst();
			while (!rs.isAfterLast()) {
				String result = rs.getString(0);
				id = Integer.parseInt(result);
				rs.moveToNext();
			}
			return id;
		} catch (Exception ex) {
			SystemUtil.Log(ex);
		} finally {
			if (rs != null) {
				rs.close();
			}
			closeDB();
		}

		return id;
	}

	public void loadAll(ArrayList<WeakHashMap<String, Object>> mapList, String cityoselect, String str) {
		Cursor rs = null;
		try {
			// A non-empty str keeps only the rows whose C equals it; otherwise every row is read.
			if(str != null && !"".equals(str)){
				rs = db.rawQuery("select * from " + getTbName() + " where  "	+ C + " = ?", new String[] { str });
			}else{
				rs = db.rawQuery("select * from " + getTbName(), null);
			}
			
			rs.moveToFirst();
			while (!rs.isAfterLast()) {
				WeakHashMap<String, Object> item = new WeakHashMap<String, Object>();
				item.put(NAME, rs.getString(0));
				item.put(ID, rs.getString(1));
				// The literal text "null" counts as no selection, the same as null or "". For
				// example, cityoselect "Paris" marks only the row named "Paris" with "1".
				if(cityoselect != null && !"".equals(cityoselect) && !"null".equals(cityoselect)){
					if(rs.getString(0).equals(cityoselect)){
						item.put(SELECT,"1");
					}else{
						item.put(SELECT,"0");
					}
				}else{
					item.put(SELECT,"0");
				}
				
				mapList.add(item);
				rs.moveToNext();
			}
		} catch (Exception ex) {
			SystemUtil.Log("UserCitySelectDBHelper.loadAll", ex.getMessage(), "e");
		} finally {
			if (rs != null) {
				rs.close();
			}
			closeDB();
		}
	}
	
	/**
	 * Rows come back sorted by C in ascending order, and each map also carries C, unlike the
	 * WeakHashMap overload.
	 */
	public void loadAll(List<ContentValues> mapList, String cityoselect) {
		Cursor rs = null;
		try {
			rs = db.rawQuery("select * from " + getTbName() + " order by "	+ C + " asc", null);
			rs.moveToFirst();
			while (!rs.isAfterLast()) {
				ContentValues item = new ContentValues();
				item.put(NAME, rs.getString(0));
				item.put(ID, rs.getString(1));
				item.put(C, rs.getString(2));
				if(cityoselect != null && !"".equals(cityoselect) && !"null".equals(cityoselect)){
					if(rs.getString(0).equals(cityoselect)){
						item.put(SELECT,"1");
					}else{
						item.put(SELECT,"0");
					}
				}else{
					item.put(SELECT,"0");
				}
				mapList.add(item);
				rs.moveToNext();
			}
		} catch (Exception ex) {
			SystemUtil.Log("UserCitySelectDBHelper.loadAll", ex.getMessage(), "e");
		} finally {
			if (rs != null) {
				rs.close();
			}
			closeDB();
		}
	}
}
