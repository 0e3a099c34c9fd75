/*
 * Keeps a small SQLite table of username, type, uvid and vid rows, with no key, recording which
 * uvid and vid a user saved under each type. sava replaces whatever the user had under a type with
 * one new row, so a username and type pair normally holds at most one row, which loadAll and count
 * then read. The other methods delete, test or count rows by username, type, uvid or vid. Each
 * query binds its arguments through String.valueOf, so a null argument is matched as the text
 * null.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.util.SystemUtil;

public class MessageServiceDBHelper extends DBHelper {

	public MessageServiceDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {// 初始化数据库
		super(context, name, factory, version);
		this.setTbName(name);
		onCreate(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + getTbName()
				+ " (username VARCHAR,type VARCHAR,uvid VARCHAR,vid VARCHAR)");
	}

	/**
	 * Both deletes run before the insert and together leave no earlier row for this username and
	 * type, so the new row replaces the old one; the result is true even if a delete fails, since
	 * only an exception from the insert sets false.
	 */
	public boolean sava(String username, String type, String uvid, String vid) {

		delete(username, type, uvid, vid);//清空该用户该类型下此vid的记录

		delete(username, type);//清空该用户该类型的所有记录

		boolean flag = true;
		try {

			ContentValues values = new ContentValues();

			values.put("username", SystemUtil.isStrNull(username));
			values.put("type", SystemUtil.isStrNull(type));
			values.put("uvid", SystemUtil.isStrNull(uvid));
			values.put("vid", SystemUtil.isStrNull(vid));
			db.insert(getTbName(), null, values);

		} catch (Exception e) {
			flag = false;
			SystemUtil.Log(e);
		}
		return flag;
	}

	public boolean delete(String username, String type, String uvid, String vid) {
		boolean flag = true;
		try {

			String sql = "delete  from " + getTbName() + " where username = ?"
					+ " and type = ? and vid = ?";
			db.execSQL(sql, new Object[] { String.valueOf(username), String.valueOf(type),
					String.valueOf(vid) });
		} catch (Exception e) {
			SystemUtil.Log(e);
			flag = false;
		}

		return flag;
	}

	public boolean delete(String username, String type) {
		boolean flag = true;
		try {

			String sql = "delete  from " + getTbName() + " where username = ?"
					+ " and type = ?";
			db.execSQL(sql, new Object[] { String.valueOf(username), String.valueOf(type) });
		} catch (Exception e) {
			SystemUtil.Log(e);
			flag = false;
		}

		return flag;
	}

	/**
	 * Removes this user's rows for the vid under every type.
	 */
	public boolean deleteUid(String username, String vid) {
		boolean flag = true;
		try {

			String sql = "delete  from " + getTbName() + " where username = ?"
					+ " and vid = ?";
			db.execSQL(sql, new Object[] { String.valueOf(username), String.valueOf(vid) });
		} catch (Exception e) {
			SystemUtil.Log(e);
			flag = false;
		}

		return flag;
	}

	/**
	 * Whether the uvid (id) is saved for the username (uid) and type; false also when the query
	 * fails.
	 */
	public boolean loadAll(String uid, String type, String id) {

		boolean flag = true;

		try {

			String sql = "select * from " + getTbName() + " where username = ?"
					+ " and type = ? and uvid = ?";
			Cursor result = db.rawQuery(sql, new String[] { String.valueOf(uid), String.valueOf(type), String.valueOf(id) });
			// moveToFirst is true only when at least one row matches, and that becomes the answer.
			flag = result.moveToFirst();
			result.close();
		} catch (Exception e) {
			SystemUtil.Log(e);
			flag = false;
		}

		return flag;

	}

	/**
	 * Returns the uvid saved for the username and type, or 0 when none is found or it is not numeric.
	 */
	public Integer loadAll(String uid, String type) {
		Cursor result = null;

		Integer id = 0;

		try {
			result = db.rawQuery("select  uvid  from " + getTbName()
					+ " where username = ? and type = ?",
					new String[] { String.valueOf(uid), String.valueOf(type) });

			// If several rows match, the last parsed uvid wins; a non-numeric uvid throws out of
			// the loop and leaves the value read so far.
			result.moveToFirst();
			while (!result.isAfterLast()) {

				id = Integer.parseInt(result.getString(0));

				result.moveToNext();
			}
		} catch (Exception e) {
			// 打印异常信息
			SystemUtil.Log(e);

		} finally {
			if (result != null) {
				result.close();
			}
		}

		return id;

	}

	public Integer count(String username, String type) {
		Cursor result = null;
		Integer count = 0;

		try {
			// count(1) counts every matching row, including rows whose uvid is null.
			result = db.rawQuery("select count(1) from " + getTbName()
					+ " where username = ? and  type = ?",
					new String[] { String.valueOf(username), String.valueOf(type) });

			result.moveToFirst();
			while (!result.isAfterLast()) {
				count = Integer.parseInt(result.getString(0));
				result.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (result != null) {
				result.close();
			}
		}

		return count;
	}

	/**
	 * Counts the uvid entries saved for the username and type.
	 */
	public Integer countuvid(String uid, String type) {
		Cursor result = null;
		Integer count = 0;

		try {
			// count(uvid) skips rows whose uvid is null, so this can be lower than count for the
			// same arguments.
			result = db.rawQuery("select count(uvid) from " + getTbName()
					+ " where username = ? and  type = ?",
					new String[] { String.valueOf(uid), String.valueOf(type) });

			result.moveToFirst();
			while (!result.isAfterLast()) {
				count = Integer.parseInt(result.getString(0));
				result.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (result != null) {
				result.close();
			}
		}

		return count;
	}

	public Integer countTatol(String vid) {
		Cursor result = null;
		Integer count = 0;

		try {
			// Counts rows for this vid across all users and types.
			result = db.rawQuery("select count(1) from " + getTbName()
					+ " where vid = ?", new String[] { String.valueOf(vid) });

			result.moveToFirst();
			while (!result.isAfterLast()) {
				count = Integer.parseInt(result.getString(0));
				result.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (result != null) {
				result.close();
			}
		}

		return count;
	}

}
