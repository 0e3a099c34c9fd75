/*
 * Queues user statistics rows (uid, type, object id, count, time) in a local SQLite table named
 * after the helper. save appends one row per call, taking the time from the caller. loadByFirst
 * and loadAll read the rows back as string maps. delete removes rows by uid and time, so a caller
 * can read the first row, handle it, delete it and read the next. The constructor creates the
 * table before any of these run.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.UserStats;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class StatisticsDBHelper extends DBHelper {

    public StatisticsDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.setTbName(name);
        this.onCreate(this.db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A failure while creating the table is only logged, so the constructor still completes.
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + this.getTbName()
                    + " (uid VARCHAR,type VARCHAR,objid VARCHAR, count VARCHAR ,time VARCHAR )");
        } catch (Exception e) {
            SystemUtil.Log(e);
        }

    }

    /**
     * Returns false without touching the database when userStats is null. No duplicate check is
     * made, so two identical calls store two rows.
     */
    public boolean save(UserStats userStats, String time) {
        boolean bol = false;
        if (userStats != null) {
            try {
                ContentValues cv = new ContentValues();
                cv.put("uid", userStats.getUid());
                cv.put("type", userStats.getType());
                cv.put("objid", userStats.getOid());
                cv.put("count", userStats.getCount());
                cv.put("time", time);
                this.db.insert(this.getTbName(), null, cv);
                bol = true;
            } catch (Exception e) {
                SystemUtil.Log(e);
            }
        }
        return bol;
    }

    /**
     * Matches on both uid and time from the map. String.valueOf turns a missing key into the text
     * "null", so such a call only deletes rows that hold that literal value.
     */
    public boolean delete(WeakHashMap<String, Object> statisticsMap) {
        boolean bol = true;
        try {
            this.db.execSQL("delete  from " + this.getTbName() + " where uid = ? and time = ?",
                    new Object[] { String.valueOf(statisticsMap.get("uid")), String.valueOf(statisticsMap.get("time")) });
        } catch (Exception e) {
            SystemUtil.Log(e);
            bol = false;
        }
        return bol;
    }

    /**
     * Returns the first row only, with the object id under the key "objid". It returns an empty
     * map when the table is empty or the query fails.
     */
    public WeakHashMap<String, Object> loadByFirst() {
        Cursor temCursor = null;
        WeakHashMap<String, Object> statisticsMap = new WeakHashMap<String, Object>();
        try {
            temCursor = this.db.rawQuery("select * from " + this.getTbName(), null);
            temCursor.moveToFirst();
            while (!temCursor.isAfterLast()) {
                // On the first pass isFirst is true, so the loop fills the map and breaks at once;
                // later rows are never visited.
                if (temCursor.isFirst()) {
                    statisticsMap.put("uid", temCursor.getString(0));
                    statisticsMap.put("type", temCursor.getString(1));
                    statisticsMap.put("objid", temCursor.getString(2));
                    statisticsMap.put("count", temCursor.getString(3));
                    statisticsMap.put("time", temCursor.getString(4));
                    break;
                }
                temCursor.moveToNext();
            }
        } catch (Exception e) {
            SystemUtil.Log("StatisticsDBHelper.getStatisticsDBHelper", e.getMessage(), "e");
        } finally {
            if (temCursor != null) {
                temCursor.close();
            }
            this.closeDB();
        }
        return statisticsMap;
    }

    /**
     * Unlike loadByFirst, this puts the object id under the key "oid", so callers must use the key
     * that matches the method they called.
     */
    public void loadAll(ArrayList<WeakHashMap<String, Object>> statList) {
        Cursor temCursor = null;
        try {
            temCursor = this.db.rawQuery("select * from " + this.getTbName(), null);
            temCursor.moveToFirst();
            while (!temCursor.isAfterLast()) {
                WeakHashMap<String, Object> statisticsMap = new WeakHashMap<String, Object>();
               statisticsMap.put("uid", temCursor.getString(0));
               statisticsMap.put("type", temCursor.getString(1));
               statisticsMap.put("oid", temCursor.getString(2));
               statisticsMap.put("count", temCursor.getString(3));
               statisticsMap.put("time", temCursor.getString(4));
                statList.add(statisticsMap);
                temCursor.moveToNext();
            }
        } catch (Exception e) {
            SystemUtil.Log(e);
        } finally {
            // Only the cursor is closed here; closeDB is not called.
            if (temCursor != null) {
                temCursor.close();
            }
        }
    }

}
