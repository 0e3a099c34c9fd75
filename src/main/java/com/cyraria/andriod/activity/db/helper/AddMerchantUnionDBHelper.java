/*
 * Keeps merchant-union entries in a SQLite table named by the constructor's name argument. The
 * constructor sets that table name, then creates the table, then calls an empty update hook, and
 * the other methods read the name back through getTbName. sava inserts one row of seven text
 * columns, countcid counts rows for a merchant and user pair, and loadAllucid returns a cuid
 * looked up by phone, falling back to 0.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.util.SystemUtil;

/**
 * 加盟商家表
 * 
 */
public class AddMerchantUnionDBHelper extends DBHelper {
	/**
	 * 
	 * @param context
	 *            上下文
	 * @param name
	 *            名字
	 * @param factory
	 *            游标工厂
	 * @param version
	 *            版本号
	 */

	public AddMerchantUnionDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		// The table name must be set first because the CREATE statement in onCreate builds its SQL
		// from getTbName.
		this.setTbName(name);
		// onCreate is run on every construction, and it does nothing when super.db is null.
		onCreate(super.db);
		onUpdate();
	}

	/**
	 * 保存添加数据到数据库
	 */
	public boolean sava(String uvid, String vid, String mcid,
			String name, String servicedetail, String location,
			String relationmobile) {
		try {
			ContentValues values = new ContentValues();
			values.put("uvid", SystemUtil.isStrNull(uvid));
			values.put("vid", SystemUtil.isStrNull(vid));
			values.put("mcid", SystemUtil.isStrNull(mcid));
			values.put("name", SystemUtil.isStrNull(name));
			values.put("servicedetail", SystemUtil.isStrNull(servicedetail));
			values.put("location", SystemUtil.isStrNull(location));
			values.put("relationmobile", SystemUtil.isStrNull(relationmobile));

			// The row id that insert returns is not read, so the result reflects only whether an
			// exception was thrown.
			super.db.insert(this.getTbName(), null, values);

			return true;

		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * 统计指定商家和用户的记录数，出错时返回已读到的值
	 */
	public Integer countcid(String mcid, String uvid) {
		Cursor c = null;
		Integer v = new Integer("0");
		String sql = "select count(1) from " + this.getTbName()
				+ " where mcid = ? and uvid= ?";
		try {
			c = super.db.rawQuery(sql, new String[] { String.valueOf(mcid),
					String.valueOf(uvid) });

			// count(1) yields a single row, so the loop runs once; for example, three matching
			// rows give "3", which is parsed to 3.
			c.moveToFirst();
			while (!c.isAfterLast()) {

				v = Integer.parseInt(c.getString(0));

				c.moveToNext();
			}

		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return v;

	}

	/**
	 * 按手机号读取 cuid，返回最后一行的值
	 */
	public Integer loadAllucid(String phone) {
		Cursor c = null;
		Integer v = new Integer("0");
		String sql = "select cuid from " + this.getTbName()
				+ " where phone = ?";
		try {
			c = super.db.rawQuery(sql, new String[] { String.valueOf(phone) });

			// Each row overwrites v, so the last row's value wins, and no rows leaves 0.
			c.moveToFirst();
			while (!c.isAfterLast()) {

				v = Integer.parseInt(c.getString(0));

				c.moveToNext();
			}

		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return v;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (db != null) {
			// There is no key or constraint, so duplicate rows are allowed, and IF NOT EXISTS
			// keeps repeated construction from failing.
			String sql = "CREATE TABLE IF NOT EXISTS " + this.getTbName()
					+ " (uvid VARCHAR,vid VARCHAR," + "mcid VARCHAR,"
					+ "name VARCHAR," + "servicedetail VARCHAR,"
					+ "location VARCHAR," + "relationmobile VARCHAR" + ")";
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	private void onUpdate() {

	}

}
