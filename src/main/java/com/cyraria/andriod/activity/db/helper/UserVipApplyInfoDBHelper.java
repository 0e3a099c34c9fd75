/*
 * Stores one person's application details in a table named by the constructor's name argument, one
 * row per username with thirteen text columns. The constructor creates the table right away, so
 * save, update and both loaders can run as soon as the object exists. Every value goes through
 * isStrNull before it is written, so this class never writes a null field. loadByName tells
 * whether a row for a username already exists, and that decides between save, which always
 * inserts, and update, which only changes rows already keyed by that username.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.util.SystemUtil;

import java.util.WeakHashMap;

/**
 * 用户申请个人信息
 * */
public class UserVipApplyInfoDBHelper extends DBHelper {

  public UserVipApplyInfoDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
    // setTbName has to run before onCreate, because onCreate builds the CREATE statement from
    // getTbName().
    setTbName(name);
    onCreate(db);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
    // This column order fixes the cursor indexes used in loadByUserInfo: username is index 0 and
    // birthday is index 12.
    sql.append(getTbName()).append(" (")
        .append("username VARCHAR,")
        .append("name VARCHAR,")
        .append("mobile VARCHAR, ")
        .append("telephone VARCHAR ,")
        .append("idcard VARCHAR , ")
        .append("address VARCHAR ,")
        .append("email VARCHAR,  ")
        .append("zipcode VARCHAR, ")
        .append("professional VARCHAR,")
        .append("age VARCHAR,")
        .append("others VARCHAR, ")
        .append("sex VARCHAR,")
        .append("birthday VARCHAR")
        .append(")");
    db.execSQL(sql.toString());
  }

  public WeakHashMap<String, String> loadByUserInfo(String username) {
    WeakHashMap<String, String> userInfoMap = new WeakHashMap<String, String>();
    Cursor cursor = null;
    try{
      // String.valueOf turns a null username into the text "null", so the query then matches only
      // rows stored with that literal text.
      cursor = db.rawQuery("select * from " + getTbName() + " where username = ?",
          new String[] {String.valueOf(username)});
      cursor.moveToFirst(); 
      while(!cursor.isAfterLast()){
        // A new map is made for each row, so the returned map holds only the last matching row;
        // when no row matches, it is the empty map created above.
        userInfoMap = new WeakHashMap<String, String>();
        userInfoMap.put("username", cursor.getString(0));
        userInfoMap.put("name", cursor.getString(1));
        userInfoMap.put("mobile", cursor.getString(2));
        userInfoMap.put("telephone", cursor.getString(3));
        userInfoMap.put("idcard", cursor.getString(4));
        userInfoMap.put("address", cursor.getString(5));
        userInfoMap.put("email", cursor.getString(6));
        userInfoMap.put("zipcode", cursor.getString(7));
        userInfoMap.put("professional", cursor.getString(8));
        userInfoMap.put("age", cursor.getString(9));
        userInfoMap.put("others", cursor.getString(10));
        userInfoMap.put("sex", cursor.getString(11));
        userInfoMap.put("birthday", cursor.getString(12));
        cursor.moveToNext();
      }
    }catch (Exception e) {
      // On a query error the exception is logged and whatever map was filled so far is returned.
      SystemUtil.Log(e);
    }finally{
      if(null != cursor) {
        cursor.close();
      }
    }
    return userInfoMap;
  }

  public boolean save(WeakHashMap<String, String> item, String username) {
    boolean ret = false;
    if(null != item) {
      try{
        ContentValues values = new ContentValues();
        // The username comes from the argument and not from item, so any "username" key in the map
        // is ignored.
        values.put("username", isStrNull(username));
        values.put("name", isStrNull(item.get("name")));
        values.put("mobile", isStrNull(item.get("mobile")));
        values.put("telephone", isStrNull(item.get("telephone")));
        values.put("idcard", isStrNull(item.get("idcard")));
        values.put("address", isStrNull(item.get("address")));
        values.put("email", isStrNull(item.get("email")));
        values.put("zipcode", isStrNull(item.get("zipcode")));
        values.put("professional", isStrNull(item.get("professional")));
        values.put("age", isStrNull(item.get("age")));
        values.put("others", isStrNull(item.get("others")));
        values.put("sex", isStrNull(item.get("sex")));
        values.put("birthday", isStrNull(item.get("birthday")));
        // insert adds a row even when one already exists for this username, and ret becomes true
        // whatever insert reports.
        db.insert(getTbName(), null, values);
        ret = true;
      }catch(Exception e){
        SystemUtil.Log(e);
      }
    }
    return ret;
  }
  
  public boolean update(WeakHashMap<String, String> item, String username) {
    // ret starts as true, so any run without an exception reports success, even when no row
    // matched the username.
    boolean ret = true;
    if(null != item) {
      try{
        ContentValues values = new ContentValues();
        // username is left out of values, so the key column never changes on update.
        values.put("name", isStrNull(item.get("name")));
        values.put("mobile", isStrNull(item.get("mobile")));
        values.put("telephone", isStrNull(item.get("telephone")));
        values.put("idcard", isStrNull(item.get("idcard")));
        values.put("address", isStrNull(item.get("address")));
        values.put("email", isStrNull(item.get("email")));
        values.put("zipcode", isStrNull(item.get("zipcode")));
        values.put("professional", isStrNull(item.get("professional")));
        values.put("age", isStrNull(item.get("age")));
        values.put("others", isStrNull(item.get("others")));
        values.put("sex", isStrNull(item.get("sex")));
        values.put("birthday", isStrNull(item.get("birthday")));
        String[] sWhereArgs = new String[] {username};
        db.update(getTbName(), values, "username=?", sWhereArgs);
      }catch (Exception e) {
        SystemUtil.Log(e);
        ret = false;
      }
    } else {
      ret = false;
    }

    return ret;
  }

  /**
   * Returns an empty string for null or for the exact string "flase", and toString() for anything
   * else; for example, 25 becomes "25".
   */
  public static String isStrNull(Object obj) {
    return (null == obj || "flase".equals(obj)) ? "" : obj.toString();
  }

  /**
   * Returns true only when the first row found for the username has that same username in column
   * 0; no row or a query error gives false.
   */
  public boolean loadByName(String username) {
    boolean ret = false;
    Cursor cursor = null;
    try{
      cursor = db.rawQuery("select * from " + getTbName() + " where username = ?",
          new String[] {String.valueOf(username)});
      cursor.moveToFirst(); 
      if(!cursor.isAfterLast()){
        if(username.equals(cursor.getString(0))) {
          ret = true;
        }
      }
    }catch (Exception e) {
      SystemUtil.Log(e);
    }finally{
      if(null != cursor) {
        cursor.close();
      }
    }
    return ret;
  }

}
