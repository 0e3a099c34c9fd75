/*
 * Keeps a user's membership cards in one SQLite table named by the constructor's name argument,
 * and moves them between UserVip or UserUploadVip objects, ContentValues and WeakHashMap rows. The
 * constructor creates the table and then runs the column additions in onUpdate, so the cid and
 * usercount columns read at positions 21 and 22 exist only after that step. save, udpate and
 * udpateLoadVip write cards; searchLoadAll, loadAll and loadByimageSrc read rows into maps by
 * column position, and stringAtoObject and stringAtoObjecta turn such maps back into model
 * objects. Updates, deletes and the back flag find rows by vipimagesrc, while listings filter by
 * username.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.UserUploadVip;
import com.cyraria.openfire.model.UserVip;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class AddMyVipDBHelper extends DBHelper {

	/**
	 * The name argument is used both as the database name passed to the superclass and as the
	 * table name, so each instance works on one table named after its database.
	 */
	public AddMyVipDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.setTbName(name);
		// The table is created here with the inherited db field rather than waiting for the
		// framework callback, so it exists before onUpdate alters it.
		this.onCreate(db);
		// Must run after onCreate, because it alters the table that onCreate just created.
		this.onUpdate();
	}

	/**
	 * Any failure while altering the table is logged and swallowed, so the constructor never
	 * throws from this step.
	 */
	private void onUpdate() {
		try {
			updateAlterTable(this.getTbName(), "cid", "VARCHAR ");
			updateAlterTable(this.getTbName(), "usercount", "VARCHAR ");
			updateAlterPrimaryTable(this.getTbName(), "upvid", "VARCHAR");
		}catch(Exception e){
			SystemUtil.Log(e);
		}
	}

	/**
	 * Inserts one new row for the given user. Returns false for a null card or when an exception
	 * is caught. The row id returned by insert is not checked, so true only means that no
	 * exception escaped.
	 */
	public boolean save(UserVip vipObj, String username) {
		boolean flag = false;
		if (null != vipObj) {
			try {
				ContentValues cv = new ContentValues();
				cv.put("vname", SystemUtil.isStrNull(vipObj.getVname()));
				cv.put("vnumber", SystemUtil.isStrNull(vipObj.getVnumber()));
				cv.put("mname", SystemUtil.isStrNull(vipObj.getMname()));
				cv.put("idcard", SystemUtil.isStrNull(vipObj.getIdcard()));
				cv.put("integral", SystemUtil.isDoubleNull(vipObj.getIntegral()));
				cv.put("balance", SystemUtil.isDoubleNull(vipObj.getBalance()));
				cv.put("starttime", SystemUtil.isDateNull(vipObj.getStarttime()));
				cv.put("endtime", SystemUtil.isDateNull(vipObj.getEndtime()));
				cv.put("vipimagesrc", vipObj.getImageSrc());
				cv.put("vipbackimagesrc", SystemUtil.isStrNull(vipObj.getMerImageSrc()));
				cv.put("vtype", SystemUtil.isTypeNull(vipObj.getVtype()));
				cv.put("description", SystemUtil.isStrNull(vipObj.getDescription()));
				cv.put("username", username);
				cv.put("phone", SystemUtil.isStrNull(vipObj.getPhone()));
				cv.put("location", SystemUtil.isStrNull(vipObj.getLocation()));
				// New cards start with back = 0, an empty upvid and usercount = 0. backImage,
				// updateByUpvid and udpate change these values later.
				cv.put("back", 0);
				cv.put("usernum", SystemUtil.isStrNull(vipObj.getUseNum()));
				cv.put("advtitle", SystemUtil.isStrNull(vipObj.getAdvtitle()));
				cv.put("advdesc", SystemUtil.isStrNull(vipObj.getAdvdesc()));
				cv.put("msgdecs", SystemUtil.isStrNull(vipObj.getMsgdesc()));
				cv.put("upvid", "");
				cv.put("cid", SystemUtil.isStringNull(vipObj.getCid()));
				cv.put("usercount", 0);
				db.insert(this.getTbName(), null, cv);
				flag = true;
			} catch (Exception e) {
				SystemUtil.Log(e);
			}
		}
		return flag;

	}

	/**
	 * Returns true when no card with the given name is stored.
	 */
	public boolean loadVip(String mname) {
		// Stays false when the query throws, so an error reads the same as "a card with this name
		// exists".
		boolean flag = false;
		Cursor cur = null;
		try {
			// The argument is matched against the vname column, not the mname column.
			// String.valueOf turns a null argument into the text "null" instead of binding null.
			cur = db.rawQuery("select * from " + this.getTbName() + " where vname=?", new String[] {String.valueOf(mname)});
			cur.moveToFirst();
			// After moveToFirst, a cursor with no rows is already past the end, so isAfterLast is
			// true exactly when no row matched.
			flag = cur.isAfterLast();
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return flag;
	}

	/**
	 * Loads the user's cards, optionally filtered by category and search text.
	 * 
	 * @param vipMapList
	 * @param userName
	 */
	public void searchLoadAll(ArrayList<WeakHashMap<String, Object>> vipMapList, 
			String userName, String searchtbTip, String cid) {
		Cursor cur = null;
		try {
			// A cid that is null, empty, "null" or "0" means no category filter. A null cid
			// reaches the else branch because the equals calls on the literals return false for
			// null, and cid != null then ends the test.
			if(!"".equals(cid)&&!("null").equals(cid)&&cid!=null&&!"0".equals(cid)){
				// Search text that is null, empty or "null" loads everything for the user.
				// Otherwise it is wrapped in %, so "cafe" becomes "%cafe%" and matches any mname
				// or vname that contains it.
				if (null != searchtbTip && !searchtbTip.equals("") && !searchtbTip.equals("null")) {// 查询
					cur = db.rawQuery("select * from " + this.getTbName() + " where username=? and (mname like ? or vname like ?)and cid=?",
							new String[] {String.valueOf(userName), "%" + searchtbTip + "%", "%" + searchtbTip + "%", cid});
				} else {// 默认加载（不查询）
					cur = db.rawQuery("select * from " + this.getTbName() + " where username=? and cid=?", new String[] {String.valueOf(userName), cid});
				}
			}else{
				if (null != searchtbTip && !searchtbTip.equals("") && !searchtbTip.equals("null")) {
					cur = db.rawQuery("select * from " + this.getTbName() + " where username=? and (mname like ? or vname like ?)",
							new String[] {String.valueOf(userName), "%" + searchtbTip + "%", "%" + searchtbTip + "%"});
				} else {
					cur = db.rawQuery("select * from " + this.getTbName() + " where username=?", new String[] {String.valueOf(userName)});
				}
			}
			
			// Each row is copied into a new map. Column positions follow the CREATE TABLE order,
			// with cid and usercount added after upvid.
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				WeakHashMap<String, Object> vipMap = new WeakHashMap<String, Object>();
				// The img key repeats column 8 (vipimagesrc). Column 12 (username) is not copied.
				vipMap.put("vname", cur.getString(0));
				vipMap.put("img", cur.getString(8));
				vipMap.put("vnumber", cur.getString(1));
				vipMap.put("mname", cur.getString(2));
				vipMap.put("idcard", cur.getString(3));
				vipMap.put("integral", cur.getString(4));
				vipMap.put("balance", cur.getString(5));
				vipMap.put("starttime", cur.getString(6));
				vipMap.put("endtime", cur.getString(7));
				vipMap.put("vipimagesrc", cur.getString(8));
				vipMap.put("vipbackimagesrc", cur.getString(9));
				vipMap.put("vtype", cur.getString(10));
				vipMap.put("description", cur.getString(11));
				// Rows listed from this table are marked islocal "0". loadByimageSrc marks its row
				// "1".
				vipMap.put("islocal", "0");
				vipMap.put("phone", cur.getString(13));
				vipMap.put("location", cur.getString(14));
				vipMap.put("back", cur.getString(15));
				vipMap.put("usernum", cur.getString(16));
				vipMap.put("advtitle", cur.getString(17));
				vipMap.put("advdesc", cur.getString(18));
				vipMap.put("msgdecs", cur.getString(19));
				vipMap.put("upvid", cur.getString(20));
				vipMap.put("cid", cur.getString(21));
				vipMap.put("usercount", cur.getString(22));
				vipMapList.add(vipMap);
				cur.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * Loads the user's cards, optionally filtered by category and search text.
	 * 
	 * @param vipMapList
	 * @param userName
	 */
	public void loadAll(ArrayList<WeakHashMap<String, Object>> vipMapList, String userName, String cid, String outStrSearch) {
		Cursor cur = null;
		try {
			if(!"".equals(cid)&&!("null").equals(cid)&&cid!=null&&!"0".equals(cid)){
				// Unlike searchLoadAll, only the empty string turns off text filtering here. The
				// strings "null" and null still go into the LIKE pattern.
				if ("".equals(outStrSearch)) {
					cur = db.rawQuery("select * from " + this.getTbName() + " where username=? and cid = ?", new String[] {String.valueOf(userName), cid});
				} else {
					cur = db.rawQuery("select * from " + this.getTbName() + " where  (mname like ? or vname like ?)and username=? and cid = ?",
							new String[] {"%" + outStrSearch + "%", "%" + outStrSearch + "%", String.valueOf(userName), cid});
				}
			}else{
				if ("".equals(outStrSearch)) {
					cur = db.rawQuery("select * from " + this.getTbName() + " where username=?", new String[] {String.valueOf(userName)});
				} else {
					cur = db.rawQuery("select * from " + this.getTbName() + " where  (mname like ? or vname like ?)and username=?",
							new String[] {"%" + outStrSearch + "%", "%" + outStrSearch + "%", String.valueOf(userName)});
				}
			}
			
			cur.moveToFirst();

			while (!cur.isAfterLast()) {
				WeakHashMap<String, Object> vipMap = new WeakHashMap<String, Object>();
				vipMap.put("vname", cur.getString(0));
				vipMap.put("img", cur.getString(8));
				vipMap.put("vnumber", cur.getString(1));
				vipMap.put("mname", cur.getString(2));
				vipMap.put("idcard", cur.getString(3));
				vipMap.put("integral", cur.getString(4));
				vipMap.put("balance", cur.getString(5));
				vipMap.put("starttime", cur.getString(6));
				vipMap.put("endtime", cur.getString(7));
				vipMap.put("vipimagesrc", cur.getString(8));
				vipMap.put("vipbackimagesrc", cur.getString(9));
				vipMap.put("vtype", cur.getString(10));
				vipMap.put("description", cur.getString(11));
				vipMap.put("islocal", "0");
				vipMap.put("phone", cur.getString(13));
				vipMap.put("location", cur.getString(14));
				vipMap.put("back", cur.getString(15));
				vipMap.put("usercount", cur.getString(22));
				vipMap.put("advtitle", cur.getString(17));
				vipMap.put("advdesc", cur.getString(18));
				vipMap.put("msgdecs", cur.getString(19));
				vipMap.put("upvid", cur.getString(20));
				vipMap.put("cid", cur.getString(21));
				// state is always empty here, so imageurl ends in "?stats=". For example,
				// vipimagesrc "a.png" gives "a.png?stats=".
				vipMap.put("state", "");
				vipMap.put("imageurl",(String) vipMap.get("vipimagesrc")+"?stats="+(String) vipMap.get("state"));
				vipMapList.add(vipMap);
				cur.moveToNext();
			}
		} catch (Exception e) {
			// Errors here are printed to the stack trace instead of going through SystemUtil.Log,
			// and whatever rows were added before the failure stay in vipMapList.
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * Loads the card stored for the given image and user.
	 * 
	 * @param imageSrc
	 * @param username
	 */
	public WeakHashMap<String, Object> loadByimageSrc(String imageSrc, String username) {
		Cursor cur = null;
		// The map starts empty, so a call that matches no row, or whose query throws, returns an
		// empty map instead of null.
		WeakHashMap<String, Object> merVipMap = new WeakHashMap<String, Object>();
		try {
			cur = db.rawQuery("select * from " + this.getTbName() + " where vipimagesrc = ? and username = ?",
					new String[] {String.valueOf(imageSrc), String.valueOf(username)});
			cur.moveToFirst();
			// A fresh map is made for each row, so when several rows share the same image and
			// user, only the last one is returned.
			while (!cur.isAfterLast()) {
				merVipMap = new WeakHashMap<String, Object>();
				merVipMap.put("vname", cur.getString(0));
				merVipMap.put("img", cur.getString(8));
				merVipMap.put("vnumber", cur.getString(1));
				merVipMap.put("mname", cur.getString(2));
				merVipMap.put("idcard", cur.getString(3));
				merVipMap.put("integral", cur.getString(4));
				merVipMap.put("balance", cur.getString(5));
				merVipMap.put("starttime", cur.getString(6));
				merVipMap.put("endtime", cur.getString(7));
				merVipMap.put("vipimagesrc", cur.getString(8));
				merVipMap.put("vipbackimagesrc", cur.getString(9));
				merVipMap.put("vtype", cur.getString(10));
				// The description is stored under mcdescription, which is the key that
				// stringAtoObject and stringAtoObjecta read.
				merVipMap.put("mcdescription", cur.getString(11));
				merVipMap.put("phone", cur.getString(13));
				merVipMap.put("location", cur.getString(14));
				merVipMap.put("back", cur.getString(15));
				merVipMap.put("islocal", "1");
				merVipMap.put("usercount", cur.getString(16));
				merVipMap.put("advtitle", cur.getString(17));
				merVipMap.put("advdesc", cur.getString(18));
				merVipMap.put("msgdecs", cur.getString(19));
				merVipMap.put("upvid", cur.getString(20));
				merVipMap.put("cid", cur.getString(21));
				// This second usercount put replaces the value from column 16 with column 22.
				merVipMap.put("usercount", cur.getString(22));
				cur.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return merVipMap;
	}

	/**
	 * Builds a UserVip from a row map. Every value goes through SystemUtil.isStrNull before
	 * numeric or date conversion, so keys missing from the map are handed to those helpers rather
	 * than read directly.
	 */
	public UserVip stringAtoObject(WeakHashMap<String, Object> merVipMap) {
		UserVip userVip = new UserVip();
		userVip.setVname(SystemUtil.isStrNull(merVipMap.get("vname")));
		userVip.setVnumber(SystemUtil.isStrNull(merVipMap.get("vnumber")));
		userVip.setMname(SystemUtil.isStrNull(merVipMap.get("mname")));
		userVip.setIdcard(SystemUtil.isStrNull(merVipMap.get("idcard")));
		userVip.setIntegral(SystemUtil.isDNull(SystemUtil.isStrNull(merVipMap.get("integral"))));
		userVip.setBalance(SystemUtil.isDNull(SystemUtil.isStrNull(merVipMap.get("balance"))));
		// Start and end dates use SystemUtil.getVipDate here, while stringAtoObjecta uses
		// SystemUtil.getmerchantDate.
		userVip.setStarttime(SystemUtil.getVipDate(SystemUtil.isStrNull(merVipMap.get("starttime"))));
		userVip.setEndtime(SystemUtil.getVipDate(SystemUtil.isStrNull(merVipMap.get("endtime"))));
		userVip.setImageSrc(SystemUtil.isStrNull(merVipMap.get("vipimagesrc")));
		userVip.setMerImageSrc(SystemUtil.isStrNull(merVipMap.get("vipbackimagesrc")));
		userVip.setVtype(SystemUtil.isStrNull(merVipMap.get("vtype")));
		userVip.setDescription(SystemUtil.isStrNull(merVipMap.get("mcdescription")));
		userVip.setPhone(SystemUtil.isStrNull(merVipMap.get("phone")));
		userVip.setLocation(SystemUtil.isStrNull(merVipMap.get("location")));
		userVip.setUserCount(SystemUtil.isIntNull(SystemUtil.isStrNull(merVipMap.get("usercount"))));
		userVip.setAdvtitle(SystemUtil.isStrNull(merVipMap.get("advtitle")));
		userVip.setAdvdesc(SystemUtil.isStrNull(merVipMap.get("advdesc")));
		userVip.setMsgdesc(SystemUtil.isStrNull(merVipMap.get("msgdecs")));
		// cid is converted to an int here, but stringAtoObjecta keeps it as a string.
		userVip.setCid(SystemUtil.isIntNull(SystemUtil.isStrNull(merVipMap.get("cid"))));
		return userVip;
	}
	
	/**
	 * Builds an upload record from a row map and the given uid. realName, userImage, recName,
	 * recTime and recStatus are never put by this class's loaders, so their values depend on what
	 * the caller put into the map.
	 */
	public UserUploadVip stringAtoObjecta(WeakHashMap<String, Object> merVipMap,int uid) {
		UserUploadVip userVip = new UserUploadVip();
		userVip.setUid(uid);
		userVip.setVname(SystemUtil.isStrNull(merVipMap.get("vname")));
		userVip.setVnumber(SystemUtil.isStrNull(merVipMap.get("vnumber")));
		userVip.setMname(SystemUtil.isStrNull(merVipMap.get("mname")));
		userVip.setRealName(SystemUtil.isStrNull(merVipMap.get("realName")));
		userVip.setPhone(SystemUtil.isStrNull(merVipMap.get("phone")));
		userVip.setFrontImageSrc(SystemUtil.isStrNull(merVipMap.get("vipimagesrc")));
		userVip.setOppositeImageSrc(SystemUtil.isStrNull(merVipMap.get("vipbackimagesrc")));
		userVip.setUserImage(SystemUtil.isStrNull(merVipMap.get("userImage")));
		userVip.setIntegral(SystemUtil.isDNull(SystemUtil.isStrNull(merVipMap.get("integral"))));
		userVip.setDescription(SystemUtil.isStrNull(merVipMap.get("mcdescription")));
		userVip.setBalance(SystemUtil.isDNull(SystemUtil.isStrNull(merVipMap.get("balance"))));
		userVip.setUserCount(SystemUtil.isIntNull(SystemUtil.isStrNull(merVipMap.get("usercount"))));
		userVip.setStarttime(SystemUtil.getmerchantDate(SystemUtil.isStrNull(merVipMap.get("starttime"))));
		userVip.setEndtime(SystemUtil.getmerchantDate(SystemUtil.isStrNull(merVipMap.get("endtime"))));
		userVip.setRecName(SystemUtil.isStrNull(merVipMap.get("recName")));
		userVip.setRecTime(SystemUtil.getmerchantDate(SystemUtil.isStrNull(merVipMap.get("recTime"))));
		userVip.setRecStatus(SystemUtil.isStrNull(merVipMap.get("recStatus")));
		// upvid is stored as text (save writes ""), and it is converted to an int here through
		// SystemUtil.isIntNull.
		userVip.setUpvid(SystemUtil.isIntNull(SystemUtil.isStrNull(merVipMap.get("upvid"))));
		userVip.setCid(SystemUtil.isStrNull(merVipMap.get("cid")));
		return userVip;
	}

	/**
	 * Overwrites every row whose vipimagesrc equals the card's image source. The username,
	 * location, back, usernum, upvid and cid columns are left unchanged. Returns true even when no
	 * row matched, and returns false without logging when an exception is caught.
	 */
	public boolean udpate(UserVip vipObj) {
		boolean flag = false;

		try {
			ContentValues values = new ContentValues();
			values.put("vname", SystemUtil.isStrNull(vipObj.getVname()));
			values.put("vnumber", SystemUtil.isStrNull(vipObj.getVnumber()));
			values.put("mname", SystemUtil.isStrNull(vipObj.getMname()));
			values.put("idcard", SystemUtil.isStrNull(vipObj.getIdcard()));
			// integral, balance and usercount are put unwrapped here, unlike save, which passes
			// integral and balance through SystemUtil.isDoubleNull.
			values.put("integral", vipObj.getIntegral());
			values.put("balance", vipObj.getBalance());
			values.put("usercount", vipObj.getUserCount());
			values.put("starttime", SystemUtil.isDateNull(vipObj.getStarttime()));
			values.put("endtime", SystemUtil.isDateNull(vipObj.getEndtime()));
			values.put("vipimagesrc", vipObj.getImageSrc());
			values.put("vipbackimagesrc", SystemUtil.isStrNull(vipObj.getMerImageSrc()));
			values.put("vtype", SystemUtil.isStrNull(vipObj.getVtype()));
			values.put("description", SystemUtil.isStrNull(vipObj.getDescription()));
			values.put("phone", SystemUtil.isStrNull(vipObj.getPhone()));
			values.put("advtitle", SystemUtil.isStrNull(vipObj.getAdvtitle()));
			values.put("advdesc", SystemUtil.isStrNull(vipObj.getAdvdesc()));
			values.put("msgdecs", SystemUtil.isStrNull(vipObj.getMsgdesc()));

			String whereClause = "vipimagesrc=?";
			// The image source works as the row key, so changing it in the card would make the
			// update miss the stored row.
			String[] whereArgs = new String[] {vipObj.getImageSrc()};
			db.update(this.getTbName(), values, whereClause, whereArgs);
			flag = true;
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}
	
	/**
	 * Updates rows by the front image source from an upload record. It writes cid but not the
	 * advtitle, advdesc or msgdecs columns. Failures are logged and return false.
	 */
	public boolean udpateLoadVip(UserUploadVip vipObj) {
		boolean flag = false;
		try {
			ContentValues values = new ContentValues();
			values.put("vname", SystemUtil.isStrNull(vipObj.getVname()));
			values.put("vnumber", SystemUtil.isStrNull(vipObj.getVnumber()));
			values.put("mname", SystemUtil.isStrNull(vipObj.getMname()));
			values.put("idcard", SystemUtil.isStrNull(vipObj.getVnumber()));
			values.put("integral", vipObj.getIntegral());
			values.put("balance", vipObj.getBalance());
			values.put("usercount", vipObj.getUserCount());
			values.put("starttime", SystemUtil.isDateNull(vipObj.getStarttime()));
			values.put("endtime", SystemUtil.isDateNull(vipObj.getEndtime()));
			values.put("vipimagesrc", vipObj.getFrontImageSrc());
			values.put("vipbackimagesrc", SystemUtil.isStrNull(vipObj.getOppositeImageSrc()));
			values.put("vtype", SystemUtil.isStrNull(vipObj.getVtype()));
			values.put("description", SystemUtil.isStrNull(vipObj.getDescription()));
			values.put("phone", SystemUtil.isStrNull(vipObj.getPhone()));
			values.put("cid", SystemUtil.isStringNull(vipObj.getCid()));
			String whereClause = "vipimagesrc=?";
			String[] whereArgs = new String[] {vipObj.getFrontImageSrc()};
			db.update(this.getTbName(), values, whereClause, whereArgs);
			flag = true;
		} catch (Exception e) {
			flag=false;
			SystemUtil.Log(e);
		}
		return flag;
	}

	/**
	 * Counts every row in the table, across all users. Returns 0 if the query fails.
	 */
	public Integer countUserVip() {
		Cursor cur = null;
		Integer count = 0;
		try {
			cur = db.rawQuery("select count(1) from " + this.getTbName(), null);
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				// count(1) yields a single row, so the loop body runs once.
				count = Integer.parseInt(cur.getString(0));
				cur.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return count;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Creates only the first 21 columns. Column order matters, because the loaders read by
		// index, for example vipimagesrc at 8 and username at 12.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + this.getTbName()
				+ " (vname VARCHAR,"
				+ "vnumber VARCHAR, mname VARCHAR, idcard VARCHAR, integral VARCHAR,"
				+ " balance VARCHAR, starttime VARCHAR, endtime VARCHAR, vipimagesrc VARCHAR,"
				+ " vipbackimagesrc VARCHAR, vtype VARCHAR, description VARCHAR(8000),"
				+ " username VARCHAR, phone VARCHAR, location VARCHAR," + "back VARCHAR, usernum VARCHAR, advtitle VARCHAR ,"
				+ "advdesc VARCHAR ,msgdecs VARCHAR ,upvid VARCHAR )");
	}

	/**
	 * imagesrc must be non-null. Every "/static/" substring is removed before matching, so
	 * "/static/a.png" deletes rows whose vipimagesrc is "a.png".
	 */
	public void deletevip(String imagesrc) {
		imagesrc = imagesrc.replace("/static/", "");
		db.execSQL("delete from " + this.getTbName() + " where vipimagesrc=?", new Object[] {imagesrc});
	}

	/**
	 * Version upgrades do nothing here. Column additions happen in onUpdate each time a helper is
	 * constructed.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Toggles the back flag for every row with the map's image. A stored "0" becomes "1", and any
	 * other value, including a missing one, becomes "0".
	 */
	public void backImage(WeakHashMap<String, Object> merchantMap) {
		if (null != merchantMap.get("back") && merchantMap.get("back").equals("0")) {
			db.execSQL("update " + this.getTbName() + " set back = '1' where vipimagesrc = ?", new Object[] {SystemUtil.isStrNull(merchantMap.get("vipimagesrc"))});
		} else {
			db.execSQL("update " + this.getTbName() + " set back = '0' where vipimagesrc = ?", new Object[] {SystemUtil.isStrNull(merchantMap.get("vipimagesrc"))});
		}
	}

	/**
	 * Resets back to '0' on every row in the table, for all users.
	 */
	public void stop() {
		db.execSQL("update " + this.getTbName() + " set back = '0' ");
	}

	/**
	 * Sets upvid on every row whose vipimagesrc equals imagesrc. No "/static/" stripping is done
	 * here, unlike deletevip.
	 */
	public void updateByUpvid(String imagesrc,String upid) {
		db.execSQL("update " + this.getTbName() + " set upvid = ? where vipimagesrc = ?", new Object[] {upid, imagesrc});
	}
	

}
