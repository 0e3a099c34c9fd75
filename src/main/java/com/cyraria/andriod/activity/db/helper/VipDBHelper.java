/*
 * Opens or creates the private "vipcache" database through the Context, keeps it in db, and holds
 * a table name that falls back to "temp" when it is not set. onCreate, onUpgrade and closeDB do
 * nothing here, so deleteTable drops the named table and recreates it only when a subclass
 * overrides onCreate.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyraria.andriod.util.SystemUtil;

/**
 * 操作SQLite vip db factory
 * */
public class VipDBHelper extends SQLiteOpenHelper {

  private static final String DATABASE_NAME = "vipcache";

  /** 操作SQLite vip 数据库对象 */
  SQLiteDatabase db;
  private String tbName = "";

  Context context = null;

  public VipDBHelper(Context context, String name,
      SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
    // db is still null while the object is being built, so the database named by DATABASE_NAME is
    // opened, not the name passed to super.
    if (null == db) {
      try {
        db = context.openOrCreateDatabase(DATABASE_NAME,
            Context.MODE_PRIVATE, null);
      } catch (Exception e) {
        SystemUtil.Log(e);
        if (null != db && db.isOpen()) {
          db.releaseReference();
          SQLiteDatabase.releaseMemory();
          db.close();
        }
      }
    }

    this.context = context;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

  }

  /**
   * 空实现，数据库连接保持打开
   * */
  protected void closeDB() {
  }

  /**
   * 删除制定表
   * */
  public void deleteTable() {
    String sql = "DROP TABLE IF EXISTS " + getTbName();
    db.execSQL(sql);
    this.onCreate(db);
  }

  public String getTbName() {
    // A null or empty name resolves to "temp", so callers always get a table name.
    return (null != tbName && !tbName.equals("")) ? tbName : "temp";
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

}
