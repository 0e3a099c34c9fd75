/*
 * Stores hot VIP collection entries, each holding a name, an image address and a collection id, in
 * a three-column local table created by the constructor. save inserts without checking for an
 * existing entry, so saving the same item twice stores two rows. loadAll returns all rows as
 * string maps and calls closeDB; save and deleteHotMerchantVip do not.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.MerchantHotVip;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class HotMerchantVipColloctionDHBelper extends DBHelper {
	
	public HotMerchantVipColloctionDHBelper(Context c, String tbname,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(c, tbname, factory, version);
		setTbName(tbname);
		onCreate(db);
	}
	
	public boolean save(MerchantHotVip merchantHotVip){
		// Any exception is swallowed without logging and shows up only as false. The return value
		// of insert is not checked.
		try{
		    ContentValues values = new ContentValues();
		    values.put("vname", merchantHotVip.getVname());
		    values.put("imageSrc", getImageSrc(merchantHotVip));
		    values.put("colloctionid", merchantHotVip.getColloctionid());
		    db.insert(getTbName(), null, values);		    
		    return true;
		}catch(Exception e){}
	    return false;
	}
	
	private String getImageSrc(MerchantHotVip merchantHotVip) {
		// Null or empty input stays empty, and values starting with http are kept as they are. Any
		// other value is treated as a relative path and prefixed with the image base address.
		// startsWith also handles values shorter than four characters.
		if(merchantHotVip.getImageSrc()==null || "".equals(merchantHotVip.getImageSrc()))
			return "";
		else if(merchantHotVip.getImageSrc().startsWith("http"))
			return merchantHotVip.getImageSrc();
		else
			return "http://img.example/image"+merchantHotVip.getImageSrc();
	}
	
	public void loadAll(ArrayList<WeakHashMap<String, Object>> vipCollocontionMapList){
		Cursor result = null;
		try{
			result = db.rawQuery("select * from "+getTbName(), null);
			result.moveToFirst();
			while(!result.isAfterLast()){
				WeakHashMap<String, Object> vipmap = new WeakHashMap<String, Object>();
				// Indexes 0 to 2 follow the column order declared in onCreate.
				vipmap.put("vname",result.getString(0));
				vipmap.put("imageSrc",result.getString(1));
				vipmap.put("colloctionid",result.getString(2));
				vipCollocontionMapList.add(vipmap);
				
				result.moveToNext();
			}
		}catch(Exception e){
			SystemUtil.Log("HotMerchantVipColloctionDHBelper.loadAll", e.getMessage(), "e");
		}finally{
			if(result!=null)
				result.close();
			this.closeDB();
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + getTbName()
				+ " (vname VARCHAR,imageSrc VARCHAR, colloctionid VARCHAR)" );
	}
	
	public void deleteHotMerchantVip(){
		// Clears every saved entry, leaving the table itself in place.
		db.execSQL("delete from "+getTbName());
	}

}
