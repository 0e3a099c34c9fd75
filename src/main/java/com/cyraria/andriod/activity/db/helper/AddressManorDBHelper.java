/*
 * Stores rows of username, latitude, longitude and address name in a table named after the
 * database name, and looks them up by place. The constructor passes the name to setTbName and then
 * runs onCreate on the inherited db, so the table exists before save, loadAll or refresh use it.
 * save adds one row, refresh deletes the rows that match a place, and loadAll reads one column
 * back for a place and then calls closeDB.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.util.SystemUtil;

public class AddressManorDBHelper extends DBHelper
{

    public AddressManorDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
        setTbName(name);
        onCreate(db);
    }


    public boolean save(String username, String latitude, String longitude, String addressname)
    {
        // bol becomes true once insert is called without throwing. Any exception is swallowed and
        // false is returned.
        boolean bol = false;
        try
        {
            ContentValues cv = new ContentValues();
            cv.put("username", username);
            cv.put("latitude", latitude);
            cv.put("longitude", longitude);
            cv.put("addressname", addressname);
            db.insert(getTbName(), null, cv);
            bol = true;
        }
        catch (Exception e)
        {
        }
        return bol;
    }


    public String loadAll(String latitude, String longitude, String addressname)
    {
        Cursor cursor = null;
        String manor = "";
        try
        {
            cursor = db.rawQuery("select * from " + getTbName() + " where latitude = ? and longitude = ? and addressname = ?",
                    new String[] { latitude, longitude, addressname });
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                // Each matching row overwrites manor, so the last row wins. Column 0 is username
                // under the schema onCreate creates, and an empty string is returned when no row
                // matches.
                manor = cursor.getString(0);
                cursor.moveToNext();
            }
        }
        catch (Exception e)
        {
            SystemUtil.Log(e);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
            closeDB();
        }
        return manor;
    }


    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }


    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + getTbName()
                + " (username VARCHAR, latitude VARCHAR, longitude VARCHAR, addressname VARCHAR )");
    }


    public void refresh(String latitude, String longitude, String addressname)
    {
        // Deletes every row that matches all three values exactly. The values are bound as
        // arguments and are not spliced into the SQL.
        db.execSQL("delete from " + getTbName() + " where latitude = ? and longitude = ? and addressname = ?",
                new Object[] { latitude, longitude, addressname });
    }

}
