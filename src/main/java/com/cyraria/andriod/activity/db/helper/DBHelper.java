/*
 * Base class for the app's SQLite cache helpers. Every instance shares one static database handle,
 * opened on a fixed file name, and works on a table name held in tbName. The constructor opens
 * that handle through getSQLiteData and then waits in isDbLocked until it is usable. Subclasses
 * create their own tables after super() returns, because SQLiteOpenHelper's onCreate and onUpgrade
 * are empty here. The other methods run SQL on the shared handle: they clear tables, add columns,
 * check that tables and columns exist, and build image URLs.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyraria.andriod.util.SystemUtil;

public class DBHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME="dwcache1.0";
	public static SQLiteDatabase db;

  	private String tbName="";
  	
	/**
	 * delete() empties these tables and skips any name the database does not have;
	 * addressManorDBHelper is listed twice, so its second delete finds no rows.
	 */
	String [] tables = new String []{"rosterDBHelper","addressManorDBHelper","userRosterChatDBHelper",
    		"userRostersDBHelper","OutLineJobDBHelper","userMerchantDBHelper","nearbyMerchantDBHelper",
    		"hotDiscountDBHelper","userDiscountDBHelper","newsDBHelper","nearbyDiscountDBHelper",
    		"addressManorDBHelper","nearbyNoticeDBHelper","userCheckinsDBHelper","visitorsDBHelper",
    		"manorsDBHelper","medalsDBHelper","foodMerchantDBHelper","foodMenuDBHelper",
    		"specialDiscountDBHelper","merchantPayDiscountDBHelper","userPayDiscountDBHelper",
    		"merchantsVipDBHelper","MerchantVIPActivity","VipBandingActivity","merchantUnionDBHelper",
    		"addMerchantUnionDBHelper","delMerchantUnionDBHelper","merchantPrizesDBHelper",
    		"lastUpdateTimeDBHelper","lotteryInfoDBHelper","vipInfoDBHelper","merchantVipBitDBHelper",
    		"hotMerchantVipColloctionDBHelper","magezineDBHelper","friendrecommendDBHelper","hongkongDBHelper",
    		"hotMerchantVipDBHelper"
     };
	
	Context context;

	/**
	 * The name argument goes to SQLiteOpenHelper, but the handle used below is opened on
	 * DATABASE_NAME, so subclasses that call setTbName(name) use name only as a table name.
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
	    super(context, name, factory, version);
	    this.context=context;
	    getSQLiteData(context);
	    // Blocks the calling thread in 3-second sleeps until the shared handle exists and no other
	    // thread holds its lock.
	    isDbLocked(db);
	  }

	// 数据库未打开或被其他线程锁定时，等待后重试
	private void isDbLocked(SQLiteDatabase db){
		// If the open failed, db is null here and this retries the open every 3 seconds.
		while(db==null||db.isDbLockedByOtherThreads()){
			try {
				Thread.sleep(3000l);
			} catch (InterruptedException e) {
				SystemUtil.Log("create", e.getMessage(), "e");
			}
			// The shared handle is read again, so a later successful open ends the wait.
			db = getSQLiteData(context);
		}
	}


	
	/**
	 * Synchronized on the class, so two helpers built at the same time cannot both open the file;
	 * once db is set, later calls return that same handle.
	 */
	private static synchronized SQLiteDatabase getSQLiteData(Context context){
		if(db==null){
			try {
				db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			} catch (Exception e) {
				SystemUtil.Log(e);
				if(db!=null&&db.isOpen()){
					db.releaseReference();
					SQLiteDatabase.releaseMemory();
					db.close();
				}
			} 
		}
		return db;
	}

	public void onCreate(SQLiteDatabase db) {
		
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	public void deleteTable(){
		db.execSQL("delete from "+getTbName());
	}
	
	/**
	 * SQLite rejects ADD for a column that already exists, and that error is only logged, so
	 * callers can run this on every start.
	 */
	public void updateAlterTable(String tbname,String fieldName,String fieldType){
		try {
			db.execSQL("ALTER TABLE "+tbname+" ADD "+fieldName+" "+fieldType);
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}
	
	public void updateAlterPrimaryTable(String tbname,String fieldName,String fieldType){
		try {
			db.execSQL("ALTER TABLE "+tbname+" modify "+fieldName+" "+fieldType+" primary key");
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}
	
	/**
	 * Closes the static handle that every helper shares, not only this table's.
	 */
	public void close(){
		db.close();
	}
	
	protected void closeDB(){
	}

	public SQLiteDatabase getDb() {
		return db;
	}

	/**
	 * Gives the fallback name "temp" when no name was set: tbName "" or null gives "temp", while
	 * "news" gives "news".
	 */
	public String getTbName() {
		return tbName==null||tbName.equals("")?"temp":tbName;
	}

	public void setTbName(String tbName) {
		this.tbName = tbName;
	}
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	
	/**
	 * Trims tabName and counts the sqlite_master entries of type table with that name; null input,
	 * no match and a query error all give false.
	 */
	public boolean tabIsExist(String tabName){
		boolean result = false;
		if(tabName == null){
	    	return false;
	    }
		Cursor cursor = null;
	    try {
	        String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
	        cursor = db.rawQuery(sql, new String[]{tabName.trim()});
	        if(cursor.moveToNext()){
	            int count = cursor.getInt(0);
	            if(count>0){
	                result = true;
	            } 
	        }
	        
	    } catch (Exception e) {
	    	SystemUtil.Log(e);
	    } finally{
	    	if(cursor!=null){
	    		cursor.close();
	    		cursor = null;
	    	}
	    }                  
		return result;
	}

	/**
	 * One try covers the whole loop, so an exception on one table leaves every later table in the
	 * list untouched.
	 */
	public void delete(){
		try {
			for(int i=0;i<tables.length;i++){
				if(tabIsExist(tables[i])){
					db.execSQL("delete from "+tables[i]);
				}
			}
		}catch (Exception e) {
			SystemUtil.Log(e);
		}
	}
	
	 public boolean isColumnExist(String getTbName ,String columnName){
	    	boolean result = false;
	        Cursor cursor = null;
	        try {
	        	// The table checked is this helper's getTbName(), not the first argument. Each
	        	// column name in its schema is compared whole, ignoring case.
	        	String sql ="PRAGMA table_info("+getTbName().trim()+")";
	            cursor = db.rawQuery(sql, null);
	            int nameIndex = cursor.getColumnIndex("name");
	            while(cursor.moveToNext()){
	                if(columnName.trim().equalsIgnoreCase(cursor.getString(nameIndex))){
	                    result = true;
	                    break;
	                } 
	            }
	            
	        } catch (Exception e) {
	        	SystemUtil.Log("error is sletet tbale field" , e.getMessage(), "e");
	        } finally{
	        	if(cursor!=null){
	        		cursor.close();
	        		cursor = null;
	        	}
	        }
	        
	        return result;
	    }
	  /**
	   * 获取url地址
	   * @param imagesrc
	   * @return
	   */
	public static String getImageSrc(String imagesrc) {
	    String src=null;
	    if(imagesrc!=null&&!"".equals(imagesrc)){
		      // Non-empty input needs at least four characters, since the first four are cut off
		      // for the prefix check.
		      String substr=imagesrc.substring(0, 4);
		      // Any value that starts with http, including https, is returned unchanged; "/a.png"
		      // instead becomes the fixed image base URL followed by "/a.png".
		      if("http".equals(SystemUtil.isStrNull(substr))){
		      src= imagesrc;
		    }else{
		      
		      src =  "http://app-host.example/image" + imagesrc;
		    }    
	    }   
	    if(src==null){
	      return "";
	    }
       return  src;
	}
}
