/*
 * Stores a user's saved discount coupons in a table named by the constructor argument, with at
 * most one row per mcdid and uid pair through save. The constructor creates the table, then
 * onUpdate adds the activation column, which the CREATE statement lacks. save flattens a
 * MerchantDiscount into text columns and builds a savings label and a rule text from string
 * resources. selectFavorites checks whether a coupon is saved, loadAll reads a user's rows back by
 * column position and refresh deletes rows by mcdid.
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

public class DiscountFavoritesDBHelper extends DBHelper {

	/**
	 * Keeps at most two decimals and drops trailing zeros: 4.50 prints as "4.5" and 10.0 as "10".
	 */
	DecimalFormat df = new DecimalFormat("#.##");
	
	public DiscountFavoritesDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		setTbName(name);
		onCreate(db);
		// Must follow onCreate, because the table has to exist before ALTER can add activation; on
		// later starts the ADD fails because the column exists, and the failure is only logged.
		onUpdate();
	}
	
	private void onUpdate(){
		try {
			updateAlterTable(getTbName(), "activation", "VARCHAR");
			updateAlterPrimaryTable(getTbName(), "mcid", "VARCHAR");
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	
	/**
	 * 保存收藏的抵价券，已存在时不保存
	 * @param merchantDiscount
	 * @param mcid
	 * @param uid
	 * @param activation
	 * @return
	 */
	public boolean save(MerchantDiscount merchantDiscount, String mcid, String uid, String activation) {
		boolean result = false;
		Cursor cur = null;
		try {
			try {
				cur = db.rawQuery(
						"select * from " + getTbName()+" where mcdid = ?" + "  and uid = ?",
						new String[]{String.valueOf(merchantDiscount.getMcdid()), String.valueOf(uid)});
				
				// Any existing row for this mcdid and uid ends the save with false before anything
				// is inserted.
				int count = cur.getCount();
				if(count > 0) {
					return false;
				}
			} catch (Exception e) {
				SystemUtil.Log("DiscountFavoritesDBHelper.save", e.getMessage(), "e");
				return false;
			} 
			ContentValues initialValues = new ContentValues();
			initialValues.put("mcid", mcid);
			initialValues.put("mcdid", merchantDiscount.getMcdid());
			initialValues.put("description", merchantDiscount.getDescription());
			initialValues.put("originalprice", merchantDiscount.getOriginalPrice());
			initialValues.put("discountprice", merchantDiscount.getDiscountPrice());
			// usetime and endtime are both filled from getUseEndTimeStr(), so they always hold the
			// same value.
			initialValues.put("usetime", merchantDiscount.getUseEndTimeStr());
			initialValues.put("info", merchantDiscount.getProductName());
			initialValues.put("endtime", merchantDiscount.getUseEndTimeStr());
			initialValues.put("discount", getSaveMoney(merchantDiscount));
			initialValues.put("discountimg", merchantDiscount.getImageSrc());
			initialValues.put("ruleRequired", getRuleRequired(merchantDiscount));
			initialValues.put("type", merchantDiscount.getType());
			initialValues.put("image", merchantDiscount.getImage());
			initialValues.put("code", merchantDiscount.getCode());
			initialValues.put("vname", merchantDiscount.getName());
			initialValues.put("location", merchantDiscount.getLocation());
			initialValues.put("uid", uid);
			initialValues.put("activation", activation);
			
			db.insert(getTbName(), null, initialValues);
			result = true;
		} catch (Exception ex) {
			
		}finally{
			if(cur!=null){
				cur.close();
				cur = null;
			}
			// closeDB() is the base hook, which does nothing here, so the shared handle stays open
			// for later calls.
			closeDB();
		}
		return result;
	}
	
	
	public boolean selectFavorites(String mcid, String uid) {
		boolean result = false;
		Cursor cur = null;
		try {
			try {
				// The mcid argument is compared with the mcdid column, not mcid; true means at
				// least one saved row exists for that pair, and a query error gives false.
				cur = db.rawQuery(
						"select * from " + getTbName()
						+ " where mcdid = ?"
						+ " and uid = ?", new String[]{String.valueOf(mcid), String.valueOf(uid)});
				
				int count = cur.getCount();
				if(count > 0) {
					return true;
				}
			} catch (Exception e) {
				SystemUtil.Log("DiscountFavoritesDBHelper.save", e.getMessage(), "e");
			}
			
		} finally {
			if(cur!=null){
				cur.close();
				cur = null;
			}
			closeDB();
		}
		return result;
	}
	
	private String getSaveMoney(MerchantDiscount merchantDiscount){
		// Only type 0 gets a label: an original price of 30 and a discount price of 25.5 give the
		// save text, then "4.5", then the money text; other types store an empty string.
		return merchantDiscount.getType() == 0 ? 
				context.getString(R.string.save) + String.valueOf(df.format(
						merchantDiscount.getOriginalPrice()- merchantDiscount.getDiscountPrice())) + context.getString(R.string.money) : "";
	}
	
	private String getRuleRequired(MerchantDiscount merchantDiscount){
		// Null or empty rules are replaced by the no_rule resource text; any other value is stored
		// as given.
		return ((merchantDiscount.getRuleRequired() == null) 
				|| (merchantDiscount.getRuleRequired().equals(""))) ? 
						context.getString(R.string.no_rule) : merchantDiscount.getRuleRequired();
	}
	
	/**
	 * 查询指定用户的所有抵价券数据
	 * @param discountMapList
	 * @param uid
	 */
	public void loadAll(ArrayList<WeakHashMap<String, Object>> discountMapList, int uid) {
		Cursor cur = null;
		try {
			// uid arrives as an int and is compared as its decimal text, so 42 matches rows whose
			// uid was saved as "42".
			cur = db.rawQuery("select * from " + getTbName() +" where uid = ?", new String[]{String.valueOf(uid)});
			for (cur.moveToFirst(); !cur.isAfterLast(); cur
					.moveToNext()) {
				WeakHashMap<String, Object> resultMap = new WeakHashMap<String, Object>();
				// Columns are read by position, so the indexes follow the CREATE order, with
				// activation at 17 because onUpdate appended it last; reordering the schema would
				// shift every key.
				resultMap.put("mcid", cur.getString(0));
				resultMap.put("mcdid", cur.getString(1));
				resultMap.put("description", cur.getString(2));
				resultMap.put("originalprice", cur.getString(3));
				resultMap.put("discountprice", cur.getString(4));
				resultMap.put("usetime", cur.getString(5));
				resultMap.put("info", cur.getString(6));
				resultMap.put("endtime", cur.getString(7));
				resultMap.put("discount", cur.getString(8));
				resultMap.put("discountimg", cur.getString(9));
				resultMap.put("ruleRequired", cur.getString(10));
				resultMap.put("type", cur.getString(11));
				resultMap.put("image", cur.getString(12));
				resultMap.put("code", cur.getString(13));
				resultMap.put("vname", cur.getString(14));
				resultMap.put("location", cur.getString(15));
				resultMap.put("uid", cur.getString(16));
				resultMap.put("activation", cur.getString(17));
				discountMapList.add(resultMap);
			}
		} catch (Exception e) {
			SystemUtil.Log("DiscountFavoritesDBHelper.loadAll", e.getMessage(), "e");
		} finally {
			if(cur!=null){
				cur.close();
				cur = null;
			}
			closeDB();
		}
		return;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if(db != null){
	    	db.execSQL("CREATE TABLE IF NOT EXISTS "+getTbName()+" (mcid VARCHAR," +
	    			"mcdid VARCHAR, description VARCHAR, originalprice VARCHAR, " +
	    			"discountprice VARCHAR, usetime VARCHAR, info VARCHAR, endtime VARCHAR, discount " +
	    			"VARCHAR, discountimg VARCHAR, ruleRequired VARCHAR, type VARCHAR, " +
	    			"image VARCHAR, code VARCHAR, vname VARCHAR, location VARCHAR, uid VARCHAR )");
		 }
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	public void refresh(String mcdid){
		// There is no uid condition, so the coupon is removed from every user's favorites.
		db.execSQL("delete from " + getTbName()+ " where mcdid=?", new Object[]{String.valueOf(mcdid)});
	}

}
