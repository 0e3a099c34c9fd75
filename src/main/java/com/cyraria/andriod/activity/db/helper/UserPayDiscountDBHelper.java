/*
 * Caches the user's purchased discount cards in a SQLite table with one row per card id mid, and
 * stores every value as text. save skips cards whose mid is already present, and loadAll returns
 * every row as a display map. loadUserPayDiscountBypid rebuilds a UserPayDiscount from the first
 * row matching a mid by parsing text columns back into numbers and dates. countMid and cancel
 * count and delete rows by mid, and all reads rely on the column order fixed in onCreate.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.UserPayDiscount;

import java.util.ArrayList;
import java.util.Date;
import java.util.WeakHashMap;

public class UserPayDiscountDBHelper extends DBHelper {
	/**
	 * Holds the context that save uses for the string resources in the purchase-count text.
	 */
	Context context;

	public UserPayDiscountDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
		setTbName(name);
		onCreate(db);

	}

	// 过期时间顺延12小时（在副本上顺延，不修改传入对象的过期时间）
	public static String getExpirationTime(UserPayDiscount userPayDiscount) {
		// Date.setHours is lenient, so hours past 23 roll into the next day: 20:00 plus 12 gives
		// hour 32, which becomes 08:00 on the following day.
		Date expirationDate = new Date(userPayDiscount.getExpirationDate().getTime());
		int myhours = expirationDate.getHours();

		myhours = myhours + 12;
		expirationDate.setHours(myhours);

		return SystemUtil.getDateString(expirationDate);
	}

	public boolean save(UserPayDiscount userPayDiscount) {
		boolean bol = false;
		Cursor result = null;
		try {
			try {
				result = db.rawQuery("select * from " + getTbName() + " where mid = '"
						+ userPayDiscount.getMid() + "'", null);
				// An existing row with this mid, or a failed lookup, returns false before any
				// insert; the outer finally still closes the cursor and calls closeDB.
				if (result.getCount() > 0)
					return false;
			} catch (Exception e) {
				SystemUtil.Log(e);
				return false;
			}

			try {
				ContentValues values = new ContentValues();
				values.put("name", userPayDiscount.getMname());
				values.put("img", getImageSrc(userPayDiscount));// 商家店铺logo
				values.put("mcid", SystemUtil.isStringNull(userPayDiscount.getMcid()));// 折扣卡绑定的店铺
				// A null mid, pid, paynum or quantity makes intValue throw; the inner catch
				// swallows that, so save returns false.
				values.put("mid", userPayDiscount.getMid().intValue());// 折扣卡id：用于删除
				values.put("pid", userPayDiscount.getPid().intValue());
				values.put("productname",
						SystemUtil.isStrNull(userPayDiscount.getProductName()));// 折扣卡名字
				// Stored as display text made of a localized prefix, the count and a localized
				// suffix, not as a number.
				values.put(
						"paynum",
						context.getString(R.string.haved)
								+ userPayDiscount.getPaynum().intValue()
								+ context.getString(R.string.buyed));// 支付消费人数
				values.put("price", userPayDiscount.getPrice());// 消费价格
				values.put("relationmobile", userPayDiscount.getRelationmobile());// 电话
				values.put("location", userPayDiscount.getLocation());// 位置
				values.put("mcurl", userPayDiscount.getMcUrl());// 链接
				values.put("quantity", userPayDiscount.getQuantity().intValue());// 用户数量
				
				values.put("effectivedate", SystemUtil.getDateString(userPayDiscount.getEffectiveDate()));// 生效时间
				values.put("expirationdate", SystemUtil.getDateString(userPayDiscount.getExpirationDate()));// 过期时间

				values.put("description", userPayDiscount.getDescription());
				values.put("keyacount", userPayDiscount.getKeyAcount());
				values.put("keypassword", userPayDiscount.getKeyPassword());
				db.insert(getTbName(), null, values);
				bol = true;
			} catch (Exception e) {
			}
		} finally {
			if (result != null)
				result.close();
			closeDB();
		}
		return bol;

	}

	// 获取店铺图片
	private String getImageSrc(UserPayDiscount userPayDiscount) {
		// Returns an empty string when the card has no image path; otherwise it returns the path
		// appended to a fixed image base URL.
		String imgsrc = "";

		if (userPayDiscount.getImgsrc() != null
				&& !"".equals(userPayDiscount.getImgsrc()))
			imgsrc = "http://img.example/image" + userPayDiscount.getImgsrc();

		return imgsrc;
	}

	public void loadAll(ArrayList<WeakHashMap<String, Object>> vipMapList) {

		Cursor result = null;
		try {
			// No filter is applied, so every stored card is returned; only columns 0 to 13 are
			// copied, which leaves description and the key fields out of the maps.
			result = db.rawQuery("select * from " + getTbName(), null);
			result.moveToFirst();
			while (!result.isAfterLast()) {
				WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
				map.put("name", result.getString(0));
				map.put("img", result.getString(1));
				map.put("mcid", result.getString(2));
				map.put("mid", result.getString(3));
				map.put("pid", result.getString(4));
				map.put("productname", result.getString(5));
				map.put("paynum", result.getString(6));
				map.put("price", result.getString(7));
				map.put("relationmobile", result.getString(8));
				map.put("location", result.getString(9));
				map.put("mcurl", result.getString(10));
				map.put("quantity", result.getString(11));
				map.put("effectivedate", result.getString(12));
				map.put("expirationdate", result.getString(13));

				vipMapList.add(map);
				result.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log("UserPayDiscountDBHelper.loadAll", e.getMessage(), "e");
		} finally {
			if (result != null)
				result.close();
			closeDB();
		}
	}

	public UserPayDiscount loadUserPayDiscountBypid(String mid) {
		// This object is returned even when no row matches or parsing fails; after a parse failure
		// it keeps only the fields set before the failing column.
		UserPayDiscount userPayDiscount = new UserPayDiscount();
		Cursor result = null;
		try {
			result = db.rawQuery("select * from " + getTbName() + " where mid = ?",
					new String[] { String.valueOf(mid) });
			result.moveToFirst();
			// Only the first matching row is read.
			if (!result.isAfterLast()) {
				userPayDiscount.setMname(result.getString(0));
				userPayDiscount.setImgsrc(result.getString(1));
				// Integer.parseInt throws on empty or non-numeric text, and that ends the copy at
				// this column.
				userPayDiscount.setMcid(Integer.parseInt(result.getString(2)));
				userPayDiscount.setMid(Integer.parseInt(result.getString(3)));
				userPayDiscount.setPid(Integer.parseInt(result.getString(4)));
				userPayDiscount.setProductName(result.getString(5));

				// Column 6, paynum, is not read back; it holds the composed display text.
				userPayDiscount.setPrice(Double.parseDouble(result.getString(7)));
				userPayDiscount.setRelationmobile(result.getString(8));
				userPayDiscount.setLocation(result.getString(9));
				userPayDiscount.setMcUrl(result.getString(10));
				userPayDiscount.setQuantity(Integer.parseInt(result.getString(11)));
				userPayDiscount.setEffectiveDate(SystemUtil.getDate(result
						.getString(12)));
				userPayDiscount.setExpirationDate(SystemUtil.getDate(result
						.getString(13)));
				userPayDiscount.setDescription(result.getString(14));
				userPayDiscount.setKeyAcount(result.getString(15));
				userPayDiscount.setKeyPassword(result.getString(16));
			}
		} catch (Exception e) {
			SystemUtil.Log("UserPayDiscountDBHelper.loadUserPayDiscountBypid", e.getMessage(), "e");
		} finally {
			if (result != null)
				result.close();
			closeDB();
		}
		return userPayDiscount;
	}

	public int countMid(String mid) {
		Cursor result = null;
		Integer count = 0;
		try {
			result = db.rawQuery("select count(1) from " + getTbName()+" where mid = ?",
					new String[] { String.valueOf(mid) });
			result.moveToFirst();
			while (!result.isAfterLast()) {
				// count(1) always yields a single row, so the loop runs once and count ends up as
				// the number of cards with this mid.
				count = Integer.parseInt(result.getString(0));
				result.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (result != null)
				result.close();
		}
		return count;
	}

	public void cancel(String delid) {
		// The mid is bound as a parameter; unlike most other methods here, this one does not catch
		// exceptions from the delete.
		db.execSQL("delete  from " + getTbName() + " where mid = ?",
				new Object[] { String.valueOf(delid) });
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Seventeen text columns in the order the index-based reads expect, with description,
		// keyacount and keypassword at 14, 15 and 16.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ getTbName()
				+ " ("
				+ "name VARCHAR,"
				+ "img VARCHAR,"
				+ // store_image_url
				"mcid VARCHAR, "
				+ "mid VARCHAR, " 
				+ "pid VARCHAR, " 
				+ "productname VARCHAR, "
				+ "paynum VARCHAR, " 
				+ "price VARCHAR, "  
				+ "relationmobile VARCHAR, " 
				+ "location VARCHAR, " 
				+ "mcurl VARCHAR, " 
				+ "quantity VARCHAR, " 
				+ "effectivedate VARCHAR, " 
				+ "expirationdate VARCHAR, " 
				+ "description VARCHAR, " 
				+ "keyacount VARCHAR, " 
				+ "keypassword VARCHAR " 
				+ ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
