/*
 * Caches check-in notices in a SQLite table named after the name passed to the constructor, using
 * the inherited db handle. Each row is keyed either by a numeric uid or by a username, depending
 * on which save overload wrote it. The loadAll overloads read rows back into lists of maps, and
 * refresh deletes rows by the same key. The constructor creates the table, so callers can save or
 * load straight away.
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

public class UserCheckinsDBHelper extends DBHelper {

	/**
	 * These column names also serve as the map keys that loadData fills.
	 */
	public static final String MAPCHGELATITUDE = "latitude";
	public static final String MAPCHGELONGITUDE = "longitude";
	public static final String MAPCHGEADDRESSNAME = "addressname";
	public static final String USER_USERCHECKINS_AVATAR = "user_usercheckins_avatar";
	public static final String USER_USERCHECKINS_NOTICE = "user_usercheckins_notice";
	public static final String USER_USERCHECKINS_ADDRESS = "user_usercheckins_address";
	public static final String USER_USERCHECKINS_CREATE = "user_usercheckins_create";
	public static final String UID = "uid";
	public static final String USER_NAME = "username";

	public UserCheckinsDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.setTbName(name);
		// The table must exist before any save or load; CREATE TABLE IF NOT EXISTS lets repeated
		// construction run without error.
		onCreate(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order matters: loadData reads columns 0 to 6 by position, so a reorder here
		// shifts every value it reads.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ getTbName()
				+ " ("
				+ MAPCHGELATITUDE
				+ " VARCHAR,"
				+ MAPCHGELONGITUDE
				+ " VARCHAR,"
				+ MAPCHGEADDRESSNAME
				+ " VARCHAR, "
				+ USER_USERCHECKINS_AVATAR + " VARCHAR, "
				+ USER_USERCHECKINS_NOTICE + " VARCHAR, "
				+ USER_USERCHECKINS_ADDRESS + " VARCHAR, "
				+ USER_USERCHECKINS_CREATE + " VARCHAR, " + UID + " VARCHAR,"
				+ USER_NAME + " VARCHAR)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Saves a row keyed by uid and leaves username empty, so only loadAll(int) and refresh with an
	 * empty username reach it. Returns false if building or inserting throws, otherwise true.
	 */
	public boolean save(Notice userCheckins, int uid) {
		boolean result = false;
		try {
			ContentValues cv = new ContentValues();
			cv.put(MAPCHGELATITUDE, userCheckins.getLatitude());
			cv.put(MAPCHGELONGITUDE, userCheckins.getLongitude());
			// Only this overload passes the source through SystemUtil.isReplace; the username
			// overload stores it unchanged.
			cv.put(MAPCHGEADDRESSNAME,
					SystemUtil.isReplace(userCheckins.getSource()));
			cv.put(USER_USERCHECKINS_AVATAR, userCheckins.getUsername());
			cv.put(USER_USERCHECKINS_NOTICE, userCheckins.getContent());
			cv.put(USER_USERCHECKINS_ADDRESS, getCheckinssAddress(userCheckins));
			cv.put(USER_USERCHECKINS_CREATE,
					SystemUtil.dateToDateTime(userCheckins.getCreated(),
							this.context));
			cv.put(UID, uid);
			cv.put(USER_NAME, "");
			db.insert(getTbName(), null, cv);
			result = true;
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}

	/**
	 * Saves a row keyed by username and stores an empty uid, so loadAll(int) never returns it.
	 */
	public boolean save(Notice userCheckins, String username) {
		boolean result = false;
		try {
			ContentValues cv = new ContentValues();
			cv.put(MAPCHGELATITUDE, userCheckins.getLatitude());
			cv.put(MAPCHGELONGITUDE, userCheckins.getLongitude());
			cv.put(MAPCHGEADDRESSNAME, userCheckins.getSource());
			cv.put(USER_USERCHECKINS_AVATAR, userCheckins.getUsername());
			cv.put(USER_USERCHECKINS_NOTICE, userCheckins.getContent());
			cv.put(USER_USERCHECKINS_ADDRESS, getCheckinssAddress(userCheckins));
			cv.put(USER_USERCHECKINS_CREATE,
					SystemUtil.dateToDateTime(userCheckins.getCreated(),
							this.context));
			cv.put(UID, "");
			cv.put(USER_NAME, username);
			db.insert(getTbName(), null, cv);
			result = true;
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}

	/**
	 * Type 2 yields the username, a space and the shout string; any other type, or null, yields
	 * username@source. For example, username "amy" with source "Park" gives "amy@Park".
	 * String.valueOf turns a null username into "null".
	 */
	private String getCheckinssAddress(Notice userCheckins) {
		if (userCheckins.getType() != null
				&& userCheckins.getType().intValue() == 2) {
			return new StringBuilder(String.valueOf(userCheckins.getUsername())).append(" ")
					.append(this.context.getString(R.string.shout)).toString();
		} else {
			return new StringBuilder(String.valueOf(userCheckins.getUsername())).append("@")
					.append(userCheckins.getSource()).toString();
		}
	}

	public void loadAll(
			ArrayList<WeakHashMap<String, Object>> userCheckinsMapList,
			int loginUserID) {
		Cursor rs = null;
		try {
			// The uid is written into the SQL text as a quoted literal, which matches the value
			// save(Notice, int) stored.
			rs = db.rawQuery("select * from " + getTbName() + " where "
					+ UID + " = '" + loginUserID + "'", null);
			// loadData closes the cursor and calls closeDB itself, before this finally block runs.
			loadData(userCheckinsMapList, rs);
		} catch (Exception ex) {
			SystemUtil.Log(ex);
		} finally {
			if (rs != null) {
				rs.close();
			}
			closeDB();
		}
	}

	public void loadAll(
			ArrayList<WeakHashMap<String, Object>> userCheckinsMapList,
			String userName) {
		Cursor rs = null;
		try {
			rs = db.rawQuery("select * from " + getTbName() + " where "
					+ USER_NAME + " = ?", new String[] { String.valueOf(userName) });
			loadData(userCheckinsMapList, rs);
		} catch (Exception ex) {
			SystemUtil.Log(ex);
		} finally {
			if (rs != null) {
				rs.close();
			}
			closeDB();
		}
	}

	/**
	 * Appends to the caller's list without clearing it. Only the first seven columns are copied,
	 * so uid and username never reach the maps. If an exception is thrown, the rows added so far
	 * stay in the list.
	 */
	private void loadData(
			ArrayList<WeakHashMap<String, Object>> userCheckinsMapList,
			Cursor rs) {
		try {
			rs.moveToFirst();
			while (!rs.isAfterLast()) {
				WeakHashMap<String, Object> item = new WeakHashMap<String, Object>();
				item.put(MAPCHGELATITUDE, rs.getString(0));
				item.put(MAPCHGELONGITUDE, rs.getString(1));
				item.put(MAPCHGEADDRESSNAME, rs.getString(2));
				item.put(USER_USERCHECKINS_AVATAR, rs.getString(3));
				item.put(USER_USERCHECKINS_NOTICE, rs.getString(4));
				item.put(USER_USERCHECKINS_ADDRESS, rs.getString(5));
				item.put(USER_USERCHECKINS_CREATE, rs.getString(6));

				userCheckinsMapList.add(item);
				rs.moveToNext();
			}
		} catch (Exception ex) {
			SystemUtil.Log(ex);
		} finally {
			if (rs != null) {
				rs.close();
			}
			closeDB();
		}
	}

	public void refresh(String userName, int uid) {
		// A non-empty username deletes by username; null or "" falls back to uid. For example,
		// refresh("", 5) deletes the rows where uid = '5'.
		if (userName != null && !"".equals(userName)) {
			db.execSQL("delete from " + getTbName() + " where "
					+ USER_NAME + "=?", new Object[] { userName });
		} else {
			db.execSQL("delete from " + getTbName() + " where " + UID + "='"
					+ uid + "'");
		}
	}
}
