/*
 * Keeps special-discount offers in a local SQLite table named after the helper, one row per
 * merchant id. The constructor creates the table at once, so it exists before save, load or
 * loadAll runs. save turns a SpecialDiscount into a row and formats some of its fields on the way:
 * the image path gets a base address, the expiration becomes display text, and straight quotes in
 * the title are replaced. load and loadAll read rows back by column position, so their indexes
 * must follow the column order set in onCreate. Each read or save ends by closing its cursor and
 * calling closeDB.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.SpecialDiscount;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class SpecialDiscountDBHelper extends DBHelper {

    public SpecialDiscountDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        setTbName(name);
        onCreate(this.db);

    }

    /**
     * Returns false without inserting when a row with the same mcid already exists, so a merchant
     * keeps its first stored discount until refresh removes it. Returns true once db.insert has
     * been called.
     */
    public boolean save(SpecialDiscount specialDiscount) {
        boolean bol = false;
        Cursor temCursor = null;
        try{
            try {
                temCursor = this.db.rawQuery("select * from " + this.getTbName() + " where mcid = ?",
                        new String[] { String.valueOf(specialDiscount.getMcid()) });
                // The early return still passes through the finally block, so the cursor and
                // database are closed on the duplicate path too.
                if (temCursor.getCount() > 0) {
                    bol = false;
                    return bol;
                }
            } catch (Exception e) {
                SystemUtil.Log(e);
                return bol;
            }
            try {
                ContentValues cv = new ContentValues();
                cv.put("mcid", specialDiscount.getMcid());
                cv.put("mname", specialDiscount.getMerchantname());
                // Straight single quotes in the title become typographic quotes before storing;
                // load returns the replaced text, not the original.
                cv.put("title", specialDiscount.getProductName().replace("'", "‘"));
                cv.put("address", specialDiscount.getLocation());
                cv.put("sdid", specialDiscount.getSid());
                cv.put("discountimg", this.getImageSrc(specialDiscount));
                cv.put("description", specialDiscount.getDescription());
                cv.put("time", this.getExpirationTime(specialDiscount));
                cv.put("longitude", specialDiscount.getLongitude());
                cv.put("latitude", specialDiscount.getLatitude());
                cv.put("addressname", specialDiscount.getAddressname());
                cv.put("relationmobile", specialDiscount.getRelationmobile());
                this.db.insert(this.getTbName(), null, cv);
                bol = true;
            } catch (Exception e) {
            }
        }finally{
            if(temCursor != null){
                temCursor.close();
            }
            this.closeDB();
        }
        return bol;
    }

    /**
     * Gives the formatted expiration date only when both the effective and expiration dates are
     * set; if either is null it gives the no_end_time string resource. The effective date is only
     * checked for null and is never formatted.
     */
    public String getExpirationTime(SpecialDiscount specialDiscount) {
        if (specialDiscount.getEffectiveDate() != null && specialDiscount.getExpirationDate() != null) {
            return SystemUtil.getVipDateString(specialDiscount.getExpirationDate());
        } else {
            return this.getContext().getString(R.string.no_end_time);
        }
    }

    /**
     * A non-empty image path is appended to a fixed base address; a null or empty path is stored
     * as an empty string.
     */
    private String getImageSrc(SpecialDiscount specialDiscount) {
        if (specialDiscount.getImageSrc() != null && !"".equals(specialDiscount.getImageSrc())) {
            return "http://cdn.example/image" + specialDiscount.getImageSrc();
        } else {
            return "";
        }
    }

    /**
     * Adds one map per table row to the caller's list, keyed by column name. Columns 6 and 7
     * (description and time) are not copied. If a read throws, the error is logged and the rows
     * already added stay in the list.
     */
    public void loadAll(ArrayList<WeakHashMap<String, Object>> discountMapList) {
        Cursor temCursor = null;
        try {
            temCursor = this.db.rawQuery("select * from " + this.getTbName(), null);
            temCursor.moveToFirst();
            while (!temCursor.isAfterLast()) {
                WeakHashMap<String, Object> discountMap = new WeakHashMap<String, Object>();
                discountMap.put("mcid", temCursor.getString(0));
                discountMap.put("mname", temCursor.getString(1));
                discountMap.put("title", temCursor.getString(2));
                discountMap.put("address", temCursor.getString(3));
                discountMap.put("sdid", temCursor.getString(4));
                discountMap.put("discountimg", temCursor.getString(5));
                discountMap.put("longitude", temCursor.getString(8)); 
                discountMap.put("latitude", temCursor.getString(9));
                discountMap.put("addressname", temCursor.getString(10)); 
                discountMap.put("relationmobile", temCursor.getString(11));
                discountMapList.add(discountMap);
                temCursor.moveToNext();
            }
        } catch (Exception e) {
            SystemUtil.Log("SpecialDiscountDBHelper.loadAll", e.getMessage(), "v");
        }finally{
            if(temCursor != null){
                temCursor.close();
            }
            this.closeDB();
        }
    }

    /**
     * Builds a SpecialDiscount from the first row whose sdid matches, or returns null when no row
     * matches. mcid, longitude and latitude are parsed from text. For example, a stored longitude
     * of "116.4" becomes 116.4.
     */
    public SpecialDiscount load(String sdid) {
        SpecialDiscount specialDiscount = null;
        Cursor temCursor = null;
        try {
            temCursor = this.db.rawQuery("select * from " + this.getTbName() + " where sdid = ?",
                    new String[] { String.valueOf(sdid) });
            temCursor.moveToFirst();
            if (!temCursor.isAfterLast()) {
                specialDiscount = new SpecialDiscount();
                // If a parse fails, for example a null longitude passed to Double.parseDouble, the
                // rest of the setters are skipped and a partly filled object is returned instead
                // of null.
                try {
                    specialDiscount.setMcid(Integer.parseInt(temCursor.getString(0)));
                    specialDiscount.setMerchantname(temCursor.getString(1));
                    specialDiscount.setProductName(temCursor.getString(2));
                    specialDiscount.setLocation(temCursor.getString(3));
                    specialDiscount.setSid(temCursor.getInt(4));
                    specialDiscount.setImageSrc(temCursor.getString(5));
                    specialDiscount.setDescription(temCursor.getString(6));
                    specialDiscount.setUseEndTimeStr(temCursor.getString(7));
                    specialDiscount.setLongitude(Double.parseDouble(temCursor.getString(8)));
                    specialDiscount.setLatitude(Double.parseDouble(temCursor.getString(9)));
                    specialDiscount.setAddressname(temCursor.getString(10));
                    specialDiscount.setRelationmobile(temCursor.getString(11));
                    temCursor.moveToNext();
                } catch (Exception e) {
                    SystemUtil.Log("SpecialDiscountDBHelper.load", e.getMessage(), "v");
                }
            }
        } catch (Exception e) {
            SystemUtil.Log("SpecialDiscountDBHelper.load", e.getMessage(), "v");
        }finally{
            if(temCursor != null){
                temCursor.close();
            }
            this.closeDB();
        }
        return specialDiscount;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All columns are VARCHAR, so numbers come back as text and load must parse them. Both
        // read methods depend on this column order.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + this.getTbName()
                + " (mcid VARCHAR,mname VARCHAR,title VARCHAR, address VARCHAR,sdid VARCHAR, discountimg VARCHAR, description VARCHAR, time VARCHAR, longitude VARCHAR,latitude VARCHAR, addressname VARCHAR, relationmobile VARCHAR )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Removes every row for the merchant, so a later save for that mcid is no longer rejected as a
     * duplicate. Unlike the other methods, it does not call closeDB.
     */
    public void refresh(String mcid) {
        this.db.execSQL("delete from " + this.getTbName() + " where mcid=?", new Object[] { String.valueOf(mcid) });
    }

}
