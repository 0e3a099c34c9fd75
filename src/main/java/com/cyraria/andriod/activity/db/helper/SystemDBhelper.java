/*
 * Stores named time values in a small SQLite table, keyed by name and type. The constructor first
 * creates the table with only time and name, then adds a type column through updateAlterTable.
 * This order is needed because update, insertsys, selectday and selectValue all filter or write on
 * type. Reads take the last matching row, so repeated inserts for one name and type act as a log
 * whose latest entry wins. isUserClean also clears rows from a separate table when that table
 * exists.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.util.SystemUtil;

public class SystemDBhelper extends DBHelper {

	public SystemDBhelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		this.setTbName(name);
		this.onCreate(this.db);
		this.onUpdate();
	}
	
	/**
	 * A failure here is logged and not thrown, so construction still finishes.
	 */
	private void onUpdate() {
		try {
			this.updateAlterTable(this.getTbName(), "type", "VARCHAR");
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ this.getTbName() + " (time VARCHAR,name VARCHAR)");
	}

	/**
	 * 更新数据信息
	 * 
	 * @param time
	 * @param name
	 * @param type
	 * @return
	 */
	public boolean update(String time, String name, String type) {
		boolean bol = false;
		try {
			String sql = "update " + this.getTbName()
					+ " set time   = ?  where name = ? and type = ?";

			// execSQL does not report how many rows changed, so true is returned even when no row
			// matched name and type.
			db.execSQL(sql, new Object[] { String.valueOf(time), String.valueOf(name), String.valueOf(type) });
			bol = true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		return bol;
	}

	/**
	 * 插入数据
	 * 
	 * @param time
	 * @param name 
	 * @param type
	 * @return
	 */
	public boolean insertsys(String time, String name, String type) {
		// No duplicate check is made, so calling this again for the same name and type adds a
		// second row instead of replacing the first.
		boolean bol = false;
		try {
			ContentValues cv = new ContentValues();
			cv.put("time", time);
			cv.put("name", name);
			cv.put("type", type);
			db.insert(this.getTbName(), null, cv);
			bol = true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		return bol;
	};

	/**
	 * 
	 * @param name
	 * @param type 
	 * @return 天数
	 */
	public int selectday(String name, String type) {
		Cursor temCursor = null;
		int day = 0;
		try {
			temCursor = this.db.rawQuery("select * from "
					+ this.getTbName() + "  where name = ? and type = ?",
					new String[] { String.valueOf(name), String.valueOf(type) });
			temCursor.moveToFirst();
			// Each matching row overwrites day, so the last one wins. For example, rows with time
			// "3" and then "7" give 7. If no row matches, the result is 0. If parsing fails, the
			// exception is logged and the earlier value is kept.
			while (!temCursor.isAfterLast()) {
				day = Integer.parseInt(temCursor.getString(0));
				temCursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (temCursor != null) {
				temCursor.close();
			}
			this.closeDB();
		}
		return day;
	}

	/**
	 * 获取保存的时间值
	 * 
	 * @param name
	 * @param type
	 * @return
	 */
	public String selectValue(String name, String type) {
		Cursor temCursor = null;
		String curTime = "";
		try {
			temCursor = this.db.rawQuery("select time from " + this.getTbName()
					+ "  where name = ? and type = ?",
					new String[] { String.valueOf(name), String.valueOf(type) });
			temCursor.moveToFirst();
			// The last matching row wins here too; with no match, the empty string is returned.
			while (!temCursor.isAfterLast()) {
				curTime = temCursor.getString(0);
				temCursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (temCursor != null) {
				temCursor.close();
			}
			this.closeDB();
		}
		return curTime;
	}

	/**
	 * Returns true both after deleting and when the other table does not exist. It returns false
	 * only if the delete throws.
	 */
	public boolean isUserClean() {
		boolean bol = true;
		try {
			if (tabIsExist("currentUserDBHelper")) {
				this.db.execSQL("delete from  currentUserDBHelper");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bol = false;
		}
		return bol;
	}

	/**
	 * 该名称的记录是否存在
	 * 
	 * @param name
	 * @return
	 */
	public boolean getName(String name) {
		Cursor temCursor = null;
		boolean bol = false;
		try {
			temCursor = this.db.rawQuery("select * from " + this.getTbName()
					+ "  where name = ?", new String[] { String.valueOf(name) });
			temCursor.moveToFirst();
			// Only the first matching row is checked, with its column 1 (name) compared against
			// the argument.
			if (!temCursor.isAfterLast()) {
				if (name.equals(temCursor.getString(1))) {
					bol = true;
				}
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (temCursor != null) {
				temCursor.close();
			}
			this.closeDB();
		}
		return bol;
	}

}
