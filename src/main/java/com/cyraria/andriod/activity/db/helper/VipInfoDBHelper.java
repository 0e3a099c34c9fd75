/*
 * Stores member cards in a local SQLite table and turns its rows into WeakHashMap lists for
 * display, into Vip objects and into UserVip objects. save inserts a card with the istake and back
 * flags at "0". apply, cancelApply, backImage and stop later rewrite those flags, and
 * updateDistance fills the distance column. The list loaders left join a caller-named table,
 * filtered by username, to mark the cards the user has taken, and they either compute distance
 * from given coordinates or read the stored value. Every query uses the inherited db handle and
 * the table name set in the constructor.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.UserVip;
import com.cyraria.openfire.model.Vip;

import java.util.ArrayList;
import java.util.Date;
import java.util.WeakHashMap;

/**
 * Keeps member cards in one SQLite table whose name is the database name passed to the
 * constructor. Readers take columns by position, so the order of columns in onCreate is part of
 * the contract: 0 name, 1 img, 2 mcid, 3 vid, 11 istake, 13 latitude, 14 longitude, 17 advtitle,
 * 20 vway, 22 cid, 23 time, 25 vcardtype, 26 distance.
 */
public class VipInfoDBHelper extends DBHelper {

    /**
     * Read only by apply, to fetch the localized text it writes into istake.
     */
    Context context;

