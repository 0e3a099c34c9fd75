/*
 * Stores prizes a user has won in a per-user SQLite table and reads them back. The constructor
 * creates the table and then adds the detail column, and every read maps cursor columns by
 * position in that order (username 0 to detail 17). save copies a UserPrize into a row, loadAll
 * and loadUpid turn rows back into maps or objects, and slelect expires prizes by first asking the
 * server to delete them over XMPP and then removing them locally. Most public methods close the
 * database in their finally block, so each call is a self-contained open-use-close cycle.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.DataDelXMPPClient;
import com.cyraria.openfire.model.UserPrize;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.WeakHashMap;

public class UserPrizeDBHelper extends DBHelper {

	/**
	 * Order matters here: the table name is set before onCreate builds the table, and onUpdate
	 * runs after it so that the column it adds lands on a table that already exists.
	 */
	public UserPrizeDBHelper(Context context, String tbName, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, tbName, factory, version);
		setTbName(tbName);
		onCreate(db);
		onUpdate();
	}
	/**
	 * The create statement defines columns 0 to 16 only; the index-17 reads of detail in loadAll
	 * and loadUpid depend on the column passed to updateAlterTable here.
	 */
	private void onUpdate(){
		updateAlterTable(getTbName(), "detail", "VARCHAR ");
	}
	
	/**
	 * 保存
	 * @param userprize
	 * @param username
	 * @param activation
	 * @return
	 */
	public boolean save(UserPrize userprize,String username,String activation) {
		// Returns false if a row with the same upid and username already exists, or if building or
		// inserting the row throws. The inner catch swallows that failure without logging.
		boolean re = false;
		Cursor result = null;
		try {
			result = db.rawQuery("select * from " + getTbName() + " where upid = ? and username = ?",
					new String[] { String.valueOf(userprize.getUpid()), String.valueOf(username) });
			// Duplicate check. The early return still passes through finally, so the cursor and
			// database are closed on this path too.
			if (result.getCount() > 0) {
				return re;
			}
			try {
				ContentValues values = new ContentValues();
				values.put("username", username);
				values.put("upid", userprize.getUpid());
				values.put("uid", userprize.getUid());
				values.put("pid", userprize.getPid());
				values.put("info", userprize.getName());
				values.put("barCodeType", userprize.getBarcodetype());
				values.put("code", userprize.getCode());
				// Both date columns are stored as text produced by setEndTime. A missing effective
				// time becomes a label string rather than a date, which getEndTime later
				// recognises.
				values.put("wintime", setEndTime(userprize.getWintime()));
				values.put("effectiveday", userprize.getEffectiveday());
				values.put("endtime", setEndTime(userprize.getEffectivetime()));
				// getImageSrc throws for a non-empty image path shorter than four characters. The
				// inner catch then skips the insert and the method returns false.
				values.put("discountimg", getImageSrc(userprize));
				values.put("status",userprize.getStatus());
				values.put("longitude",userprize.getLongitude());
				values.put("latitude",userprize.getLatitude());
				values.put("location",userprize.getLocation());
				values.put("mname", userprize.getMname());
				values.put("activation", activation);
				values.put("detail", userprize.getDetail());
				db.insert(getTbName(), null, values);
				re = true;
			} catch (Exception exp) {
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (result != null) {
				result.close();
			}
			closeDB();
		}
		return re;
	}
	
	
	/**
	 * 查询激活时间
	 * @param username
	 * @return
	 */
	public String slelect(String username) {
		// Builds the comma-separated info names of prizes it expired. For example, two expired
		// prizes named A and B give "A,B,", and the result is empty when none qualify.
		String new_tiem="";
		UserPrizeActivationTimeDBHelper userPrizeActivationTimeDBHelper=new UserPrizeActivationTimeDBHelper(context, "userPrizeActivationTimeDBHelper", null, DWConstants.SQLite_VERSION);
		Date   curDate    =  new    Date(System.currentTimeMillis());//获取当前时间       

		SimpleDateFormat    df   =   new    SimpleDateFormat("yyyy-MM-dd HH:mm:ss");       

		// Formats "now" in the same yyyy-MM-dd HH:mm:ss pattern that the stored times use, so the
		// SystemUtil day-difference helpers can compare the two strings.
		new_tiem =  df.format(curDate);
		Cursor result = null;
		String s = "";
		try {
			result = db.rawQuery("select * from " + getTbName()+" where username = ?", new String[] { String.valueOf(username) });
			result.moveToFirst();
			while (!result.isAfterLast()) {
				// An activation time recorded in the separate helper, keyed by username and upid,
				// takes priority. Only when that lookup returns an empty string is the stored
				// endtime in column 9 used instead.
				String activationtime=userPrizeActivationTimeDBHelper.loaActivationtiem(username, result.getString(1));
				if(!"".equals(activationtime)){
					long day = SystemUtil.getQuot1(new_tiem,activationtime);
					int d_1=(int) day;
					// A difference of one or more, after truncation to int, counts as expired. A
					// row is deleted locally only if the server-side DeleteUserPrize request
					// reports success; otherwise the name is still listed but the row remains.
					if (d_1>=1) {
						s+=result.getString(4)+",";
						DataDelXMPPClient merchantXMPPC = new DataDelXMPPClient(Integer.parseInt(result.getString(1)),"DeleteUserPrize", null);
						boolean b=merchantXMPPC.handle(context);
						if(b){
							deleteByupid(username,result.getString(1));
						}
					}
				}else{
					// getQuot3 rather than getQuot1 is used because this branch compares against
					// the endtime column, which setEndTime may have filled with a label instead of
					// a date. Such a value makes the helper throw, and the shared catch then ends
					// the whole loop.
					long day = SystemUtil.getQuot3(new_tiem,result.getString(9));
					int d_1=(int) day;
					if (d_1>=1) {
						s+=result.getString(4)+",";
						DataDelXMPPClient merchantXMPPC = new DataDelXMPPClient(Integer.parseInt(result.getString(1)),"DeleteUserPrize", null);
						boolean b=merchantXMPPC.handle(context);
						if(b){
							deleteByupid(username,result.getString(1));
						}
					}
				}
						result.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (result != null) {
				result.close();
			}
			closeDB();
		}
		return s;
	}
	
	
	
	/**
	 * 查询
	 * @param userPrizeList
	 * @param username
	 */
	public void loadAll(ArrayList<WeakHashMap<String, Object>> userPrizeList, String username) {
		Cursor result = null;
		try {
			result = db.rawQuery("select * from " + getTbName()+" where username = ?", new String[] { String.valueOf(username) });
			result.moveToFirst();
			while (!result.isAfterLast()) {
				// Builds one map per row, keyed by column name. The endtime value is reformatted
				// for display by getEndTime rather than copied raw.
				WeakHashMap<String, Object> userPrize = new WeakHashMap<String, Object>();
				userPrize.put("upid", result.getString(1));
				userPrize.put("uid", result.getString(2));
				userPrize.put("pid", result.getString(3));
				userPrize.put("info", result.getString(4));
				userPrize.put("barCodeType", result.getString(5));
				userPrize.put("code", result.getString(6));
				userPrize.put("wintime", result.getString(7));
				userPrize.put("effectiveday",  result.getString(8));
				userPrize.put("endtime", getEndTime(result.getString(9)));
				userPrize.put("discountimg", result.getString(10));
				userPrize.put("status", result.getString(11));
				userPrize.put("activation", result.getString(12));
				userPrize.put("longitude", result.getString(13));
				userPrize.put("latitude", result.getString(14));
				userPrize.put("location", result.getString(15));
				userPrize.put("mname", result.getString(16));
				userPrize.put("detail", result.getString(17));
				userPrizeList.add(userPrize);
				result.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (result != null) {
				result.close();
			}
			closeDB();
		}
	}
	
	/**
	 * 日期转字符串，无日期时返回"无期限"文字
	 * @param date
	 * @return
	 */
	private String  setEndTime(Date date){
		String str="";
		// The empty-string comparison on a Date never matches, so this branch is reached only for
		// null. Any text SystemUtil gives for null is kept; otherwise the stored value is the
		// usage-time label joined to the no-end-time resource text.
		if(date==null || "".equals(date)){
			str=SystemUtil.getDateStringStr(date);
			if(str==null || "".equals(str)){
				 str=context.getString(R.string.usage_time_label)+":"+context.getString(R.string.hk_no_end_time);
			}
		}else{
			try {
				SimpleDateFormat date_formate1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
				str=date_formate1.format(date);
			} catch (Exception e) {
				SimpleDateFormat date_formate1 = new SimpleDateFormat("yyyy-MM-dd"); 
				str=date_formate1.format(date);
			}
		}
		return str;
	}
	/**
	 * Turns a stored end time into display text. It keeps the first 10 characters (the yyyy-MM-dd
	 * part of a setEndTime value) and prefixes the hk_end_time resource. Null, empty, or a fixed
	 * no-limit literal gives "". A string shorter than 10 characters makes substring throw, and
	 * the catch then returns it unchanged.
	 */
	private String getEndTime(String s){
		String tiem="";
		if(s==null || "".equals(s) || "使用时间:无期限".equals(s)){
			tiem="";
		}else{
			try {
				
				 s=s.substring(0, 10);
				 
				 tiem=context.getString(R.string.hk_end_time)+s;
			} catch (Exception e) {
				tiem=s;
			}
		}
		return tiem;
	}
	
	/**
	 * 通过id查询
	 * @param upid
	 * @return
	 */
	public UserPrize loadUpid(String upid, String username) {
		Cursor result = null;
		// A UserPrize is always returned. When no row matches, or parsing fails partway, it keeps
		// its default field values or whatever was set before the failure.
		UserPrize userPrize = new UserPrize();
		try {
			result = db.rawQuery("select * from " + getTbName() + " where upid = ? and username = ?",
					new String[] { String.valueOf(upid), String.valueOf(username) });
			result.moveToFirst();
			if (!result.isAfterLast()) {
				userPrize.setUpid(SystemUtil.isIntNull(result.getString(1)));
				userPrize.setUid(SystemUtil.isIntNull(result.getString(2)));
				userPrize.setPid(SystemUtil.isIntNull(result.getString(3)));
				userPrize.setName(result.getString(4));
				userPrize.setBarcodetype(SystemUtil.isIntNull(result.getString(5)));
				userPrize.setCode(result.getString(6));
				userPrize.setWintime(SystemUtil.getDate(result.getString(7)));
				userPrize.setEffectiveday(SystemUtil.isIntNull(result.getString(8)));
				userPrize.setEffectivetime(SystemUtil.getDate(result.getString(9)));
				userPrize.setImagesrc(result.getString(10));
				userPrize.setStatus(SystemUtil.isIntNull(result.getString(11)));
				userPrize.setLocation(result.getString(15));
				userPrize.setMname(result.getString(16));
				userPrize.setDetail(SystemUtil.isStringNull(result.getString(17)));
				// Empty or non-numeric coordinates throw here, so they are read last.
				userPrize.setLongitude(Double.parseDouble(result.getString(13)));
				userPrize.setLatitude(Double.parseDouble(result.getString(14)));
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (result != null) {
				result.close();
			}
			closeDB();
		}
		return userPrize;
	}
	
	/**
	 * 通过ID统计条数
	 * @param upid
	 * @param username
	 * @return
	 */
	public int countUpid(String upid, String username) {
		Cursor result = null;
		// count(1) yields exactly one row, so the loop reads it once. The result stays 0 if the
		// query or the parse throws.
		Integer count = 0;
		try {
			result = db.rawQuery("select count(1) from " + getTbName() + " where upid = ? and username = ?",
					new String[] { String.valueOf(upid), String.valueOf(username) });
			result.moveToFirst();
			while (!result.isAfterLast()) {
				count =  Integer.parseInt(result.getString(0));
				result.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (result != null) {
				result.close();
			}
		}
		return count;
	}
	
	
	/**
	 * 图片路径
	 * @param userprize
	 * @return
	 */
	private String getImageSrc(UserPrize userprize){
		String imagesrc = "";
		// Empty or null paths give "". A path that starts with "http" is kept as is, and any other
		// path gets a fixed image base address prepended.
		if (userprize.getImagesrc() != null && !"".equals(userprize.getImagesrc())) {
			if ("http".equals(SystemUtil.isStrNull(userprize.getImagesrc().substring(0, 4)))) {
				imagesrc = userprize.getImagesrc();
			} else {
				imagesrc = "http://youhuixing.com/image" + userprize.getImagesrc();
			}
		}
		return imagesrc;
	}
	
	/**
	 * 删除
	 * @param username
	 * @param upid
	 * @return
	 */
	public boolean deleteByupid(String username,String upid){
		// Returns true whenever execSQL does not throw, even if no row matched.
		boolean re=false;
		String s="delete from "+ getTbName() + " where upid = ? and username = ?";
		try {
			db.execSQL(s, new Object[] { String.valueOf(upid), String.valueOf(username) });
			re=true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		return re;
	}
	
	/**
	 * 删除
	 * @param upid
	 * @return
	 */
	public boolean deleteByupid(String upid){
		boolean re=false;
		String s="delete from "+ getTbName() + " where upid = ?";
		try {
			db.execSQL(s, new Object[] { String.valueOf(upid) });
			re=true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		return re;
	}

	
	/**
	 * 更新激活时间
	 * @param username
	 * @param upid
	 * @param activationtime
	 * @return
	 */
	public boolean updateByupid(String username,String upid,String activationtime){
		boolean re=false;
		String s="update "+ getTbName() +" set activation = ? where upid = ? and username = ?";
		try {
			db.execSQL(s, new Object[] { String.valueOf(activationtime), String.valueOf(upid), String.valueOf(username) });
			re=true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		return re;
	}
	
	
	
	/**
	 * 清空全部记录
	 * @param username
	 * @return
	 */
	public boolean delete(String username){
		// The statement has no WHERE clause, so every row in the table is removed, whatever
		// username is passed.
		boolean re=false;
		String s="delete from "+ getTbName();
		try {
			db.execSQL(s);
			re=true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		return re;
	}
	
	
	/**
	 * 查询奖品的 info 字段
	 * @param username
	 * @param upid
	 * @return
	 */
	public String loadAll(String username,String upid) {
		String info="";
		Cursor result = null;
		try {
			result = db.rawQuery("select info  from " + getTbName()+" where username = ?  and upid = ?",
					new String[] { String.valueOf(username), String.valueOf(upid) });
			result.moveToFirst();
			while (!result.isAfterLast()) {
				
				// If several rows match, the loop overwrites info each time, so the last row's
				// value is returned; with no match it stays "".
				info= SystemUtil.isStrNull(result.getString(0));
				
				result.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (result != null) {
				result.close();
			}
			closeDB();
		}
		return info;
	}
	
	
	
	/**
	 * 查询中奖时间
	 * @param username
	 * @param upid
	 * @return
	 */
	public String slelctWintime(String username,String upid) {
		String info="";
		Cursor result = null;
		try {
			result = db.rawQuery("select wintime  from " + getTbName()+" where username = ?  and upid = ?",
					new String[] { String.valueOf(username), String.valueOf(upid) });
			result.moveToFirst();
			while (!result.isAfterLast()) {
				
				info= SystemUtil.isStrNull(result.getString(0));
				
				result.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			if (result != null) {
				result.close();
			}
			closeDB();
		}
		return info;
	}
	
	
	public void onCreate(SQLiteDatabase db) {
		super.onCreate(db);
		// Every column is VARCHAR, so ids, coordinates and dates are all stored as text and parsed
		// back by the readers.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + getTbName() + " " + "(username VARCHAR,upid VARCHAR,uid VARCHAR,pid VARCHAR,info VARCHAR,barCodeType VARCHAR,code VARCHAR,wintime VARCHAR,effectiveday VARCHAR,endtime VARCHAR,discountimg VARCHAR,status VARCHAR,activation VARCHAR,longitude VARCHAR,latitude VARCHAR,location VARCHAR,mname VARCHAR)");
	}
	
}
