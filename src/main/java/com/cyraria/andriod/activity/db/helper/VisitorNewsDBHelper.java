/*
 * Keeps visitor notices in a table named by the constructor argument, each row tagged with the
 * latitude, longitude, addressname and location of the place it was saved for. save writes one
 * Notice per row. loadAll reads back the first five columns of rows whose latitude, longitude and
 * addressname all match, and refresh deletes exactly that same set of rows. All three methods use
 * the same place key, so calling refresh and then save again replaces the cached list for a place.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.Notice;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * 操作vistor db factory
 * */
public class VisitorNewsDBHelper extends DBHelper {

  public VisitorNewsDBHelper(Context context, String name,
      SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
    setTbName(name);
    onCreate(db);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
    sb.append(getTbName()).append(" (").append("user_id VARCHAR,")
        .append("user_avatar VARCHAR,").append("user_name VARCHAR, ")
        .append("user_notice VARCHAR, ").append("user_create VARCHAR, ")
        .append("latitude VARCHAR, ").append("longitude VARCHAR, ")
        .append("location VARCHAR, ").append("addressname VARCHAR ")
        .append(")");
    db.execSQL(sb.toString());
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  public boolean save(Notice item, String latitude, String longitude,
      String addressname, String location) {
    boolean ret = false;
    try {
      ContentValues values = new ContentValues();
      values.put("user_id", item.getUid());
      // user_avatar and user_name both receive getUsername().
      values.put("user_avatar", item.getUsername());
      values.put("user_name", item.getUsername());
      values.put("user_notice", item.getContent());
      // The creation time is stored as text formatted by SystemUtil.dateToDateTime, using the
      // inherited context.
      values.put("user_create", SystemUtil.dateToDateTime(
          item.getCreated(), context));
      values.put("latitude", latitude);
      values.put("longitude", longitude);
      values.put("location", location);
      values.put("addressname", addressname);
      db.insert(getTbName(), null, values);
      // Returns true right after insert, whatever insert reports.
      return ret = true;
    } catch (Exception e) {
      SystemUtil.Log("VisitorNewsDBHelper.save", e.getMessage(), "e");
    }
    return ret;
  }

  public void loadAll(ArrayList<WeakHashMap<String, Object>> visitorMapList,
      String latitude, String longitude, String addressname) {
    Cursor cursor = null;
    try {
      // location is stored but is not part of the filter, so rows that differ only in location are
      // loaded together.
      cursor = db.rawQuery("select * from " + getTbName()
          + " where latitude = ? and longitude = ? and addressname = ?",
          new String[] {String.valueOf(latitude), String.valueOf(longitude),
              String.valueOf(addressname)});
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        WeakHashMap<String, Object> visitorMap = new WeakHashMap<String, Object>();
        // Only columns 0 to 4 are read; the place columns serve only as the filter.
        visitorMap.put("user_id", cursor.getString(0));
        visitorMap.put("user_avatar", cursor.getString(1));
        visitorMap.put("user_name", cursor.getString(2));
        visitorMap.put("user_notice", cursor.getString(3));
        visitorMap.put("user_create", cursor.getString(4));
        visitorMapList.add(visitorMap);
        cursor.moveToNext();
      }
    } catch (Exception e) {
      SystemUtil.Log("VisitorNewsDBHelper.loadAll", e.getMessage(), "e");
    } finally {
      if (null != cursor) {
        cursor.close();
      }
      // closeDB runs in finally, so it is called even when the query fails.
      closeDB();
    }
  }

  public void refresh(String latitude, String longitude, String addressname) {
    // Uses the same three-column key as loadAll, so it removes exactly the rows loadAll would
    // return for these arguments.
    String sqlStr = "delete from " + getTbName()
        + " where latitude = ? and longitude = ? and addressname = ?";
    db.execSQL(sqlStr, new Object[] {String.valueOf(latitude),
        String.valueOf(longitude), String.valueOf(addressname)});
  }

}
