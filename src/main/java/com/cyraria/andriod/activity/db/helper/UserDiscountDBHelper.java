/*
 * Caches a user's discounts per merchant id (mcid) in a SQLite table of 18 text columns. save
 * turns a UserDiscount into display-ready strings, such as use time, end time, savings, image
 * address and activation state, using localized resources before inserting. loadAll and loadByUdid
 * read the columns back by position into maps. refresh, deleteUd and userConsume remove or update
 * rows in place. The constructor creates the table before any other call.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.UserDiscount;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.WeakHashMap;

public class UserDiscountDBHelper extends DBHelper {

	public static final String MCID = "mcid";
	public static final String MCDID = "mcdid";
	public static final String UDID = "udid";
	public static final String USER_DESCRIPTION = "description";
	public static final String ORIGINALPRICE = "originalprice";
	public static final String DISCOUNTPRICE = "discountprice";
	public static final String USETIME = "usetime";
	public static final String ISACTIVED = "isactived";
	public static final String ACTIVETIME = "activetime";
	public static final String INFO = "info";
	public static final String ENDTIME = "endtime";
	public static final String DISCOUNT = "discount";
	public static final String DISCOUNTIMG = "discountimg";
	public static final String DISCOUNTISNEW = "discountisnew";// new or actived 

	public static final String RULEREQUIRED = "ruleRequired";
	public static final String BARCODETYPE = "barcodetype";
	public static final String USERDISCOUNTCODE = "code";
	public static final String USERTYPE = "type";

	/**
	 * Keeps at most two decimals and drops trailing zeros: 7.5 prints as "7.5" and 10.0 as "10".
	 */
	DecimalFormat df = new DecimalFormat("#.##");

	public UserDiscountDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.setTbName(name);
		onCreate(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column order here must match indexes 0 to 17 in loadAll and loadByUdid.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ getTbName()
				+ " ("
				+ MCID
				+ " VARCHAR,"
				+ MCDID
				+ " VARCHAR, "
				+ UDID
				+ " VARCHAR,"
				+ USER_DESCRIPTION
				+ " VARCHAR, "
				+ ORIGINALPRICE
				+ " VARCHAR, "
				+ DISCOUNTPRICE
				+ " VARCHAR, "
				+ USETIME
				+ " VARCHAR, "
				+ ISACTIVED
				+ " VARCHAR, "
				+ ACTIVETIME
				+ " VARCHAR, "
				+ INFO
				+ " VARCHAR, "
				+ ENDTIME
				+ " VARCHAR, "
				+ DISCOUNT
				+ " VARCHAR, "
				+ DISCOUNTIMG
				+ " VARCHAR, "
				+ DISCOUNTISNEW
				+ " VARCHAR, "
				+ RULEREQUIRED + " VARCHAR, " + BARCODETYPE + " VARCHAR, "
				+ USERDISCOUNTCODE + " VARCHAR, " + USERTYPE + " VARCHAR )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns false if any formatting step or the insert throws, otherwise true.
	 */
	public boolean save(UserDiscount userDiscount, String mcid) {
		boolean result = false;
		try {
			ContentValues cv = new ContentValues();
			cv.put(MCID, mcid);
			cv.put(MCDID, userDiscount.getMcdid());
			cv.put(UDID, SystemUtil.isStrNull(userDiscount.getUdid()));
			cv.put(USER_DESCRIPTION,
					SystemUtil.isStrNull(userDiscount.getDescription()));
			cv.put(ORIGINALPRICE, userDiscount.getOriginalPrice());
			cv.put(DISCOUNTPRICE, userDiscount.getDiscountPrice());
			cv.put(USETIME, getUserTime(userDiscount));
			// A null actived flag is stored as 0, so the column is never null.
			cv.put(ISACTIVED,
					userDiscount.getActived() == null ? 0 : userDiscount
							.getActived());
			cv.put(ACTIVETIME,
					SystemUtil.getDateString(userDiscount.getActivetime()));
			cv.put(INFO, SystemUtil.isStrNull(userDiscount.getProductName()));
			cv.put(ENDTIME, getEndTime(userDiscount));
			cv.put(DISCOUNT, getSaveMoney(userDiscount));
			cv.put(DISCOUNTIMG, getImageSrc(userDiscount));
			cv.put(DISCOUNTISNEW, getIsNew(userDiscount));
			// 商品逻辑
			cv.put(RULEREQUIRED, getRuleRequired(userDiscount));

			cv.put(BARCODETYPE,
					SystemUtil.isStrNull(userDiscount.getBarCodeType()));
			cv.put(USERDISCOUNTCODE,
					SystemUtil.isStrNull(userDiscount.getCode()));
			// A null type is stored as "", which loadAll returns as an empty string.
			cv.put(USERTYPE, userDiscount.getType() == null ? "" : userDiscount
					.getType().toString());

			db.insert(getTbName(), null, cv);
			result = true;
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}

	/**
	 * Both start and end must be non-empty; otherwise "" is stored. For example, "08:00" and
	 * "22:00" give the use_time text followed by "08:00-22:00".
	 */
	private String getUserTime(UserDiscount userDiscount) {
		if (userDiscount.getUseStartTime() != null
				&& !"".equals(userDiscount.getUseStartTime())
				&& userDiscount.getUseEndTime() != null
				&& !"".equals(userDiscount.getUseEndTime())) {
			return new StringBuilder(this.context.getString(R.string.use_time))
					.append(userDiscount.getUseStartTime()).append("-")
					.append(userDiscount.getUseEndTime()).toString();
		} else {
			return "";
		}
	}

	private String getEndTime(UserDiscount userDiscount) {
		// The expiration text comes from SystemUtil.getExpirationTime; a null or empty result
		// gives "" instead of a bare prefix.
		String str = SystemUtil.getExpirationTime(userDiscount, this.context);
		if (str != null && !"".equals(str)) {
			return new StringBuilder(this.context.getString(R.string.end_time))
					.append(str).toString();
		} else {
			return "";
		}
	}

	private String getSaveMoney(UserDiscount userDiscount) {
		// Only type 0 gets a savings text: the save string, the formatted price difference, then
		// the money string. For example, 20 minus 12.5 gives "7.5". A null type, or any other
		// type, gives "".
		if (userDiscount.getType() != null && userDiscount.getType().intValue() == 0) {
			return new StringBuilder(this.context.getString(R.string.save))
					.append(String.valueOf(df.format(userDiscount
							.getOriginalPrice()
							- userDiscount.getDiscountPrice())))
					.append(this.context.getString(R.string.money)).toString();
		} else {
			return "";
		}
	}

	private String getRuleRequired(UserDiscount userDiscount) {
		// An empty or null rule falls back to the localized no_rule text, so the column always
		// holds a value.
		if (userDiscount.getRuleRequired() != null
				&& !userDiscount.getRuleRequired().equals("")) {
			return userDiscount.getRuleRequired();
		} else {
			return this.context.getString(R.string.no_rule);
		}
	}

	private String getImageSrc(UserDiscount userDiscount) {
		if (userDiscount.getImageSrc() != null
				&& !"".equals(userDiscount.getImageSrc())) {
			// A source starting with "http" is stored as is; any other non-empty source is
			// prefixed with a fixed image base address. A null or empty source gives "".
			String str_img = SystemUtil.isStrNull(userDiscount.getImageSrc()
					.substring(0, 4));
			if ("http".equals(str_img)) {
				return userDiscount.getImageSrc();
			} else {
				return "http://img.example/image" + userDiscount.getImageSrc();
			}
		} else {
			return "";
		}
	}

	private String getIsNew(UserDiscount userDiscount) {
		// "actived" requires a non-null, non-zero actived flag and a non-null activetime; any
		// other case gives "notActive".
		if (userDiscount.getActived() != null &&
				userDiscount.getActived().intValue() !=0 &&
				userDiscount.getActivetime()!=null) {
			return "actived";
		} else {
			return "notActive";
		}
	}

	public void loadAll(
			ArrayList<WeakHashMap<String, Object>> discountMapList, String mcid) {
		// Unlike the other loaders, this one clears the list first, so it holds only the rows for
		// this mcid.
		discountMapList.clear();
		Cursor rs = null;
		try {
			rs = db.rawQuery("select * from " + getTbName() + " where " + MCID
					+ " = ?", new String[] { String.valueOf(mcid) });
			rs.moveToFirst();
			while (!rs.isAfterLast()) {
				WeakHashMap<String, Object> item = new WeakHashMap<String, Object>();
				item.put(MCID, rs.getString(0));
				item.put(MCDID, rs.getString(1));
				item.put(UDID, rs.getString(2));
				item.put(USER_DESCRIPTION, rs.getString(3));
				item.put(ORIGINALPRICE, rs.getString(4));
				item.put(DISCOUNTPRICE, rs.getString(5));
				item.put(USETIME, rs.getString(6));
				item.put(ISACTIVED, rs.getString(7));
				item.put(ACTIVETIME, rs.getString(8));
				item.put(INFO, rs.getString(9));
				item.put(ENDTIME, rs.getString(10));
				item.put(DISCOUNT, rs.getString(11));
				item.put(DISCOUNTIMG, rs.getString(12));
				item.put(DISCOUNTISNEW, rs.getString(13));
				item.put(RULEREQUIRED, rs.getString(14));
				item.put(BARCODETYPE, rs.getString(15));
				item.put(USERDISCOUNTCODE, rs.getString(16));
				item.put(USERTYPE, rs.getString(17));				
				discountMapList.add(item);
				rs.moveToNext();
			}
		} catch (Exception ex) {
			SystemUtil.Log("UserDiscountDBHelper.loadAll", ex.getMessage(), "e");
		} finally {
			if (rs != null) {
				rs.close();
			}
			closeDB();
		}
	}

	/**
	 * Despite the method name, rows are matched on MCDID. A new map is built for each row, so the
	 * last match wins; an empty map means no row matched or the query threw.
	 */
	public WeakHashMap<String, Object> loadByUdid(String mcdid) {
		WeakHashMap<String, Object> item = new WeakHashMap<String, Object>();
		Cursor rs = null;
		try {
			rs = db.rawQuery("select * from " + getTbName() + " where "
					+ MCDID + " = ?", new String[] { String.valueOf(mcdid) });
			rs.moveToFirst();
			while (!rs.isAfterLast()) {
				item = new WeakHashMap<String, Object>();
				item.put(MCID, rs.getString(0));
				item.put(MCDID, rs.getString(1));
				item.put(UDID, rs.getString(2));
				item.put(USER_DESCRIPTION, rs.getString(3));
				item.put(ORIGINALPRICE, rs.getString(4));
				item.put(DISCOUNTPRICE, rs.getString(5));
				item.put(USETIME, rs.getString(6));
				item.put(ISACTIVED, rs.getString(7));
				item.put(ACTIVETIME, rs.getString(8));
				item.put(INFO, rs.getString(9));
				item.put(ENDTIME, rs.getString(10));
				item.put(DISCOUNT, rs.getString(11));
				item.put(DISCOUNTIMG, rs.getString(12));
				item.put(DISCOUNTISNEW, rs.getString(13));
				item.put(RULEREQUIRED, rs.getString(14));
				item.put(BARCODETYPE, rs.getString(15));
				item.put(USERDISCOUNTCODE, rs.getString(16));
				item.put(USERTYPE, rs.getString(17));
				rs.moveToNext();
			}
		} catch (Exception ex) {
			SystemUtil
					.Log("UserDiscountDBHelper.loadByUdid", ex.getMessage(), "e");
		} finally {
			if (rs != null) {
				rs.close();
			}
			closeDB();
		}
		return item;
	}

	public void refresh(String mcid) {
		// Removes every cached row for the merchant id.
		db.execSQL("delete from " + getTbName() + " where " + MCID + "=?",
				new Object[] { String.valueOf(mcid) });
	}
	//delete UserDiscount
	public void deleteUd(String udid) {
		// Deletes every row whose udid matches, which may be more than one row.
		db.execSQL("delete from " + getTbName() + " where " + UDID + "=?",
				new Object[] { String.valueOf(udid) });
	}
	
	/*
	 * user use consume
	 * 变更userdiscount中
	 * isactived = '1'
	 * discountisnew = "actived"
	 * activetime = dateTime('now', 'localtime') 系统当前日期
	 */
	public void userConsume(String udid){
		// Three separate updates match rows by udid, so a later read sees isactived '1',
		// discountisnew "actived", and an activetime set by SQLite's datetime('now', 'localtime')
		// as YYYY-MM-DD HH:MM:SS.
		db.execSQL("update " + getTbName() + " set " + ISACTIVED + " = '"	+ 1 	+ "'  where " + UDID	+ " = ?", new Object[] { String.valueOf(udid) });
		db.execSQL("update " + getTbName() + " set " + DISCOUNTISNEW + " = 'actived'  where " + UDID	+ " = ?", new Object[] { String.valueOf(udid) });
		db.execSQL("update " + getTbName() + " set " + ACTIVETIME + " = datetime('now', 'localtime')  where " + UDID	+ " = ?", new Object[] { String.valueOf(udid) });		
	}
}
