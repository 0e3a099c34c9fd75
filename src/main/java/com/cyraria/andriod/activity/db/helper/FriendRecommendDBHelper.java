/*
 * Keeps recommendation records in a local SQLite table named after the `name` passed to the
 * constructor, which creates it. `save` writes one `Recommend` per row, converting the image
 * source and receive time to strings through `SystemUtil`. The loaders query by type, `ouid` or
 * `oid` and append string maps to the caller's list; `loadAll` adds a hint text chosen by type,
 * and `loadVid` joins a second table to mark rows the given user has taken. The delete methods
 * remove rows by `ouid`, `rid` or `oid`. Each `loadoid` returns the `rid` of the last match, or 0.
 * Exceptions are logged and swallowed, and no method here closes the database.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.Recommend;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class FriendRecommendDBHelper extends DBHelper {
	
	public FriendRecommendDBHelper(Context context, String name,SQLiteDatabase.CursorFactory factory,int version) {
		super(context, name, factory, version);
		// The table takes the same string that was passed as the database name.
		this.setTbName(name);
		// Runs after `setTbName` so the CREATE statement uses that name; IF NOT EXISTS keeps
		// repeated construction harmless.
		onCreate(db);
	}

	/**
	 * 将数据插入本地推荐表
	 * @param je 需要插入本地库的对象
	 * @return 成功标志
	 */
	public Boolean save(Recommend je){  
        // Stays false if building the values or calling `insert` throws; the exception is only
        // logged.
        Boolean isSucceed=false;  
        try {
			ContentValues values = new ContentValues();
			values.put("rid", je.getRid());
			values.put("type", je.getType());
			values.put("oid", je.getOid());
			values.put("name", je.getName());
			values.put("imagesrc", SystemUtil.getImageSrc(je.getImagesrc()));
			values.put("status",   je.getStatus());
			values.put("uid", je.getUid());
			values.put("phone", je.getPhone());
			values.put("ouid", je.getOuid());
			// The recommendation's `username` is stored in the `ousername` column.
			values.put("ousername", je.getUsername());
			// The receive time is kept as a string, which `loadAll` later joins into its display
			// text.
			values.put("rectime", SystemUtil.getDateStringStr(je.getRecTime()));
			db.insert(this.getTbName(), null, values);
			isSucceed=true;  
		}catch (Exception e) {
			SystemUtil.Log(e);
		}
		return isSucceed;
	  }
	/**
	 * 通过关系共享表查询会员其类型下的活动
	 * @param vipMapList
	 */
	public void loadVid(ArrayList<WeakHashMap<String, Object>> vipMapList,String ltabName,String vtype,String username){
		Cursor result = null;
		try {
			// `vip.*` yields columns 0–10, so `isstats` is index 11. The username test sits in the
			// ON clause, so `vip` rows without a match are still returned, with NULL `isstats`.
			// For a match with `vid` "5", SQLite adds the values to 10.
			result = db.rawQuery("select vip.*,  msg.vid+msg.vid as isstats  from " + this.getTbName() + " vip left join  "+ltabName+" msg on vip.oid=msg.vid and msg.username = ? where type = ?", new String[]{String.valueOf(username), String.valueOf(vtype)});
			result.moveToFirst();
			while (!result.isAfterLast()) {
				WeakHashMap<String, Object> vipHashMap = new WeakHashMap<String, Object>();
				// Index 2 is `oid` and index 4 is `imagesrc`, following the CREATE column order.
				vipHashMap.put("oid", result.getString(2));
				vipHashMap.put("imageSrc", result.getString(4));
				String isstats = result.getString(11);
				// A missing join row gives null, which becomes "0". A sum such as "10" becomes
				// "A".
				if(isstats !=null && !"".equals(isstats) && !"null".equals(isstats) && !"0".equals(isstats)){
					vipHashMap.put("istake", "A");
				}else{
					vipHashMap.put("istake", "0");
				}
				// For example, "a.png" with a taken mark becomes "a.png?stats=A".
				vipHashMap.put("imageurl", vipHashMap.get("imageSrc")+"?stats="+vipHashMap.get("istake"));
				vipMapList.add(vipHashMap);
				result.moveToNext();
			}
		} catch (Exception exception) {
			SystemUtil.Log(exception);
		}finally{
			if(null!=result){
				result.close();
			}
		}
	}
	
	/**
	 * 按类型查询推荐列表
	 * @param vipMapList
	 */
	public void loadUvid(ArrayList<WeakHashMap<String, Object>> vipMapList,String type,String uid){
		Cursor result = null;
		try {
			// The `uid` argument is matched against the `ouid` column, not the `uid` column.
			result = db.rawQuery("select * from " + this.getTbName() + " where type = ? and ouid = ?", new String[]{String.valueOf(type), String.valueOf(uid)});
			result.moveToFirst();
			while (!result.isAfterLast()) {
				WeakHashMap<String, Object> vipHashMap = new WeakHashMap<String, Object>();
				// The `oid` column is exposed under the key "uvid", and `imagesrc` is put under
				// two keys.
				vipHashMap.put("uvid", result.getString(2));
				vipHashMap.put("vipimagesrc", result.getString(4));
				vipHashMap.put("imageurl", result.getString(4));
				vipMapList.add(vipHashMap);
				result.moveToNext();
			}
		} catch (Exception exception) {
			SystemUtil.Log(exception);
		}finally{
			if(null!=result){
				result.close();
			}
		}
	}
	
	/**
	 * 查询该用户的所有推荐信息列表
	 * @param vipMapList
	 */
	public void loadAll(ArrayList<WeakHashMap<String, Object>> vipMapList,String uid){
		Cursor result = null;
		try {
			result = db.rawQuery("select * from " + this.getTbName() + " where ouid = ?", new String[]{String.valueOf(uid)});
			result.moveToFirst();
			while (!result.isAfterLast()) {
				WeakHashMap<String, Object> recommendMapList = new WeakHashMap<String, Object>();
				recommendMapList.put("rid", result.getString(0));
				// Types outside "0"–"9" get no "desc" key at all. Types 0 and 8 share one text,
				// and so do 2 and 9.
				String type = SystemUtil.isStrNull(result.getString(1));
				if("0".equals(type)){
					recommendMapList.put("desc", "已放入口袋,可进入口袋查看详情和使用");
				}else if("1".equals(type)){
					recommendMapList.put("desc", "可进入我的会员卡 ->添加 ->申请/绑定 ->搜索会员卡");
				}else if("2".equals(type)){
					recommendMapList.put("desc", "可进入商户 ->会员卡 查看详情和使用");
				}else if("3".equals(type)){
					recommendMapList.put("desc", "可进入我的会员卡 ->添加 ->申请/绑定 ->搜索会员卡后可申请或绑定 ");
				}else if("4".equals(type)){
					recommendMapList.put("desc", "可直入商户 -> 海报 查看详情");
				}else if("5".equals(type)){
					recommendMapList.put("desc", "可进入商户 ->会员卡 ->添加 ->申请/绑定 ->搜索会员卡 ,可免费查看商家的电子信息");
				}else if("6".equals(type)){
					recommendMapList.put("desc", "可进入商户 ->商家超值优惠 ,购买超值商品");
				}else if("7".equals(type)){
					recommendMapList.put("desc", "已放入我的超值优惠,可进入商户->超值优惠->我的超值优惠内查看详情和使用");
				}else if("8".equals(type)){
					recommendMapList.put("desc", "已放入口袋,可进入口袋查看详情和使用");
				}else if("9".equals(type)){
					recommendMapList.put("desc", "可进入商户 ->会员卡 查看详情和使用");
				}
				// Stores the raw column value, not the `isStrNull` result used for the comparison
				// above.
				recommendMapList.put("type", result.getString(1));
				recommendMapList.put("oid", result.getString(2));
				recommendMapList.put("name", result.getString(3));
				recommendMapList.put("imagesrc", result.getString(4));
				recommendMapList.put("status", result.getString(5));
				recommendMapList.put("uid", result.getString(6));
				recommendMapList.put("phone", result.getString(7));
				recommendMapList.put("ouid", result.getString(8));
				
				// Only when both checks pass is the text built as rectime (index 10), a fixed
				// phrase, then ousername (index 9); otherwise an empty string is stored.
				if(SystemUtil.isNullJudge(result.getString(9)) && SystemUtil.isNullJudge(result.getString(10))){
					recommendMapList.put("ousername", result.getString(10)+"来自于"+result.getString(9));
				}else{
					recommendMapList.put("ousername", "");
				}

				vipMapList.add(recommendMapList);
				result.moveToNext();
			}
		} catch (Exception exception) {
			SystemUtil.Log(exception);
		}finally{
			if(null!=result){
				result.close();
			}
		}
	}
	
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// This column order fixes the indexes that every loader in this class reads.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + this.getTbName()
		+ " (rid VARCHAR ,type VARCHAR ,oid VARCHAR ,name VARCHAR ,imagesrc VARCHAR ,status VARCHAR,uid VARCHAR,phone VARCHAR,ouid VARCHAR ,ousername VARCHAR ,rectime VARCHAR)");
	}
	
	
	/**
	 * 删除该用户的所有数据
	 */
	public void deleteALL(String ouid){
		try {
			// Removes every recommendation whose `ouid` matches; failures are logged and not
			// rethrown.
			db.execSQL("delete from "+this.getTbName() + " where ouid= ?", new Object[]{String.valueOf(ouid)});
		} catch (Exception e) {
			SystemUtil.Log("delete recommend fail",e.getMessage(), "e");
		}
	}
	
	
	/**
	 * 删除一条数据
	 */
	public void delById(String rid){
		try {
			// `rid` is bound as text, so it must match the stored string exactly.
			db.execSQL("delete from "+this.getTbName() + " where rid= ?", new Object[]{String.valueOf(rid)});
		} catch (Exception e) {
			SystemUtil.Log("delete recommend fail",e.getMessage(), "e");
		}
	}
	
	/**
	 * 删除一条数据
	 */
	public void delByOid(String oid){
		try {
			// Removes every row with this `oid`, which can be more than one.
			db.execSQL("delete from "+this.getTbName() + " where oid= ?", new Object[]{String.valueOf(oid)});
		} catch (Exception e) {
			SystemUtil.Log("delete recommend fail",e.getMessage(), "e");
		}
	}
	
	/*
	 * 判断是否重复
	 */
	public Integer loadoid(String oid,int ouid){
		Cursor result = null;
		Integer id = 0;
		try {
			// The int `ouid` is bound as its decimal string, for example 42 as "42".
			result = db.rawQuery("select * from " + this.getTbName() + " where oid = ? and ouid = ?", new String[]{String.valueOf(oid), String.valueOf(ouid)});
			result.moveToFirst();
			while (!result.isAfterLast()) {
				// When several rows match, the last one's `rid` wins. A non-numeric `rid` throws;
				// the exception is logged and the value parsed so far is returned.
				id=Integer.parseInt(result.getString(0));
				result.moveToNext();
			}
		} catch (Exception exception) {
			SystemUtil.Log(exception);
		}finally{
			if(null!=result){
				result.close();
			}
		}
		return id;
	}
	
	/*
	 * 判断是否重复
	 */
	public Integer loadoid(String oid){
		Cursor result = null;
		Integer id = 0;
		try {
			// Only `rid` is selected, so index 0 is that column. Unlike the other overload, this
			// matches `oid` for every user.
			result = db.rawQuery("select rid from " + this.getTbName() + " where oid = ?", new String[]{String.valueOf(oid)});
			result.moveToFirst();
			while (!result.isAfterLast()) {
				id=Integer.parseInt(result.getString(0));
				result.moveToNext();
			}
		} catch (Exception exception) {
			SystemUtil.Log(exception);
		}finally{
			if(null!=result){
				result.close();
			}
		}
		return id;
	}
	
}
