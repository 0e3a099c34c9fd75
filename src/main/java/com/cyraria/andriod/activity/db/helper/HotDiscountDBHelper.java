/*
 * Keeps a local copy of hot discount offers, at most one row per mcdid. Rows come back as string
 * maps for display, or as a Merchant built from the stored location fields. Before inserting, save
 * turns a MerchantDiscount into display text: localized labels for use and end times, a formatted
 * saving amount, a fallback rule text and absolute image addresses. The constructor creates a
 * thirteen-column table and then adds four more columns through updateAlterTable, which
 * queryMerchant reads by position. save, loadAll and queryMerchant call closeDB in their finally
 * blocks; the delete methods do not.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.Merchant;
import com.cyraria.openfire.model.MerchantDiscount;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.WeakHashMap;

public class HotDiscountDBHelper extends DBHelper {
	/**
	 * Keeps at most two decimals and drops trailing zeros, so 30.0 formats as 30 and 20.456 as
	 * 20.46.
	 */
	DecimalFormat df =new DecimalFormat("#.##");//保留2位小数	
	
	public HotDiscountDBHelper(Context c, String tbname,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(c, tbname, factory, version);
		setTbName(tbname);
		onCreate(db);
		// Runs after onCreate so the base table exists before columns are added to it.
		onUpdateHotDiscount();
	}
	
	//热门区域表版本更新
	private void onUpdateHotDiscount(){
		// The call order fixes where the added columns land after the thirteen base ones.
		// queryMerchant reads name at 13, longitude at 14, latitude at 15 and addressname at 16.
		updateAlterTable(getTbName(),"name", "VARCHAR");
		updateAlterTable(getTbName(),"longitude", "VARCHAR");
		updateAlterTable(getTbName(),"latitude", "VARCHAR");
		updateAlterTable(getTbName(),"addressname", "VARCHAR");
	}

	public boolean save(MerchantDiscount merchantDiscount){
		Cursor result = null;
		try{
			result = db.rawQuery("select * from " + getTbName() + " where mcdid = ?", new String[] { String.valueOf(merchantDiscount.getMcdid()) }); 
			
			 // A row with the same mcdid already present makes save return false without
			 // inserting. The finally block still closes the cursor and calls closeDB.
			 if(result.getCount()>0){
				 return false;
			 }
			ContentValues values = new ContentValues();
			values.put("mcid", merchantDiscount.getMcid());
			values.put("mcdid", merchantDiscount.getMcdid());
			
			values.put("description", merchantDiscount.getDescription());
			values.put("originalprice", merchantDiscount.getOriginalPrice());
			values.put("discountprice", merchantDiscount.getDiscountPrice());
			
			// Stored as the localized label followed by the start and end times joined by a
			// hyphen, so the column holds display text rather than raw times.
			values.put("usetime", context.getString(R.string.use_time)
					+merchantDiscount.getUseStartTime()+"-"+merchantDiscount.getUseEndTime());
			values.put("info", merchantDiscount.getProductName());
			values.put("endtime", context.getString(R.string.end_time)
					+SystemUtil.getExpirationTime(merchantDiscount,context));
			values.put("discount", getSaveMoney(merchantDiscount));
			values.put("discountimg", getImageSrc(merchantDiscount));
			values.put("ruleRequired", getRuleRequired(merchantDiscount));
			values.put("type", merchantDiscount.getType());
			values.put("hotimgsrc", getHotImageSrc(merchantDiscount));
			
			values.put("name", merchantDiscount.getName());
			values.put("longitude", SystemUtil.isStringNull(merchantDiscount.getLongitude()));
			values.put("latitude", SystemUtil.isStringNull(merchantDiscount.getLatitude()));
			values.put("addressname", SystemUtil.isStringNull(merchantDiscount.getAddressName()));
			
			// Exceptions from the helpers above are caught below, logged, and turned into a false
			// result. Examples are a null discount price in getSaveMoney or an image path shorter
			// than four characters.
			db.insert(getTbName(), null, values);
			return true;
		}catch(Exception e){
			SystemUtil.Log("HotDiscountDBHelper.save", e.getMessage(), "e");
		}finally{
			if(result!=null)
				result.close();
			this.closeDB();
		}
		return false;
	}

	private String getSaveMoney(MerchantDiscount merchantDiscount) {
		// Only type 0 with an original price gets a saving text. For example, original 128 and
		// discount 98 give the save label, then 30, then the money label; every other case stores
		// an empty string.
		if(merchantDiscount.getType()!=null && merchantDiscount.getType().intValue()==0 && merchantDiscount.getOriginalPrice()!=null)
			return context.getString(R.string.save)+df.format(merchantDiscount.getOriginalPrice().doubleValue()-merchantDiscount.getDiscountPrice().doubleValue())+context.getString(R.string.money);
		else
			return "";
	}
	
	private String getRuleRequired(MerchantDiscount merchantDiscount){
		// A null or empty rule is replaced by the localized no_rule text.
		if(merchantDiscount.getRuleRequired()!=null && !merchantDiscount.getRuleRequired().equals(""))
			return merchantDiscount.getRuleRequired();
		else
			return context.getString(R.string.no_rule);
	}
	
	private String getImageSrc(MerchantDiscount merchantDiscount) {
		// Empty input stays empty, and values starting with http are kept as they are. Any other
		// value is treated as a relative path and prefixed with the image base address.
		// substring(0, 4) throws for values shorter than four characters.
		if(merchantDiscount.getImageSrc()==null || "".equals(merchantDiscount.getImageSrc()))
			return "";
		else if(SystemUtil.isStrNull(merchantDiscount.getImageSrc().substring(0, 4)).equals("http"))
			return merchantDiscount.getImageSrc();
		else
			return "http://img.example/image"+merchantDiscount.getImageSrc();
	}
	
	private String getHotImageSrc(MerchantDiscount merchantDiscount) {
		// Applies the same rule as getImageSrc, to the hot image path.
		if(merchantDiscount.getHotImageSrc()==null || "".equals(merchantDiscount.getHotImageSrc()))
			return "";
		else if(SystemUtil.isStrNull(merchantDiscount.getHotImageSrc().substring(0, 4)).equals("http"))
			return merchantDiscount.getHotImageSrc();
		else
			return "http://img.example/image"+merchantDiscount.getHotImageSrc();
	}
	

	public void loadAll(ArrayList<WeakHashMap<String, Object>> discountMapList) {
		Cursor result = null;
		try {
			result = db.rawQuery("select * from " + getTbName(), null); 
			result.moveToFirst();
			while (!result.isAfterLast()) {
				WeakHashMap<String, Object> hotMerchantMap = new WeakHashMap<String, Object>();
				// Reads the first fourteen columns by position, up to name. Longitude, latitude
				// and addressname are not copied into the maps.
				hotMerchantMap.put("mcid", result.getString(0));
				hotMerchantMap.put("mcdid", result.getString(1));
				hotMerchantMap.put("description", result.getString(2));
				hotMerchantMap.put("originalprice", result.getString(3));
				hotMerchantMap.put("discountprice", result.getString(4));
				hotMerchantMap.put("usetime", result.getString(5));
				hotMerchantMap.put("info", result.getString(6));
				hotMerchantMap.put("endtime", result.getString(7));
				hotMerchantMap.put("discount", result.getString(8));
				hotMerchantMap.put("discountimg", result.getString(9));
				hotMerchantMap.put("ruleRequired", result.getString(10));
				hotMerchantMap.put("type", result.getString(11));
				hotMerchantMap.put("hotimgsrc", result.getString(12));
				hotMerchantMap.put("name", result.getString(13));
				
				discountMapList.add(hotMerchantMap);
				result.moveToNext();
			}
			
		}catch(Exception e){
			SystemUtil.Log("HotDiscountDBHelper.loadAll", e.getMessage(), "e");
		} finally{
			if (result != null) {
		        result.close();
		    }
			this.closeDB();
		}
		
	}
	
	
	
	//根据mcid查询本地存储的商户信息
	public Merchant queryMerchant(String mcid){
		Cursor result = null;
		// Created up front, so a Merchant with no fields set is returned when no row matches or
		// the query fails.
		Merchant merchant = new Merchant();
		try{
			result = db.rawQuery("select * from " + getTbName()+" where mcid = ?", new String[] { mcid }); 
			result.moveToFirst();
			// Every matching row overwrites the same object, so the values of the last matching
			// row win.
			while(!result.isAfterLast()){
				merchant.setName(SystemUtil.isStrNull(result.getString(13)));
				// Coordinates are parsed only when the stored text is non-empty. Text that is not
				// a number throws, which stops filling the merchant.
				if(!"".equals(SystemUtil.isStrNull(result.getString(15))))
					merchant.setLatitude(Double.parseDouble(result.getString(15)));
				if(!"".equals(SystemUtil.isStrNull(result.getString(14))))
					merchant.setLongitude(Double.parseDouble(result.getString(14)));
				merchant.setAddressName(SystemUtil.isStrNull(result.getString(16)));
				// The VARCHAR mcid column is read with getInt, which SQLite converts from the
				// stored text.
				merchant.setMcid(SystemUtil.isIntNull(SystemUtil.isStringNull(result.getInt(0))));
				result.moveToNext();
			}
		}catch(Exception e){
			SystemUtil.Log("HotMerchantDBHelper.queryMerchant", e.getMessage(), "e");
		}finally{
			if(result!=null)	
				result.close();
			this.closeDB();
		}
		
		return merchant;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// These thirteen columns set indexes 0 to 12, which loadAll uses. The four later columns
		// are added by onUpdateHotDiscount, not here.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + getTbName()
				+ " (mcid VARCHAR,mcdid VARCHAR, description VARCHAR, originalprice VARCHAR, discountprice VARCHAR," +
						" usetime VARCHAR, info VARCHAR, endtime VARCHAR, discount VARCHAR, " +
						"discountimg VARCHAR, ruleRequired VARCHAR, type VARCHAR, hotimgsrc VARCHAR" +
						" )" );
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	/**
	 * Deletes every row; mcid does not narrow the delete.
	 */
	public void refresh(String mcid) {
		db.execSQL("delete from "+getTbName());
	}
	
	public void deleteTab(){
		db.execSQL("delete from "+getTbName());
	}
	
	
}
