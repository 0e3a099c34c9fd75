/*
 * Records user operations (type, vid, username, merchant id, other id) in a local SQLite table
 * with a creation timestamp. Each save checks whether more than 20 rows have piled up. When they
 * have, it sends message 0 to a new SystemStatsHandler. getData hands the rows over as
 * SystemStatsOperate objects only past that same 20-row limit, and deleteData empties the table
 * afterwards. None of these methods call closeDB.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.activity.handler.SystemStatsHandler;
import com.cyraria.andriod.model.SystemStatsOperate;
import com.cyraria.andriod.util.SystemUtil;

import java.util.ArrayList;
import java.util.Date;

public class SystemStatsOperateDBHelper extends DBHelper {

    public SystemStatsOperateDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        setTbName(name);
        onCreate(db);
    }

    /**
     * The timestamp comes from the current date at call time. Insert errors are swallowed, and the
     * upload check still runs afterwards.
     */
    public void save(String type, String vid, String username, String merchantID, String otrherid) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("type", type);
            cv.put("vid", vid);
            cv.put("username", username);
            cv.put("merchantID", merchantID);
            cv.put("otherid", otrherid);
            cv.put("createtime", SystemUtil.getDateString(new Date()));
            this.db.insert(this.getTbName(), null, cv);
        } catch (Exception e) {
        }
        if (isHaveToUpload()) {
            SystemStatsHandler systemStatsHandler = new SystemStatsHandler(context);
            systemStatsHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + this.getTbName()
                + " (type VARCHAR,vid VARCHAR,username VARCHAR, merchantID VARCHAR, otherid VARCHAR, createtime VARCHAR)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Clears the caller's list first and fills it only when the table holds more than 20 rows.
     * With 21 rows the list gets 21 objects; with 20 or fewer it stays empty.
     */
    public void getData(ArrayList<SystemStatsOperate> map) {
        Cursor temCursor = null;
        try {
            temCursor = db.rawQuery("select * from " + getTbName(), null);
            map.clear();
            if (temCursor.getCount() > 20) {
                temCursor.moveToFirst();
                while (!temCursor.isAfterLast()) {
                    SystemStatsOperate obj = new SystemStatsOperate();
                    obj.setType(temCursor.getString(0));
                    obj.setVid(temCursor.getString(1));
                    obj.setUsername(temCursor.getString(2));
                    obj.setMerchantID(temCursor.getString(3));
                    obj.setOtherid(temCursor.getString(4));
                    obj.setCreatetime(temCursor.getString(5));
                    map.add(obj);
                    temCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (temCursor != null) {
                temCursor.close();
            }
        }
    }

    /**
     * Deletes every row with no filter; a failure is printed and not reported to the caller.
     */
    public void deleteData(){
        try {
            db.execSQL("delete  from " + getTbName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Uses the same limit of more than 20 rows as getData, so a true here means getData will
     * return every row. It returns false when the query fails.
     */
    public boolean isHaveToUpload(){
        Cursor temCursor = null;
        try {
            temCursor = db.rawQuery("select * from " + getTbName(), null);
            if (temCursor.getCount() > 20) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (temCursor != null) {
                temCursor.close();
            }
        }
        return false;
    }

}
