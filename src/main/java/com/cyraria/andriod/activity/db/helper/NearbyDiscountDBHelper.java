/*
 * Stores a merchant's discounts in a local SQLite table whose name is passed in, and reads them
 * back as maps keyed by column name. The constructor creates the table and then adds six more
 * columns, and the read methods index into all eighteen columns in that order. save turns a
 * MerchantDiscount into display-ready text through the private getters (use time, end time,
 * saving, image address, rule) and skips any mcdid already stored. userConsume marks one stored
 * discount as used, and refresh drops all discounts of a merchant.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.MerchantDiscount;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.WeakHashMap;

public class NearbyDiscountDBHelper extends DBHelper {

	/**
	 * 价格转换
	 * */
	DecimalFormat df = new DecimalFormat("#.##");

	public NearbyDiscountDBHelper(Context context, String tbName,
			final SQLiteDatabase.CursorFactory factory, int version) {
		super(context, tbName, factory, version);
		this.setTbName(tbName);
		// The base table must exist before onUpdate adds columns to it; CREATE TABLE IF NOT EXISTS
		// makes this step harmless when the table is already there.
		onCreate(db);
		/**
		 * 此段代码用于软件升级，增加表字段
		 * */
		this.onUpdate();
	}

	/**
	 * 软件升级
	 */
	private void onUpdate() {
		// The read methods expect these six columns at indexes 12 to 17, in this order, after the
		// twelve created by onCreate.
		updateAlterTable(this.getTbName(), "msgdesc", "VARCHAR");
		updateAlterTable(this.getTbName(), "barcodetype", "VARCHAR");
		updateAlterTable(this.getTbName(), "code", "VARCHAR");
		updateAlterTable(this.getTbName(), "isactived", "VARCHAR");
		updateAlterTable(this.getTbName(), "activetime", "VARCHAR");
		updateAlterTable(this.getTbName(), "discountisnew", "VARCHAR");
	}
	
	/**
	 * Returns false without inserting when a row with the same mcdid already exists, and also when
	 * any step throws. The early return still runs the finally block, so the cursor is closed and
	 * closeDB is called on every path.
	 */
	public boolean save(MerchantDiscount merchantDiscount, String mcid) {
		boolean result = true;
		Cursor cursor = null;
		try {
			
			cursor = db.rawQuery("select * from " + getTbName() + " where mcdid = ?", new String[] { String.valueOf(merchantDiscount.getMcdid()) });
			if (cursor.getCount() > 0) {
				return false;
			}
			
			ContentValues cv = new ContentValues();
			cv.put("mcid", mcid);
			cv.put("mcdid", merchantDiscount.getMcdid());
			cv.put("description", SystemUtil.isStrNull(merchantDiscount.getDescription()));
			// 原价
			cv.put("originalprice", merchantDiscount.getOriginalPrice());
			// 优惠价格
			cv.put("discountprice", merchantDiscount.getDiscountPrice());
			// 使用时间
			cv.put("usetime", getUserTime(merchantDiscount));
			// 备注
			cv.put("info", SystemUtil.isStrNull(merchantDiscount.getProductName()));
			cv.put("endtime", getEndTime(merchantDiscount));
			// 此处的优惠为，原价－优惠价格
			cv.put("discount", getSaveMoney(merchantDiscount));
			cv.put("discountimg", getImageSrc(merchantDiscount));
			cv.put("ruleRequired", getRuleRequired(merchantDiscount));
			cv.put("type", merchantDiscount.getType()==null ? "" : String.valueOf(merchantDiscount.getType()));
			
			cv.put("msgdesc", SystemUtil.isStrNull(merchantDiscount.getMsgdesc()));
			cv.put("barcodetype", SystemUtil.isStrNull(merchantDiscount.getBarCodeType()));
			cv.put("code", SystemUtil.isStrNull(merchantDiscount.getCode()));
			// A new discount starts unused; userConsume later changes these three fields together.
			cv.put("isactived", 0);
			cv.put("activetime", "");
			cv.put("discountisnew", "notActive");
			db.insert(getTbName(), null, cv);
		} catch (Exception e) {
			result = false;
			SystemUtil.Log("NearbyDiscountDBHelper.save", e.getMessage(), "e");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			this.closeDB();
		}
		return result;
	}

	/**
	 * 使用时间
	 */
	private String getUserTime(MerchantDiscount merchantDiscount) {
		String temp = "";
		if (merchantDiscount.getUseStartTime() != null && !"".equals(merchantDiscount.getUseStartTime()) && merchantDiscount.getUseEndTime() != null && !"".equals(merchantDiscount.getUseEndTime())) {
			if (SystemUtil.getDateStrTime(merchantDiscount.getUseStartTime()).equals("00:00:01") && SystemUtil.getDateStrTime(merchantDiscount.getUseEndTime()).equals("23:59:59")) {
				temp = context.getString(R.string.use_time) + context.getString(R.string.use_day);
			} else {
				temp = context.getString(R.string.use_time) + SystemUtil.getDateStrTime(merchantDiscount.getUseStartTime()) + "-" + SystemUtil.getDateStrTime(merchantDiscount.getUseEndTime());
			}
		}
		return temp;
	}

	/**
	 * 截止到
	 * 
	 * @param merchantDiscount
	 */
	private String getEndTime(MerchantDiscount merchantDiscount) {
		String temp = "";
		String time = SystemUtil.getExpirationTime(merchantDiscount, context);
		if (time != null && !"".equals(time)) {
			temp = context.getString(R.string.end_time) + time;
		}
		return temp;
	}

	/**
	 * 原价－优惠价格
	 * 
	 * @param merchantDiscount
	 */
	private String getSaveMoney(MerchantDiscount merchantDiscount) {
		String temp = "";
		if (merchantDiscount.getType() != null && merchantDiscount.getType() == 0 && merchantDiscount.getOriginalPrice() != null) {
			temp = context.getString(R.string.save) + df.format(merchantDiscount.getOriginalPrice() - merchantDiscount.getDiscountPrice()) + context.getString(R.string.money);
		}
		return temp;
	}

	/**
	 * 获取使用规则
	 * 
	 * @param merchantDiscount
	 */
	private String getRuleRequired(MerchantDiscount merchantDiscount) {
		// Falls back to the no_rule string when the discount has no rule text.
		String temp = "";
		if (merchantDiscount.getRuleRequired() == null || merchantDiscount.getRuleRequired().equals("")) {
			temp = context.getString(R.string.no_rule);
		} else {
			temp = merchantDiscount.getRuleRequired();
		}
		return temp;
	}

	/**
	 * 图片
	 */
	private String getImageSrc(MerchantDiscount merchantDiscount) {
		String temp = "";
		if (merchantDiscount.getImageSrc() != null && !"".equals(merchantDiscount.getImageSrc())) {
			String imageType = SystemUtil.isStrNull(merchantDiscount.getImageSrc().substring(0, 4));
			if ("http".equals(imageType)) {
				temp = merchantDiscount.getImageSrc();
			} else {
				temp = "http://discount-images.example/image" + merchantDiscount.getImageSrc();
			}
		}
		return temp;
	}

	/**
	 * 通过优惠唯一id载入数据
	 * 
	 * @param mcdid
	 */
	public WeakHashMap<String, Object> loadByUdid(String mcdid) {
		WeakHashMap<String, Object> discountMap = new WeakHashMap<String, Object>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from " + getTbName() + " where mcdid = ?", new String[] { String.valueOf(mcdid) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				discountMap = new WeakHashMap<String, Object>();
				discountMap.put("mcid", cursor.getString(0));
				discountMap.put("mcdid", cursor.getString(1));

				discountMap.put("description", cursor.getString(2));
				discountMap.put("originalprice", cursor.getString(3));
				discountMap.put("discountprice", cursor.getString(4));
				discountMap.put("usetime", cursor.getString(5));
				discountMap.put("info", cursor.getString(6));
				discountMap.put("endtime", cursor.getString(7));
				discountMap.put("discount", cursor.getString(8));
				discountMap.put("discountimg", cursor.getString(9));
				discountMap.put("ruleRequired", cursor.getString(10));
				discountMap.put("type", cursor.getString(11));
				discountMap.put("msgdesc", cursor.getString(12));
				discountMap.put("barcodetype", cursor.getString(13));
				discountMap.put("code", cursor.getString(14));
				discountMap.put("isactived", cursor.getString(15));
				discountMap.put("activetime", cursor.getString(16));
				discountMap.put("discountisnew", cursor.getString(17));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log("UserDiscountDBHelper.loadByUdid", e.getMessage(), "e");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			this.closeDB();
		}
		return discountMap;
	}

	/**
	 * 载入数据
	 * 
	 * @param discountMapList
	 * @param mcid
	 */
	public void loadAll(ArrayList<WeakHashMap<String, Object>> discountMapList,
			String mcid) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from " + getTbName() + " where mcid = ?", new String[] { String.valueOf(mcid) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				WeakHashMap<String, Object> discountMap = new WeakHashMap<String, Object>();
				discountMap.put("mcid", cursor.getString(0));
				discountMap.put("mcdid", cursor.getString(1));

				discountMap.put("description", cursor.getString(2));
				discountMap.put("originalprice", cursor.getString(3));
				discountMap.put("discountprice", cursor.getString(4));
				discountMap.put("usetime", cursor.getString(5));
				discountMap.put("info", cursor.getString(6));
				discountMap.put("endtime", cursor.getString(7));
				discountMap.put("discount", cursor.getString(8));
				discountMap.put("discountimg", cursor.getString(9));
				discountMap.put("ruleRequired", cursor.getString(10));
				discountMap.put("type", cursor.getString(11));
				discountMap.put("msgdesc", cursor.getString(12));
				discountMap.put("barcodetype", cursor.getString(13));
				discountMap.put("code", cursor.getString(14));
				discountMap.put("isactived", cursor.getString(15));
				discountMap.put("activetime", cursor.getString(16));
				discountMap.put("discountisnew", cursor.getString(17));

				discountMapList.add(discountMap);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log("NearbyDiscountDBHelper.save", e.getMessage(), "e");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			this.closeDB();
		}
	}

	/**
	 * Creates only the first twelve columns; the other six are added by onUpdate in the
	 * constructor.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ getTbName()
				+ " (mcid VARCHAR,mcdid VARCHAR, description VARCHAR, originalprice VARCHAR, discountprice VARCHAR, "
				+ "usetime VARCHAR, info VARCHAR, endtime VARCHAR, discount VARCHAR, discountimg VARCHAR, ruleRequired VARCHAR, "
				+ "type VARCHAR )");// 创建表
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * 根据商家mcid删除
	 * 
	 * @param mcid
	 */
	public void refresh(String mcid) {
		// Removes every discount row whose mcid matches, whatever its used state.
		db.execSQL("delete from " + getTbName() + " where mcid=?", new Object[] { String.valueOf(mcid) });
	}
	
	/**
	 * 用户消费优惠券后，更改优惠券的isactived为1，discountisnew为actived，并记录激活时间
	 * 
	 * @param mcdid
	 */
	public void userConsume(String mcdid) {
		// The same bound mcdid is used in three separate updates. activetime takes SQLite's
		// current local date and time in its 'YYYY-MM-DD HH:MM:SS' text form.
		Object[] args = new Object[] { String.valueOf(mcdid) };
		db.execSQL("update " + getTbName() + " set isactived = '1'  where mcdid = ?", args);
		db.execSQL("update " + getTbName() + " set discountisnew = 'actived'  where mcdid = ?", args);
		db.execSQL("update " + getTbName() + " set activetime = datetime('now', 'localtime')  where mcdid = ?", args);
	}
}