    /**
     * Ensures the table exists as soon as the helper is built, so the first query never runs
     * against a missing table.
     */
    public VipInfoDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
        // Must come before onCreate, which builds the CREATE statement from getTbName. Because of
        // IF NOT EXISTS, repeated construction leaves an existing table and its rows untouched.
        setTbName(name);
        onCreate(db);
    }

    public void deleteData(String vid) {
        try {
            // String.valueOf turns a null vid into the text "null", so a null argument deletes
            // only rows whose vid is that text. Failures are logged, not thrown.
            db.execSQL("delete  from " + getTbName() + " where vid = ?", new Object[]{String.valueOf(vid)});
        } catch (Exception ex) {
            SystemUtil.Log(ex);
        }
    }

    /**
     * Inserts one row per call with no check for an existing vid. Saving the same vid twice gives
     * two rows, and loadVipByMcid then reads whichever comes first.
     */
    public boolean save(Vip vip) {
        boolean b = false;
        try {
            ContentValues cv = new ContentValues();
            cv.put("name", vip.getMname());
            cv.put("img", getImageSrc(vip));
            cv.put("mcid", vip.getMcid());
            cv.put("vid", vip.getVid());
            cv.put("addressname", vip.getAddressName());
            cv.put("barcodetype", vip.getBarCodeType());
            cv.put("description", vip.getDescription());
            cv.put("vname", vip.getVname());
            cv.put("vtype", vip.getVtype());
            cv.put("vnumber", vip.getVnumber());
            cv.put("tel", vip.getRelationmobile());
            // Every new card starts with istake "0" and back "0". The loaders treat istake "0" as
            // not taken.
            cv.put("istake", 0 + "");
            cv.put("aid", vip.getAid());
            cv.put("latitude", vip.getLatitude());
            cv.put("longitude", vip.getLongitude());
            cv.put("location", vip.getLocation());
            cv.put("back", 0 + "");
            // These three columns are never null after save, which keeps the length check in
            // searchLoadAll from failing on saved rows.
            cv.put("advtitle", isStrNull(vip.getAdvtitle()));
            cv.put("advdesc", isStrNull(vip.getAdvdesc()));
            cv.put("showmsg", isStrNull(vip.getShowmsg()));
            cv.put("vway", vip.getVway());
            cv.put("isAudit", vip.getIsAudit());
            cv.put("cid", vip.getCid());
            // The date is stored as yyyy-MM-dd text, so "ORDER BY time" sorts by date. A null time
            // falls back to the current date.
            cv.put("time", getTime(vip));
            cv.put("priority", vip.getPriority());
            cv.put("vcardtype", vip.getVcardtype());
            db.insert(getTbName(), null, cv);
            // true only means nothing threw. The row id returned by insert is not examined, and
            // any exception makes the method return false without logging.
            b = true;
        } catch (Exception e) {
        }
        return b;
    }

    /**
     * Stores a precomputed distance that loadAllDate reads back when it sorts by distance.
     * distance is an int, so it is concatenated into the SQL directly, while vid is bound.
     */
    public boolean updateDistance(String vid, int distance) {
        boolean b = false;
        try {
            String sql = "update " + getTbName() + " set distance = " + distance + " where vid = ?";
            db.execSQL(sql, new Object[]{String.valueOf(vid)});
            b = true;
        } catch (Exception e) {
            SystemUtil.Log(e);
        }
        return b;
    }


    /**
     * Appends one map per card of the given vway, in table order with no sorting. The distance is
     * computed live from the given point and each row's stored coordinates. It is not written back
     * to the table.
     */
    public void loadAllDistance(ArrayList<WeakHashMap<String, Object>> vipMapList, int vway, String maintb, double longitude, double latitude, String uid) {
        Cursor c = null;
        try {
            // A left join keeps every card of this vway even when the user has no row in maintb.
            // For those cards isstats comes back null. Since vip.* has 27 columns, isstats is
            // column 27.
            c = db.rawQuery("select vip.*,  msg.vid as isstats  from " + getTbName() + " vip left join  " + maintb + " msg on vip.vid=msg.vid and msg.username = ?  where vip.vway='" + vway + "'", new String[]{String.valueOf(uid)});
            WeakHashMap<String, Object> data = null;
            c.moveToFirst();
            while (!c.isAfterLast()) {
                data = new WeakHashMap<String, Object>();
                data.put("name", c.getString(0));
                data.put("img", c.getString(1));
                data.put("mcid", c.getString(2));
                data.put("vid", c.getString(3));
                data.put("addressname", c.getString(4));
                data.put("barcodetype", c.getString(5));
                data.put("description", c.getString(6));
                data.put("vname", c.getString(7));
                data.put("vtype", c.getString(8));
                data.put("vnumber", c.getString(9));
                data.put("tel", c.getString(10));
                data.put("advdesc", c.getString(18));
                data.put("showmsg", c.getString(19));
                // Overwritten just below by the join result, so the stored istake never reaches
                // this map.
                data.put("istake", c.getString(11));
                data.put("advtitle", c.getString(17));
                data.put("vway", c.getString(20));
                data.put("isAudit", c.getString(21));
                data.put("cid",c.getString(22));

                // isstats is set when the user has a matching record in the joined table
                String isstats = c.getString(27);
                // A null isstats means the left join found no row. The text forms "", "null" and
                // "0" count as not taken too.
                if (isstats == null || "".equals(isstats) || "null".equals(isstats) || "0".equals(isstats)) {
                    data.put("istake", "");
                } else {
                    // vway 0 labels the card 已申请 (applied), and any other vway labels it 已绑定
                    // (bound).
                    if (vway == 0) {
                        data.put("istake", "已申请");
                    } else {
                        data.put("istake", "已绑定");
                    }
                }
                // Longitude comes before latitude in both point pairs. The result is truncated to
                // int, so 152.9 becomes 152. A null or non-numeric coordinate throws, which stops
                // the scan, and the list keeps only the cards added before that row.
                data.put("distance", (int) SystemUtil.getDistanceOfTwoPoints(longitude, latitude, Double.parseDouble(c.getString(14)), Double.parseDouble(c.getString(13))));
                vipMapList.add(data);
                c.moveToNext();
            }
        } catch (Exception ex) {
            SystemUtil.Log("MerchantVipDBHelper.loadMerchantPayDiscountBypid", ex.getMessage(), "e");
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Same mapping as loadAllDistance, but the order comes from SQL and distance comes from the
     * stored column rather than from coordinates.
     */
    public void loadAllDate(ArrayList<WeakHashMap<String, Object>> vipMapList, int vway, String maintb, String sort, String uid) {
        Cursor c = null;
        try {
            // Sort "1" orders by date descending, "2" by priority descending, and "3" by distance
            // ascending.
            // Any other value leaves c null, so the NullPointerException is caught and logged and
            // the list stays unchanged.
            if ("1".equals(sort)) {
                c = db.rawQuery("select vip.*,  msg.vid as isstats  from " + getTbName() + " vip left join  " + maintb + " msg on vip.vid=msg.vid and msg.username = ?  where vip.vway='" + vway + "' ORDER BY time desc", new String[]{String.valueOf(uid)});
            } else if ("2".equals(sort)) {
                // priority is a VARCHAR column, so this sorts by text: "9" ranks above "10"
                // because "9" > "1".
                c = db.rawQuery("select vip.*,  msg.vid as isstats  from " + getTbName() + " vip left join  " + maintb + " msg on vip.vid=msg.vid and msg.username = ?  where vip.vway='" + vway + "' ORDER BY priority desc", new String[]{String.valueOf(uid)});
            } else if ("3".equals(sort)) {
                // SQLite sorts NULL first in ascending order, so cards that updateDistance never
                // touched come before all measured ones.
                c = db.rawQuery("select vip.*,  msg.vid as isstats  from " + getTbName() + " vip left join  " + maintb + " msg on vip.vid=msg.vid and msg.username = ? where vip.vway='" + vway + "' ORDER BY distance", new String[]{String.valueOf(uid)});
            }
            WeakHashMap<String, Object> data = null;
            c.moveToFirst();
            while (!c.isAfterLast()) {
                data = new WeakHashMap<String, Object>();
                data.put("name", c.getString(0));
                data.put("img", c.getString(1));
                data.put("mcid", c.getString(2));
                data.put("vid", c.getString(3));
                data.put("addressname", c.getString(4));
                data.put("barcodetype", c.getString(5));
                data.put("description", c.getString(6));
                data.put("vname", c.getString(7));
                data.put("vtype", c.getString(8));
                data.put("vnumber", c.getString(9));
                data.put("tel", c.getString(10));
                data.put("advdesc", c.getString(18));
                data.put("showmsg", c.getString(19));
                data.put("istake", c.getString(11));
                data.put("advtitle", c.getString(17));
                data.put("vway", c.getString(20));
                data.put("isAudit", c.getString(21));
                data.put("cid",c.getString(22));

                String isstats = c.getString(27);
                if (isstats == null || "".equals(isstats) || "null".equals(isstats) || "0".equals(isstats)) {
                    data.put("istake", "");
                } else {
                    if (vway == 0) {
                        data.put("istake", "已申请");
                    } else {
                        data.put("istake", "已绑定");
                    }
                }
                if ("3".equals(sort)) {
                    // getInt on the stored int distance. The value is passed through
                    // SystemUtil.getDistance, and only sort "3" shows a distance at all.
                    data.put("distance", SystemUtil.getDistance(c.getInt(26)));
                } else {
                    data.put("distance", "");
                }
                vipMapList.add(data);
                c.moveToNext();
            }
        } catch (Exception ex) {
            SystemUtil.Log("MerchantVipDBHelper.loadMerchantPayDiscountBypid", ex.getMessage(), "e");
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private String getTime(Vip vip) {
        return vip.getTime() != null ? SystemUtil.getVipDateString(vip.getTime()) : SystemUtil.getVipDateString(new Date());
    }

    /**
     * Any non-empty text gives 1, including the "0" that save writes, so only a null or empty
     * istake gives 0.
     */
    private int getUvid(String value) {
        return value != null && !value.equals("") ? 1 : 0;
    }

    /**
     * Prefixes a fixed base address to a non-empty path. A missing path is stored as "", not null.
     */
    private String getImageSrc(Vip vip) {
        return vip.getImageSrc() != null && !"".equals(vip.getImageSrc()) ? "http://vipcard.example/image" + vip.getImageSrc() : "";
    }


    /**
     * Callers must pass the full prefixed value as stored by getImageSrc. No match returns an
     * empty map. Unlike the list loaders, this method also returns latitude, longitude and
     * location.
     */
    public WeakHashMap<String, Object> loadByimageSrc(String imageSrc) {
        WeakHashMap<String, Object> data = new WeakHashMap<String, Object>();
        Cursor c = null;
        try {
            c = db.rawQuery("select * from " + getTbName() + " where img = ?", new String[]{String.valueOf(imageSrc)});
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // Each row replaces the map, so with several matches the last row read wins.
                data = new WeakHashMap<String, Object>();
                data.put("name", c.getString(0));
                data.put("img", c.getString(1));
                data.put("mcid", c.getString(2));
                data.put("vid", c.getString(3));
                data.put("addressname", c.getString(4));
                data.put("barcodetype", c.getString(5));
                data.put("description", c.getString(6));
                data.put("vname", c.getString(7));
                data.put("vtype", c.getString(8));
                data.put("vnumber", c.getString(9));
                data.put("tel", c.getString(10));
                data.put("istake", c.getString(11));
                data.put("latitude", c.getString(13));
                data.put("longitude", c.getString(14));
                data.put("location", c.getString(15));
                data.put("advdesc", c.getString(18));
                data.put("showmsg", c.getString(19));
                data.put("istake", c.getString(11));
                data.put("advtitle", c.getString(17));
                data.put("vway", c.getString(20));
                data.put("isAudit", c.getString(21));
                data.put("cid",c.getString(22));


                c.moveToNext();
            }
        } catch (Exception ex) {
            SystemUtil.Log(ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return data;
    }

    /**
     * Builds a UserVip from a map shaped like the loaders' output. Every numeric field goes
     * through isIntNull or isDoubleNull, so bad or missing text becomes 0 instead of throwing.
     */
    public UserVip stringAtoObjecta(WeakHashMap<String, Object> weakMaps) {
        UserVip vipObj = new UserVip();
        vipObj.setVid(isIntNull(SystemUtil.isStrNull(weakMaps.get("vid"))));
        vipObj.setVname(SystemUtil.isStrNull(weakMaps.get("vname")));
        vipObj.setVnumber(SystemUtil.isStrNull(weakMaps.get("vnumber")));
        vipObj.setMname(SystemUtil.isStrNull(weakMaps.get("name")));
        // None of this class's loaders put idcard, balance, starttime, endtime, vipbackimagesrc or
        // usernum, so those fields depend on what the caller added to the map.
        vipObj.setIdcard(SystemUtil.isStrNull(weakMaps.get("idcard")));
        vipObj.setBalance(isDoubleNull(SystemUtil.isStrNull(weakMaps.get("balance"))));
        vipObj.setStarttime(SystemUtil.getVipDate(SystemUtil.isStrNull(weakMaps.get("starttime"))));
        vipObj.setEndtime(SystemUtil.getVipDate(SystemUtil.isStrNull(weakMaps.get("endtime"))));
        vipObj.setImageSrc(SystemUtil.isStrNull(weakMaps.get("img")));
        vipObj.setMerImageSrc(SystemUtil.isStrNull(weakMaps.get("vipbackimagesrc")));
        vipObj.setVtype(SystemUtil.isStrNull(weakMaps.get("vtype")));
        vipObj.setDescription(SystemUtil.isStrNull(weakMaps.get("description")));
        vipObj.setPhone(SystemUtil.isStrNull(weakMaps.get("tel")));
        vipObj.setLocation(SystemUtil.isStrNull(weakMaps.get("location")));
        vipObj.setUseNum(SystemUtil.isStrNull(weakMaps.get("usernum")));
        // Set to "D" for every object, whatever the map holds.
        vipObj.setRecStatus("D");
        vipObj.setAdvtitle(SystemUtil.isStrNull(weakMaps.get("advtitle")));
        vipObj.setAdvdesc(SystemUtil.isStrNull(weakMaps.get("advdesc")));
        vipObj.setShowmsg(SystemUtil.isStrNull(weakMaps.get("showmsg")));
        vipObj.setCid(isIntNull(SystemUtil.isStrNull(weakMaps.get("cid"))));
        vipObj.setVway(isIntNull(SystemUtil.isStrNull(weakMaps.get("vway"))));
        vipObj.setMcid(isIntNull(SystemUtil.isStrNull(weakMaps.get("mcid"))));
        return vipObj;
    }

    /**
     * Reads the cards with one vid and joins nothing: isstats is just a copy of istake, so the
     * stored flag text passes through unless it counts as empty.
     */
    public void loadAll(ArrayList<WeakHashMap<String, Object>> vipMapList, String vid) {
        Cursor c = null;
        try {
            c = db.rawQuery("select vip.*,  vip.istake as isstats  from " + getTbName() + " vip where vip.vid= ?", new String[]{String.valueOf(vid)});
            WeakHashMap<String, Object> data = null;
            c.moveToFirst();
            while (!c.isAfterLast()) {
                data = new WeakHashMap<String, Object>();
                data.put("name", c.getString(0));
                data.put("img", c.getString(1));
                data.put("mcid", c.getString(2));
                data.put("vid", c.getString(3));
                data.put("addressname", c.getString(4));
                data.put("barcodetype", c.getString(5));
                data.put("description", c.getString(6));
                data.put("vname", c.getString(7));
                data.put("vtype", c.getString(8));
                data.put("vnumber", c.getString(9));
                data.put("tel", c.getString(10));
                data.put("advdesc", c.getString(18));
                data.put("showmsg", c.getString(19));
                data.put("istake", c.getString(11));
                data.put("advtitle", c.getString(17));
                data.put("vway", c.getString(20));
                data.put("isAudit", c.getString(21));
                data.put("cid",c.getString(22));

                String isstats = c.getString(27);
                // A card after cancelApply has istake "0" and shows ""; after apply it keeps the
                // localized applied text. No label is substituted here, unlike the joined loaders.
                if (isstats == null || "".equals(isstats) || "null".equals(isstats) || "0".equals(isstats)) {
                    data.put("istake", "");
                }
                data.put("distance", "");
                vipMapList.add(data);
                c.moveToNext();
            }
        } catch (Exception ex) {
            SystemUtil.Log("MerchantVipDBHelper.loadMerchantPayDiscountBypid", ex.getMessage(), "e");
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Lists cards of one vway, optionally filtered by text. null, "" and the text "null" all mean
     * no filter.
     */
    public void searchLoadAll(ArrayList<WeakHashMap<String, Object>> vipMapList, int vipWay, String tv) {
        Cursor c = null;
        try {
            if (tv != null && !"".equals(tv) && !"null".equals(tv)) {
                // tv is bound inside % wildcards and matches name or vname anywhere. A % or _
                // typed by the user also acts as a wildcard.
                c = db.rawQuery("select * from " + getTbName() + " where vway = " + vipWay + " and (name like ? or vname like ?)", new String[]{"%" + tv + "%", "%" + tv + "%"});
            } else {
                c = db.rawQuery("select * from " + getTbName() + " where vway = " + vipWay, null);
            }
            WeakHashMap<String, Object> data = null;
            c.moveToFirst();
            while (!c.isAfterLast()) {
                data = new WeakHashMap<String, Object>();
                data.put("name", c.getString(0));
                data.put("img", c.getString(1));
                data.put("mcid", c.getString(2));
                data.put("vid", c.getString(3));
                data.put("addressname", c.getString(4));
                data.put("barcodetype", c.getString(5));
                data.put("description", c.getString(6));
                data.put("vname", c.getString(7));
                data.put("vtype", c.getString(8));
                data.put("vnumber", c.getString(9));
                data.put("tel", c.getString(10));
                data.put("istake", c.getString(11));
                data.put("advdesc", c.getString(18));
                data.put("showmsg", c.getString(19));
                // "0" has length 1 and keeps the stored advtitle. Longer istake text, such as the
                // applied label written by apply, is shown in advtitle's place. A null istake
                // throws here and ends the scan.
                if (c.getString(11).length() > 1) {
                    data.put("advtitle", c.getString(11));
                } else {
                    data.put("advtitle", c.getString(17));
                }

                data.put("vway", c.getString(20));
                data.put("isAudit", c.getString(21));
                data.put("cid", c.getString(22));
                vipMapList.add(data);
                c.moveToNext();
            }
        } catch (Exception ex) {
            SystemUtil.Log("MerchantVipDBHelper.loadMerchantPayDiscountBypid", ex.getMessage(), "e");
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Looks up by vid and fills a new Vip from the first matching row. With no match, the Vip
     * keeps its defaults. A parse failure leaves the fields set so far and logs the error.
     */
    public Vip loadVipByMcid(String vid) {
        Vip vip = new Vip();
        Cursor c = null;
        try {
            c = db.rawQuery("select * from " + getTbName() + " where vid = ?", new String[]{String.valueOf(vid)});
            c.moveToFirst();
            while (!c.isAfterLast()) {
                vip.setMname(c.getString(0));
                vip.setImageSrc(c.getString(1));
                vip.setMcid(Integer.parseInt(c.getString(2)));
                vip.setVid(Integer.parseInt(c.getString(3)));
                vip.setAddressName(c.getString(4));
                vip.setBarCodeType(Integer.parseInt(c.getString(5)));
                vip.setDescription(c.getString(6));
                vip.setVname(c.getString(7));
                vip.setVtype(c.getString(8));
                vip.setVnumber(c.getString(9));
                vip.setRelationmobile(c.getString(10));
                // Derived from the istake text, so a freshly saved row (istake "0") gets uvid 1.
                vip.setUvid(getUvid(c.getString(11)));
                vip.setAid(Integer.parseInt(c.getString(12)));
                vip.setLatitude(Double.parseDouble(c.getString(13)));
                vip.setLongitude(Double.parseDouble(c.getString(14)));
                vip.setLocation(c.getString(15));
                vip.setRecName(c.getString(16));
                vip.setAdvtitle(c.getString(17));
                vip.setAdvdesc(c.getString(18));
                vip.setShowmsg(c.getString(19));
                vip.setVway(Integer.parseInt(c.getString(20)));
                vip.setIsAudit(Integer.parseInt(c.getString(21)));
                vip.setCid(Integer.parseInt(c.getString(22)));
                // Stops after the first row, so duplicate vids beyond it are ignored.
                break;
            }
        } catch (Exception ex) {
            SystemUtil.Log("MerchantVipDBHelper.loadVipByMcid", ex.getMessage(), "e");
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return vip;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        SystemUtil.Log("vipApply", "vip tablebase(set):" + getTbName(), "e");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + getTbName() + " (name VARCHAR,img VARCHAR,mcid VARCHAR, vid VARCHAR, addressname VARCHAR, barcodetype VARCHAR, description VARCHAR, vname VARCHAR, vtype VARCHAR, vnumber VARCHAR, tel VARCHAR, istake VARCHAR, aid VARCHAR,latitude VARCHAR,longitude VARCHAR,location VARCHAR,back VARCHAR ,advtitle VARCHAR ,advdesc VARCHAR ,showmsg VARCHAR ,vway  INTEGER,isAudit VARCHAR,cid VARCHAR,time VARCHAR,priority VARCHAR,vcardtype VARCHAR,distance INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Maps null to "" so the insert never stores null for these columns.
     */
    private String isStrNull(String strTemp) {
        return strTemp == null ? "" : strTemp;
    }

    /**
     * Parses text to double, giving 0.0 for null, "" or unparsable input: "3.5" gives 3.5, "abc"
     * gives 0.0.
     */
    private double isDoubleNull(String dbTemp) {
        double d = 0.0;
        if (dbTemp != null && !dbTemp.equals("")) {
            try {
                d = Double.parseDouble(dbTemp);
            } catch (NumberFormatException e) {
            }
        }
        return d;
    }

    /**
     * Parses text to int, giving 0 for null or unparsable input: "12" gives 12, while "" and "1.5"
     * both give 0.
     */
    private int isIntNull(String intTemp) {
        int i = 0;
        if (intTemp != null) {
            try {
                i = Integer.parseInt(intTemp);
            } catch (NumberFormatException e) {
            }
        }
        return i;
    }

    public void apply(String vid) {
        // Writes the localized applied text into istake, which loadAll passes through and
        // searchLoadAll shows as advtitle when it is longer than one character.
        db.execSQL("update " + getTbName() + " set istake = ?  where vid = ?", new Object[]{context.getString(R.string.applyed), String.valueOf(vid)});
    }

    public void cancelApply(String vid) {
        // Restores the initial "0", which every loader reads as not taken.
        db.execSQL("update " + getTbName() + " set istake = '" + 0 + "'  where vid = ?", new Object[]{String.valueOf(vid)});
    }

    public void stop() {
        // No WHERE clause, so this resets back to '0' on every row of the table.
        db.execSQL("update " + getTbName() + " set back = '" + 0 + "' ");
    }

    public void backImage(Vip vip) {
        // Trace: a row with null or empty istake yields uvid 0 through getUvid, so back becomes
        // '1'. Any other istake yields uvid 1, so back becomes '0'.
        if (vip.getUvid() == 0) {
            db.execSQL("update " + getTbName() + " set back = '" + 1 + "' where vid = '" + vip.getVid() + "'");
        } else {
            db.execSQL("update " + getTbName() + " set back = '" + 0 + "' where vid = '" + vip.getVid() + "'");
        }
    }

}
