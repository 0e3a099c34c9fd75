/*
 * Caches purchasable discount offers in an SQLite table named after the helper's name argument,
 * one row per pid, with every value stored as text. save skips any pid already present and turns
 * the offer into display strings: a full image address, a localized bought-count phrase and
 * formatted dates. loadAll returns every row as column-name maps, while
 * loadMerchantPayDiscountBypid rebuilds one MerchantPayDiscount by parsing that text back. save
 * closes the database through closeDB when it finishes; the reads only close their cursor.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.MerchantPayDiscount;

import java.util.ArrayList;
import java.util.Date;
import java.util.WeakHashMap;

public class MerchantPayDiscountDBHelper extends DBHelper {

	/**
	 * Kept for the string resources that frame the pay count in save.
	 */
	Context context;
	
	
	public MerchantPayDiscountDBHelper(Context context, String name,SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
		setTbName(name);
		onCreate(db);
	}

	/**
	 * Returns false when a row with the same pid already exists or the lookup fails, and true once
	 * insert has been called. Exceptions while building the row, such as a null count or id
	 * reaching intValue(), are caught without logging and leave the result false. The finally
	 * block runs on each of these returns, closing the cursor and calling closeDB.
	 */
	public boolean save(MerchantPayDiscount merchantPayDiscount){	
		boolean bol = false;
		Cursor cur = null;	
		try
		{
			int count;
			try
			{
				cur = db.rawQuery("select * from "+getTbName()+" where pid = ?", new String[]{String.valueOf(merchantPayDiscount.getPid())});
				count = cur.getCount();
			}
			catch (Exception e)
			{
				SystemUtil.Log(e);
				return bol;
			}
			if (count>0)return false;
			
			try
			{
				ContentValues cv = new ContentValues();
				cv.put("name", merchantPayDiscount.getMname());
				cv.put("img", getImageSrc(merchantPayDiscount));
				cv.put("mcid", merchantPayDiscount.getMcid().intValue());
				cv.put("pid", merchantPayDiscount.getPid().intValue());
				cv.put("productname", merchantPayDiscount.getProductName());
				// paynum holds a phrase, with the count placed between the two resource strings,
				// so it cannot be read back as a number.
				cv.put("paynum", context.getString(R.string.haved) + merchantPayDiscount.getPaynum().intValue() + context.getString(R.string.buyed));
				cv.put("price", merchantPayDiscount.getPrice());
				cv.put("relationmobile", merchantPayDiscount.getRelationmobile());
				cv.put("location", merchantPayDiscount.getLocation());
				cv.put("mcurl", merchantPayDiscount.getMcUrl());
				cv.put("quantity", merchantPayDiscount.getQuantity().intValue());
				cv.put("effectivedate", SystemUtil.getDateString(merchantPayDiscount.getEffectiveDate()));
				cv.put("expirationdate", SystemUtil.getDateString(merchantPayDiscount.getExpirationDate()));	
				cv.put("description", merchantPayDiscount.getDescription());
				
				db.insert(getTbName(), null, cv);	
				bol = true;
			}
			catch (Exception e){}
		}
		finally{
			if(cur != null)  cur.close();
			closeDB();
		}
		return bol;
	}
	
	/**
	 * A null or empty image source gives "", so rows without an image keep an empty img. Otherwise
	 * a fixed base address is put in front of the source.
	 */
	private String getImageSrc(MerchantPayDiscount merchantPayDiscount) {
		if(merchantPayDiscount.getImgsrc() == null || "".equals(merchantPayDiscount.getImgsrc())) return "";
		return "http://images.example/image" + merchantPayDiscount.getImgsrc();
	}
	
	/**
	 * Columns 0 to 12 are mapped by position, and description (column 13) is not copied. Rows are
	 * added to the caller's list without clearing it.
	 */
	public void loadAll(ArrayList<WeakHashMap<String,Object>> vipMapList)
	{
		Cursor cur = null;
		try
		{
			cur = db.rawQuery("select * from "+getTbName(), null);			
			cur.moveToFirst();
			while(!cur.isAfterLast())
			{
				WeakHashMap<String,Object> map = new WeakHashMap<String,Object>();
				map.put("name", cur.getString(0));
				map.put("img", cur.getString(1));		
				map.put("mcid", cur.getString(2));
				map.put("pid", cur.getString(3));
				map.put("productname", cur.getString(4));
				map.put("paynum", cur.getString(5));
				map.put("price", cur.getString(6));
				map.put("relationmobile", cur.getString(7));
				map.put("location", cur.getString(8));
				map.put("mcurl", cur.getString(9));
				map.put("quantity", cur.getString(10));
				map.put("effectivedate", cur.getString(11));
				map.put("expirationdate", cur.getString(12));
				vipMapList.add(map);
				cur.moveToNext();
			}
		}
		catch (Exception e)
		{
			SystemUtil.Log("MerchantCategoryDBHelper.MerchantPayDiscountDBHelper",e.getMessage(),"e");
		}
		finally
		{
			if(cur != null)cur.close();
		}
	}
	
	/**
	 * Always returns an object. When no row has this pid, its fields stay as new
	 * MerchantPayDiscount() leaves them. When parsing fails partway, only the fields set before
	 * the failing line are filled. Only the first matching row is read.
	 */
	public MerchantPayDiscount loadMerchantPayDiscountBypid(String pid)
	{
		Cursor cur = null;
		MerchantPayDiscount merchantPayDiscount = new MerchantPayDiscount();
		try
		{
			cur = db.rawQuery("select * from "+getTbName()+" where pid = ?", new String[]{String.valueOf(pid)});
			// On a fresh cursor, isAfterLast is true only when there are no rows, so this check
			// skips empty results.
			if(!cur.isAfterLast()){
			cur.moveToFirst();
			
			merchantPayDiscount.setMname(cur.getString(0));
			merchantPayDiscount.setImgsrc(cur.getString(1));		
			merchantPayDiscount.setMcid(Integer.parseInt(cur.getString(2)));
			merchantPayDiscount.setPid(Integer.parseInt(cur.getString(3)));
			merchantPayDiscount.setProductName(cur.getString(4));
			// Index 5 (paynum) is skipped because it holds a phrase. The img value read back is
			// the full address built by getImageSrc, not the raw source.
			merchantPayDiscount.setPrice(Double.parseDouble(cur.getString(6)));
			merchantPayDiscount.setRelationmobile(cur.getString(7));
			merchantPayDiscount.setLocation(cur.getString(8));
			merchantPayDiscount.setMcUrl(cur.getString(9));
			merchantPayDiscount.setQuantity(Integer.parseInt(cur.getString(10)));
			merchantPayDiscount.setEffectiveDate(SystemUtil.getDate(cur.getString(11)));
			merchantPayDiscount.setExpirationDate(SystemUtil.getDate(cur.getString(12)));
			merchantPayDiscount.setDescription(cur.getString(13));		
			}
		}
		catch (Exception e)
		{
			SystemUtil.Log("MerchantCategoryDBHelper.loadMerchantPayDiscountBypid",e.getMessage(),"e");
		}
		finally
		{
			if(cur != null)cur.close();
		}
		return merchantPayDiscount;
	}
	
	/**
	 * count(1) yields exactly one row, so the loop sets num once; a failed query returns 0.
	 */
	public int countPid(String pid){
		Cursor cur = null;
		Integer num = 0;
		try{
			cur = db.rawQuery("select count(1) from "+getTbName()+" where pid = ?", new String[]{String.valueOf(pid)});
			cur.moveToFirst();
			while(!cur.isAfterLast())
			{
				num = Integer.parseInt(cur.getString(0));
				cur.moveToNext();
			}
		}catch (Exception e){
			SystemUtil.Log(e);
		}finally{
			if (cur!=null)cur.close();
		}
		return num;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS "+ getTbName() + " ("
				+ "name VARCHAR,"
				+ "img VARCHAR," 
				+ "mcid VARCHAR,"
				+ " pid VARCHAR,"
				+ " productname VARCHAR,"
				+ " paynum VARCHAR,"
				+ " price VARCHAR,"
				+ " relationmobile VARCHAR,"
				+ " location VARCHAR,"
				+ " mcurl VARCHAR,"
				+ " quantity VARCHAR,"
				+ " effectivedate VARCHAR,"
				+ " expirationdate VARCHAR,"
				+ " description VARCHAR )";
	
	db.execSQL(sql);
	}
	/**
	 * Existing tables are left as they are on a version change.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVesion, int newVerson) {
		
	}
	
	/**
	 * Formats the expiration date 12 hours later; Date rolls past midnight into the next day. The
	 * shift is made on a copy, so the object's own date stays as it is.
	 */
	public static String getExpirationTime(MerchantPayDiscount merchantPayDiscount){
		Date expirationDate = new Date(merchantPayDiscount.getExpirationDate().getTime());
		// For example, 14:30 becomes 02:30 on the following day.
		int myhours = expirationDate.getHours()+12;
		expirationDate.setHours(myhours);
		return SystemUtil.getDateString(expirationDate);
	}
}
