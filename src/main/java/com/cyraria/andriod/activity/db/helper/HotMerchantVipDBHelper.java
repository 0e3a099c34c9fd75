/*
 * Stores hot-merchant member offers in a local SQLite table named after the string given to the
 * constructor, and reads them back as maps for list display. save writes one MerchantHotVip row
 * after normalizing its image link and ad title. loadAll left-joins a second table, passed in by
 * name, to mark each offer of a collection as "A" or "0" for one user. deleteData removes all rows
 * of one collection id. The constructor runs onCreate itself, so the table exists before any other
 * call.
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

/**
 * 热门商家下的会员优惠
 * 此处几个方法用于封装 热门商家下的会员优惠的相关的基本数据
 * 用于在本地数据库中保存、读取、删除数据
 */
public class HotMerchantVipDBHelper extends DBHelper {

	public HotMerchantVipDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory cursorFactory, int version) {
		super(context, name, cursorFactory, version);
		this.setTbName(name);
		// onCreate is called directly here, and CREATE TABLE IF NOT EXISTS makes a repeated call
		// harmless.
		this.onCreate(db);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db){
		// vid is the primary key, and the column order fixes indexes 0-7 that loadAll reads from
		// vip.*.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+this.getTbName()+" (vid VARCHAR primary key,vname VARCHAR, imageSrc VARCHAR, advtitle VARCHAR, mname VARCHAR, longitude VARCHAR, latitude VARCHAR, colloctionid VARCHAR )");
	}
	
	public boolean save(MerchantHotVip item){
		boolean b = false;
		try{
			ContentValues values = new ContentValues();
			values.put("vid",item.getVid());
			values.put("vname",item.getVname());
			values.put("imageSrc",getImageSrc(item));
			values.put("advtitle",getAdvtitle(item));
			values.put("mname",item.getMname());
			values.put("longitude",item.getLongitude());
			values.put("latitude",item.getLatitude());
			values.put("colloctionid",item.getColloctionid());
			
			
			// b turns true once insert returns without throwing; any exception is swallowed and
			// leaves it false.
			db.insert(this.getTbName(), null, values);
			b = true;
		}catch(Exception e){
		}
		
		return b;
	}
	
	private String getAdvtitle(MerchantHotVip item){
		
		// Both null and the literal text "null" become an empty string.
		return (item.getAdvtitle() == null || "null".equals(item.getAdvtitle()) ? "" : item.getAdvtitle() );
	}
	
	private String getImageSrc(MerchantHotVip item){
		String imagSrc = item.getImageSrc();
		
		// A value starting with "http" is kept as is, any other non-empty value gets the fixed
		// prefix prepended (e.g. "/a.jpg" becomes prefix + "/a.jpg"), and null or "" becomes "".
		if(imagSrc != null && !"".equals(imagSrc)){
			if (imagSrc.startsWith("http")) 
				imagSrc = item.getImageSrc();
			else 
				imagSrc = "http://images.example/image" + item.getImageSrc();
		}else{
			imagSrc = "";
		}
		
		return imagSrc;
	}
	
	public void loadAll(ArrayList<WeakHashMap<String, Object>> vipMapList,String tabname,String colloctionId,String username){
		Cursor rs = null;
		String stats = "";
		try{
			// The left join keeps every offer of the collection even when tabname has no matching
			// row for this user, in which case column 8 is null.
			String sql = "select vip.*,  msg.vid+msg.vid as isstats  from "+this.getTbName() + " vip left join  "+tabname+" msg on vip.vid=msg.vid and msg.username = ? where colloctionid = ?";
			rs = db.rawQuery(sql,new String[]{String.valueOf(username), String.valueOf(colloctionId)});
			rs.moveToFirst();
			
			while(!rs.isAfterLast()){
				WeakHashMap<String, Object> vipMap = new WeakHashMap<String, Object>();
				// Two keys differ from the column names: mname is stored under "name" and
				// colloctionid under "collotionid".
				vipMap.put("vid", rs.getString(0));
				vipMap.put("vname", rs.getString(1));
				vipMap.put("imageSrc", rs.getString(2));
				vipMap.put("advtitle", rs.getString(3));
				vipMap.put("name",rs.getString(4));
				vipMap.put("longitude", rs.getString(5));
				vipMap.put("latitude", rs.getString(6));
				vipMap.put("collotionid", rs.getString(7));
				stats = rs.getString(8);
				// Null, "", "null" or "0" in column 8 give flag "0"; any other value gives "A".
				if(stats != null && !"".equals(stats) && !"null".equals(stats) && !"0".equals(stats)){
					vipMap.put("istake", "A");
				}else{
					vipMap.put("istake", "0");
				}
				// The flag is appended as a query parameter, e.g. imageSrc "a.jpg" with flag A
				// gives "a.jpg?stats=A".
				vipMap.put("imageurl", vipMap.get("imageSrc") + "?stats=" + vipMap.get("istake"));
				vipMapList.add(vipMap);
				rs.moveToNext();
			}
		}catch(Exception e){
			// Errors are logged, and maps added before the failure stay in vipMapList.
			SystemUtil.Log("HotMerchantVipDBHelper.loadAll",e.getMessage(),"e");
		}finally {
			if(rs != null) rs.close();
			closeDB();
		}
	}

	/*
	 * 将指定 colloctionid 的数据从数据库中删除
	 * 
	 */
	public void deleteData(String collotionid) {
		try {
			// The id is a bound parameter; String.valueOf turns a null id into the text "null".
			db.execSQL("delete  from " + this.getTbName()
					+ " where colloctionid = ?", new Object[]{String.valueOf(collotionid)});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
