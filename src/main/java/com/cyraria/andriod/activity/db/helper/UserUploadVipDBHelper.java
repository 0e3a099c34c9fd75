/*
 * Stores member-card records in one SQLite table whose name is the database name passed to the
 * constructor, with every row scoped to a username and, optionally, a cid. Writers turn a
 * UserUploadVip into ContentValues, prefixing image paths with a fixed image base URL. Readers
 * turn cursor rows into WeakHashMaps keyed for display code, reading columns by position in CREATE
 * TABLE order. The maps from loadByimageSrc use the keys that stringAtoObject and backImage read,
 * so those calls chain together. A back column holds a "0"/"1" flag that backImage toggles per
 * image and stop clears for the whole table.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.UserUploadVip;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Uses the db handle and table-name accessors inherited from DBHelper; the table is created and
 * migrated when the object is built, so no separate setup call is needed before use.
 */
public class UserUploadVipDBHelper extends DBHelper {

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Creates 21 columns in a fixed order; the read methods depend on that order through
		// getString(index), so inserting a column here shifts every index below.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ getTbName()
				+ " (vname VARCHAR,vnumber VARCHAR,mname VARCHAR, upvid VARCHAR primary key, uid VARCHAR, realName VARCHAR, phone VARCHAR, frontImageSrc VARCHAR, userImage VARCHAR, oppositeImageSrc VARCHAR, integral VARCHAR, vtype VARCHAR, description VARCHAR, balance VARCHAR, usercount VARCHAR, starttime VARCHAR,endtime VARCHAR,recName VARCHAR ,recTime VARCHAR ,recStatus VARCHAR ,back VARCHAR )");
	}

	/**
	 * The database name doubles as the table name, so two helpers built with the same name share
	 * one table.
	 */
	public UserUploadVipDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.setTbName(name);
		// Runs the create and the column migration on every construction; IF NOT EXISTS keeps the
		// create harmless once the table is there.
		onCreate(db);
		onUpdate();
	}

	/**
	 * Adds cid and then username after the 21 created columns; the readers take index 21 as cid,
	 * which holds only if cid is added before username.
	 */
	private void onUpdate() {
		try {
			updateAlterTable(getTbName(), "cid", "VARCHAR");
			updateAlterTable(getTbName(), "username", "VARCHAR");
		} catch (Exception e) {
			SystemUtil.Log(e);
		}

	}

	public void deleteData(String cid,String username) {
		try {
			// A null, empty, "null" or "0" cid counts as no company, and then every row for the
			// username is removed whatever its cid; the equals calls are written so a null cid
			// does not throw.
			if(!"".equals(cid) && !"null".equals(cid) && cid != null && !"0".equals(cid)) {
				db.execSQL("delete  from " + getTbName() + " where cid = ? and username=?",
						new Object[] { cid, String.valueOf(username) });
			} else {
				// String.valueOf turns a null username into the text "null", so a null username
				// only matches rows stored with that literal text.
				db.execSQL("delete  from " + getTbName() + " where username=?",
						new Object[] { String.valueOf(username) });
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}
	
	/**
	 * Overwrites the fields of the row that matches both username and upvid; uid, realName,
	 * userImage, recommender fields and back are left unchanged.
	 */
	public boolean updateLoadVip(UserUploadVip userUploadVip,String username) {
		try {
			ContentValues values = new ContentValues();
			values.put("vname", SystemUtil.isStrNull(userUploadVip.getVname()));
			values.put("vnumber", SystemUtil.isStrNull(userUploadVip.getVnumber()));
			values.put("mname", SystemUtil.isStrNull(userUploadVip.getMname()));
			values.put("integral", userUploadVip.getIntegral());
			values.put("balance", userUploadVip.getBalance());
			values.put("usercount", userUploadVip.getUserCount());
			values.put("starttime", SystemUtil.isDateNull(userUploadVip.getStarttime()));
			values.put("endtime", SystemUtil.isDateNull(userUploadVip.getEndtime()));
			values.put("frontImageSrc", getFrontImageSrc(userUploadVip));
			values.put("oppositeImageSrc", getOpdpositeImageSrc(userUploadVip));
			values.put("vtype", SystemUtil.isStrNull(userUploadVip.getVtype()));
			values.put("description", SystemUtil.isStrNull(userUploadVip.getDescription()));
			values.put("phone", SystemUtil.isStrNull(userUploadVip.getPhone()));
			values.put("cid", SystemUtil.isStringNull(userUploadVip.getCid()));
			values.put("upvid", userUploadVip.getUpvid());
			String[] qid = { username,SystemUtil.isStrNull(userUploadVip.getUpvid()) };
			// The count of rows changed is ignored, so true is returned even when no row matched;
			// false comes only from an exception.
			db.update(getTbName(), values, "username=? and upvid=?", qid);
			return true;
		} catch (Exception e) {
			SystemUtil.Log(e);
			return false;
		}
	}
	
	/**
	 * Returns true when no row with this upvid exists for the user.
	 */
	public boolean exisLoadVip(String upvid,String username) {
		Cursor result = null;
		boolean tag = false;
		try {
			result = db.rawQuery("select * from " + getTbName()
					+ " where upvid = ? and username = ?",
					new String[] { String.valueOf(upvid), String.valueOf(username) });
			if(result.getCount() > 0) {
				tag = false;
			} else {
				tag = true;
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
			// A failed query also returns false, so a caller that inserts only on true skips the
			// insert when the lookup fails.
			tag = false;
		}finally {
			if(result != null) {
				result.close();
			}
		}
		return tag;
	}

	/**
	 * Returns true only when the insert reports a row id; a null argument, an exception, or an
	 * insert that SQLite rejects (for example a second row with the same upvid, the primary key)
	 * all give false.
	 */
	public boolean save(UserUploadVip userUploadVip,String username) {

		boolean tag = false;
		if (userUploadVip != null) {
			try {
				ContentValues values = new ContentValues();
				values.put("vname", SystemUtil.isStrNull(userUploadVip
						.getVname()));
				values.put("vnumber", SystemUtil.isStrNull(userUploadVip
						.getVnumber()));
				values.put("mname", SystemUtil.isStrNull(userUploadVip
						.getMname()));
				values.put("upvid", SystemUtil.isStrNull(userUploadVip
						.getUpvid()));
				values.put("uid", SystemUtil.isStrNull(userUploadVip.getUid()));
				values.put("realName", SystemUtil.isStrNull(userUploadVip
						.getRealName()));
				values.put("phone",
						SystemUtil.isStrNull(userUploadVip.getPhone()));
				values.put("frontImageSrc", getFrontImageSrc(userUploadVip));
				values.put("userImage", SystemUtil.isStrNull(userUploadVip
						.getUserImage()));
				values.put("oppositeImageSrc",
						getOpdpositeImageSrc(userUploadVip));
				values.put("integral", userUploadVip.getIntegral());
				values.put("vtype",
						SystemUtil.isStrNull(userUploadVip.getVtype()));
				values.put("description",
						SystemUtil.isStrNull(userUploadVip.getDescription()));
				values.put("balance", userUploadVip.getBalance());
				values.put("usercount", userUploadVip.getUserCount());
				values.put("starttime",
						SystemUtil.isDateNull(userUploadVip.getStarttime()));
				values.put("endtime",
						SystemUtil.isDateNull(userUploadVip.getEndtime()));
				// 推荐人
				values.put("recName",
						SystemUtil.isStrNull(userUploadVip.getRecName()));
				// The empty-string concatenation stores a null recTime as the text "null" rather
				// than SQL NULL.
				values.put("recTime", userUploadVip.getRecTime() + "");
				values.put("recStatus", userUploadVip.getRecStatus());

				// New rows start with the flag off; the integer 0 is stored as text "0" because
				// the column has text affinity, which is the value backImage compares against.
				values.put("back", 0);
				
				// Unlike both update methods, cid is stored without passing through
				// SystemUtil.isStringNull.
				values.put("cid", userUploadVip.getCid());
				values.put("username", username);
				
				// SQLiteDatabase.insert reports a failed insert as -1 instead of throwing.
				tag = db.insert(getTbName(), null, values) != -1;
			} catch (Exception e) {
				SystemUtil.Log(e);
			}
		}
		return tag;
	}

	/**
	 * 根据搜索条件获取
	 * 
	 * @param userUploadVipArrayList
	 * @param searchPrames
	 */
	public void searchLoadAll(
			ArrayList<WeakHashMap<String, Object>> userUploadVipArrayList,String username,
			String searchPrames,String cid) {
		Cursor result = null;
		try {

			// Same rule for which cid values are ignored as in deleteData; a real cid adds an
			// exact cid match to the username filter.
			if(!"".equals(cid) && !"null".equals(cid) && cid != null && !"0".equals(cid)) {
				// A null, empty or "null" search text drops the name filter; any other text is
				// wrapped as %text% and matched against mname or vname, so "tea" finds "Green Tea
				// Club".
				if ((searchPrames == null || "".equals(searchPrames))
						|| "null".equals(searchPrames)) {
					result = db.rawQuery("select * from " + getTbName() + " where username=? and cid=?",
							new String[] { String.valueOf(username), cid });
				} else {
					result = db
							.rawQuery(
									"select * from " + getTbName()
											+ " where username=? and (mname like ? or vname like ?) and cid=?",
									new String[] { String.valueOf(username), "%" + searchPrames + "%",
											"%" + searchPrames + "%", cid });
				}
			} else {
				if ((searchPrames == null || "".equals(searchPrames))
						|| "null".equals(searchPrames)) {
					result = db.rawQuery("select * from " + getTbName()+ " where username=?",
							new String[] { String.valueOf(username) });
				} else {
					result = db
							.rawQuery(
									"select * from " + getTbName()
											+ " where username=? and (mname like ? or vname like ?)",
									new String[] { String.valueOf(username), "%" + searchPrames + "%",
											"%" + searchPrames + "%" });
				}
			}
			// Rows are appended to the caller's list without clearing it, so repeated calls
			// accumulate duplicates unless the caller empties the list first.
			result.moveToFirst();
			WeakHashMap<String, Object> map;
			while (!result.isAfterLast()) {
				map = new WeakHashMap<String, Object>();

				map.put("vname", result.getString(0));
				map.put("vnumber", result.getString(1));
				map.put("mname", result.getString(2));
				map.put("upvid", result.getString(3));
				map.put("uid", result.getString(4));
				map.put("realName", result.getString(5));
				map.put("phone", result.getString(6));
				// Index 7 is frontImageSrc; it is copied under three keys so views that read "img"
				// or "vipimagesrc" see the same URL. Index 8 is userImage and 9 is
				// oppositeImageSrc, following the CREATE order.
				map.put("frontImageSrc", result.getString(7));
				map.put("img", result.getString(7));
				map.put("vipimagesrc", result.getString(7));
				map.put("oppositeImageSrc", result.getString(9));
				map.put("userImage", result.getString(8));
				map.put("integral", result.getString(10));
				map.put("vtype", result.getString(11));

				// Marks each map as coming from the local table rather than another source.
				map.put("islocal", "1");

				map.put("description", result.getString(12));
				map.put("balance", result.getString(13));
				map.put("usercount", result.getString(14));
				map.put("starttime", result.getString(15));
				map.put("endtime", result.getString(16));
				// 推荐人
				map.put("recName", result.getString(17));
				map.put("recTime", result.getString(18));
				map.put("recStatus", result.getString(19));

				map.put("back", result.getString(20));
				// Index 21 is the first appended column, cid, so the column order after migration
				// matters here.
				map.put("cid", result.getString(21));

				userUploadVipArrayList.add(map);
				result.moveToNext();
			}

		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if(result != null) {
				result.close();
			}
		}
	}

	/**
	 * An empty tv means no name filter; any other value, null included, goes through the LIKE
	 * branch, so the caller should pass "" rather than null to list everything.
	 */
	public void loadAll(
			ArrayList<WeakHashMap<String, Object>> userUploadVipArrayList,String username,
			String cid,String tv) {
		Cursor result = null;
		try {
			
			if(!"".equals(cid) && !"null".equals(cid) && cid != null && !"0".equals(cid)) {
				if("".equals(tv)) {
					result = db.rawQuery("select * from " + getTbName() + " where username=? and cid = ?",
							new String[] { String.valueOf(username), cid });
				} else {
					result = db.rawQuery("select * from " + getTbName() + " where  (mname like ? or vname like ?)and username=? and cid = ?",
							new String[] { "%" + tv + "%", "%" + tv + "%", String.valueOf(username), cid });
				}
			} else {
				if("".equals(tv)) {
					result = db.rawQuery("select * from " + getTbName()+ " where username=?",
							new String[] { String.valueOf(username) });
				} else {
				result = db.rawQuery("select * from " + getTbName() + " where  (mname like ? or vname like ?)and username=?",
						new String[] { "%" + tv + "%", "%" + tv + "%", String.valueOf(username) });
				}
			}
			result.moveToFirst();
			WeakHashMap<String, Object> map;
			while (!result.isAfterLast()) {
				map = new WeakHashMap<String, Object>();

				map.put("vname", result.getString(0));
				map.put("vnumber", result.getString(1));
				map.put("mname", result.getString(2));
				map.put("upvid", result.getString(3));
				map.put("uid", result.getString(4));
				map.put("realName", result.getString(5));
				map.put("phone", result.getString(6));
				map.put("frontImageSrc", result.getString(7));
				map.put("img", result.getString(7));
				map.put("vipimagesrc", result.getString(7));
				map.put("oppositeImageSrc", result.getString(9));
				map.put("userImage", result.getString(8));
				map.put("integral", result.getString(10));
				map.put("vtype", result.getString(11));

				map.put("islocal", "1");

				map.put("description", result.getString(12));
				map.put("balance", result.getString(13));
				map.put("usercount", result.getString(14));
				map.put("starttime", result.getString(15));
				map.put("endtime", result.getString(16));
				// 推荐人
				map.put("recName", result.getString(17));
				map.put("recTime", result.getString(18));
				map.put("recStatus", result.getString(19));

				map.put("back", result.getString(20));
				map.put("cid", result.getString(21));
				map.put("isvip", "iaadd");
				map.put("state", "");
				// state is always "" here, so an image of "/a.jpg" stored with the prefix yields
				// that URL followed by "?stats=" with nothing after it.
				map.put("imageurl", map.get("frontImageSrc")+ "?stats="+ map.get("state"));
				
				userUploadVipArrayList.add(map);
				result.moveToNext();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(result != null) {
				result.close();
			}
		}
	}

	/**
	 * Returns an empty map when no row matches; when several rows share the image, each pass
	 * replaces the map, so the last row read is returned.
	 */
	public WeakHashMap<String, Object> loadByimageSrc(String imageSrc) {
		WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
		Cursor result = null;
		try {
			
			result = db.rawQuery("select * from " + getTbName()
					+ " where frontImageSrc = ?", new String[] { String.valueOf(imageSrc) });
			result.moveToFirst();
			while (!result.isAfterLast()) {
				map = new WeakHashMap<String, Object>();

				map.put("vname", result.getString(0));
				map.put("vnumber", result.getString(1));
				map.put("mname", result.getString(2));
				map.put("upvid", result.getString(3));
				map.put("uid", result.getString(4));
				map.put("realName", result.getString(5));
				map.put("phone", result.getString(6));
				// These keys differ from loadAll's: the front image goes under vipimagesrc, the
				// back image under vipbackimagesrc and the description under mcdescription, which
				// are the keys stringAtoObject and backImage read.
				map.put("vipimagesrc", result.getString(7));
				map.put("vipbackimagesrc", result.getString(9));
				map.put("userImage", result.getString(8));
				map.put("integral", result.getString(10));
				map.put("mcdescription", result.getString(12));
				map.put("vtype", result.getString(11));
				map.put("balance", result.getString(13));
				map.put("usercount", result.getString(14));
				map.put("starttime", result.getString(15));
				map.put("endtime", result.getString(16));
				// 推荐人
				map.put("recName", result.getString(17));
				map.put("islocal", "1");

				map.put("recTime", result.getString(18));
				map.put("recStatus", result.getString(19));
				map.put("back", result.getString(20));
				map.put("cid", result.getString(21));

				result.moveToNext();
			}

		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if(result != null) {
				result.close();
			}
		}
		return map;
	}

	/**
	 * Finds rows by front image, matching both the prefixed form that save writes and the bare
	 * path, but writes the bare path back, so a matched row loses its prefix after this call.
	 */
	public boolean udpateLoadVip(UserUploadVip userUploadVip) {
		try {
			ContentValues values = new ContentValues();
			values.put("vname", SystemUtil.isStrNull(userUploadVip.getVname()));
			values.put("vnumber", SystemUtil.isStrNull(userUploadVip.getVnumber()));
			values.put("mname", SystemUtil.isStrNull(userUploadVip.getMname()));
			values.put("integral", userUploadVip.getIntegral());
			values.put("balance", userUploadVip.getBalance());
			values.put("usercount", userUploadVip.getUserCount());
			values.put("starttime", SystemUtil.isDateNull(userUploadVip.getStarttime()));
			values.put("endtime", SystemUtil.isDateNull(userUploadVip.getEndtime()));
			values.put("frontImageSrc", userUploadVip.getFrontImageSrc());
			values.put("oppositeImageSrc", SystemUtil.isStrNull(userUploadVip.getOppositeImageSrc()));
			values.put("vtype", SystemUtil.isStrNull(userUploadVip.getVtype()));
			values.put("description", SystemUtil.isStrNull(userUploadVip.getDescription()));
			values.put("phone", SystemUtil.isStrNull(userUploadVip.getPhone()));
			values.put("cid", SystemUtil.isStringNull(userUploadVip.getCid()));
			String url = "http://youhuixing.com/image" + userUploadVip.getFrontImageSrc();
			String[] qid = { url,userUploadVip.getFrontImageSrc() };
			// Updates every matching row across all usernames; like updateLoadVip it returns true
			// whether or not any row changed.
			db.update(getTbName(), values, "frontImageSrc=? or frontImageSrc=?", qid);
			return true;
		} catch (Exception e) {
			SystemUtil.Log(e);
			return false;
		}
	}

	/**
	 * Expects a map shaped like loadByimageSrc's; maps from loadAll or searchLoadAll lack
	 * vipbackimagesrc and mcdescription, so the back image and description come out as whatever
	 * isStrNull gives for null.
	 */
	public UserUploadVip stringAtoObject(WeakHashMap<String, Object> map, int uid) {
		UserUploadVip uservipObj = new UserUploadVip();
		uservipObj.setUid(uid);
		uservipObj.setVname(SystemUtil.isStrNull(map.get("vname")));
		uservipObj.setVnumber(SystemUtil.isStrNull(map.get("vnumber")));
		uservipObj.setMname(SystemUtil.isStrNull(map.get("mname")));
		uservipObj.setRealName(SystemUtil.isStrNull(map.get("realName")));
		uservipObj.setPhone(SystemUtil.isStrNull(map.get("phone")));
		// uid is taken from the parameter, not the map; the map's uid entry is never read.
		uservipObj.setFrontImageSrc(SystemUtil.isStrNull(map.get("vipimagesrc")));
		uservipObj.setOppositeImageSrc(SystemUtil.isStrNull(map.get("vipbackimagesrc")));
		uservipObj.setUserImage(SystemUtil.isStrNull(map.get("userImage")));
		uservipObj.setIntegral(SystemUtil.isDNull(SystemUtil.isStrNull(map.get("integral"))));
		uservipObj.setDescription(SystemUtil.isStrNull(map.get("mcdescription")));
		uservipObj.setBalance(SystemUtil.isDNull(SystemUtil.isStrNull(map.get("balance"))));
		uservipObj.setUserCount(SystemUtil.isIntNull(SystemUtil.isStrNull(map.get("usercount"))));
		uservipObj.setStarttime(SystemUtil.getmerchantDate(SystemUtil.isStrNull(map.get("starttime"))));
		uservipObj.setEndtime(SystemUtil.getmerchantDate(SystemUtil.isStrNull(map.get("endtime"))));
		uservipObj.setRecName(SystemUtil.isStrNull(map.get("recName")));
		uservipObj.setRecTime(SystemUtil.getmerchantDate(SystemUtil.isStrNull(map.get("recTime"))));
		uservipObj.setRecStatus(SystemUtil.isStrNull(map.get("recStatus")));
		uservipObj.setCid(SystemUtil.isStringNull(map.get("cid")));
		uservipObj.setUpvid(SystemUtil.isIntNull(SystemUtil.isStringNull(map.get("upvid"))));
		return uservipObj;
	}

	/**
	 * Unlike the other methods, a cid of "0" is not treated as empty, so it counts rows whose cid
	 * is "0". Counts span all usernames, and 0 is returned when the query fails.
	 */
	public Integer countUserVip(String cid) {
		Cursor result = null;
		Integer count = 0;
		try {
			if(cid != null && !"".equals(cid) && !"null".equals(cid)) {
				result = db.rawQuery("select count(1) from " + getTbName() + " where cid = ?", new String[] { cid });
			} else {
				result = db.rawQuery("select count(1) from " + getTbName(),
						null);
			}
			
			result.moveToFirst();
			while (!result.isAfterLast()) {
				// count(1) gives exactly one row, so the loop runs once.
				count = Integer.parseInt(result.getString(0));
				result.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if(result != null) {
				result.close();
			}
		}
		return count;
	}

	/**
	 * Flips the flag for every row whose frontImageSrc equals the map's vipimagesrc: "0" becomes
	 * "1", and a missing or any other value becomes "0".
	 */
	public void backImage(WeakHashMap<String, Object> usermap) {
		try {
			if (usermap.get("back") != null && usermap.get("back").equals("0")) {
				db.execSQL("update " + getTbName()
						+ " set back = '1' where frontImageSrc = ?",
						new Object[] { SystemUtil.isStrNull(usermap.get("vipimagesrc")) });
			} else {
				db.execSQL("update " + getTbName()
						+ " set back = '0' where frontImageSrc = ?",
						new Object[] { SystemUtil.isStrNull(usermap.get("vipimagesrc")) });
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	/**
	 * Clears the flag on every row in the table regardless of user or cid; exceptions are not
	 * caught here and reach the caller.
	 */
	public void stop() {
		db.execSQL("update " + getTbName() + " set back = '0' ");
	}

	/**
	 * A null or empty path gives "" so no bare prefix is stored; a path such as "/a.jpg" is
	 * returned with the base URL put in front.
	 */
	private String getFrontImageSrc(UserUploadVip uservip) {
		return (uservip.getFrontImageSrc() != null && !""
				.equals(uservip.getFrontImageSrc())) ? "http://youhuixing.com/image" + uservip.getFrontImageSrc() : "";
	}



	private String getOpdpositeImageSrc(UserUploadVip uservip) {
		return (uservip.getOppositeImageSrc() != null && !""
				.equals(uservip.getOppositeImageSrc())) ? "http://youhuixing.com/image" + uservip.getOppositeImageSrc() : "";
	}

	/**
	 * Deletes by upvid alone, so the row goes whichever username or cid it belongs to.
	 */
	public void cancel(String delid) {
		try {
			db.execSQL("delete  from " + getTbName() + " where upvid = ?",
					new Object[] { String.valueOf(delid) });
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

}
