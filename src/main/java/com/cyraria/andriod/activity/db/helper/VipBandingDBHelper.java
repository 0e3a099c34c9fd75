/*
 * Caches membership card entries in a table named by the constructor argument, with twenty text
 * columns whose order fixes every cursor index used when reading. save turns a Vip into a row and
 * records whether it was applied for in istake, as the localized applied text or as empty text.
 * loadAll and loadVipByMcid read rows back into maps or into a Vip, and both call closeDB when
 * they finish. apply and cancelApply set istake for one vid, backImage sets the back flag for one
 * vid, and stop clears the back flag on every row.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.Vip;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * 操作sqlit vip表的基本方法 
 * */
public class VipBandingDBHelper extends DBHelper {

  /**
   * Used by getUvid(Vip) and apply to read R.string.applyed; it is set in the constructor.
   */
  Context context = null;

  public VipBandingDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
    this.context = context;
    setTbName(name);
    // onCreate reads getTbName(), so setTbName must come first.
    onCreate(db);
  }

  /**
   * 保存Vip信息
   * @param {@link Vip}
   * @return  boolean
   * */
  public boolean save(Vip vip) {
    boolean ret = false;
    try {
      ContentValues values = new ContentValues();
      values.put("name", vip.getMname());
      values.put("img", getImageSrc(vip));
      // Calling intValue on a null mcid, vid, barcode type or aid throws, and the empty catch then
      // returns false without logging anything.
      values.put("mcid", vip.getMcid().intValue());
      values.put("vid", vip.getVid().intValue());
      values.put("addressname", vip.getAddressName());
      values.put("barcodetype", vip.getBarCodeType().intValue());
      values.put("description", vip.getDescription());
      values.put("vname", vip.getVname());
      values.put("vtype", vip.getVtype());
      values.put("vnumber", vip.getVnumber());
      values.put("tel", vip.getRelationmobile());
      values.put("istake", getUvid(vip));
      values.put("aid", vip.getAid().intValue());
      values.put("latitude", vip.getLatitude());
      values.put("longitude", vip.getLongitude());
      values.put("location", vip.getLocation());
      // Every new row starts with back set to "0".
      values.put("back", "0");
      values.put("advtitle", isStrNull(vip.getAdvtitle()));
      values.put("advdesc", isStrNull(vip.getAdvdesc()));
      values.put("showmsg", isStrNull(vip.getShowmsg()));
      db.insert(getTbName(), null, values);
      SystemUtil.Log("vipApply", "merchantvipShowMessage of Save:"+isStrNull(vip.getShowmsg()), "v");
      return (ret = true);
    } catch (Exception e) {
    }
    return ret;
  }

  /**
   * 判断用户是否申请vip (本地)
   * @param vip
   * @return String
   * */
  private String getUvid(Vip vip) {
    // Any non-null, non-zero uvid stores the localized applied text; otherwise istake is empty,
    // which loadAll and getUvid(String) read as not applied.
    if (null != vip.getUvid() && vip.getUvid() != 0) {
      return context.getString(R.string.applyed);
    } else {
      return "";
    }
  }

  /**
   * 判断用户是否申请vip (本地)
   * @param uvid
   * @return int ,1 : 已申请，0：未申请
   * */
  private int getUvid(String uvid) {
    // Reverses getUvid(Vip): stored non-empty text gives 1, and null or empty text gives 0.
    if (null != uvid && !uvid.equals("")) {
      return 1;
    } else {
      return 0;
    }
  }

  private String getImageSrc(Vip vip) {
    // A non-empty path is appended to a fixed image base URL; a null or empty path gives empty
    // text.
    if (null != vip.getImageSrc() && !"".equals(vip.getImageSrc())) {
      return "http://app-host.example/image" + vip.getImageSrc();
    }
    return "";
  }

  /**
   * 加载全部vip信息 (本地)
   * <p>
   * 加载保存在本地中的所有vip信息介绍
   * @param vipMapList 
   * */
  public void loadAll(ArrayList<WeakHashMap<String, Object>> vipMapList) {
    Cursor cursor = null;
    try {
      // Column indexes follow onCreate: 11 is istake, 17 is advtitle, 18 is advdesc and 19 is
      // showmsg.
      cursor = db.rawQuery("select * from " + getTbName(), null);
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        WeakHashMap<String, Object> vipMap = new WeakHashMap<String, Object>();
        vipMap.put("name", cursor.getString(0));
        vipMap.put("img", cursor.getString(1));
        vipMap.put("mcid", cursor.getString(2));
        vipMap.put("vid", cursor.getString(3));
        vipMap.put("addressname", cursor.getString(4));
        vipMap.put("barcodetype", cursor.getString(5));
        vipMap.put("description", cursor.getString(6));
        vipMap.put("vname", cursor.getString(7));
        vipMap.put("vtype", cursor.getString(8));
        vipMap.put("vnumber", cursor.getString(9));
        vipMap.put("tel", cursor.getString(10));
        vipMap.put("istake", cursor.getString(11));//标示用户是否领取会员卡
        vipMap.put("advdesc", cursor.getString(18));
        vipMap.put("showmsg", cursor.getString(19));
        SystemUtil.Log("vipApply", "merchantvipShowMessage of get:  name="+cursor.getString(0) +  "istake" + cursor.getString(11), "v");
        SystemUtil.Log("vipApply", "merchantvipShowMessage of get:  showmsg="+cursor.getString(19), "v");
        // advtitle takes the istake text when that text is longer than one character, and
        // otherwise the stored advtitle column; a row saved as not applied has an empty istake of
        // length 0, so it shows column 17.
        if(cursor.getString(11).length() > 1) {
          vipMap.put("advtitle", cursor.getString(11));
        } else {
          vipMap.put("advtitle", cursor.getString(17));
        }
        
        
        vipMapList.add(vipMap);
        cursor.moveToNext();
      }
    } catch (Exception e) {
      // An error stops the loop, and the rows already added stay in vipMapList.
      SystemUtil.Log("VipBandingDBHelper.loadAll", e.getMessage(), "e");
    } finally {
      if (null != cursor) {
        cursor.close();
      }
      // closeDB runs in finally, so it is called even when the query fails.
      closeDB();
    }
  }
  
  /**
   * 根据vid加载vip信息 (本地)
   * @param vid
   * @return Vip
   * */
  public Vip loadVipByMcid(String vid) {
    Vip vip = null;
    Cursor cursor = null;
    try{
      cursor = db.rawQuery("select * from " + getTbName() + " where vid = ?",
          new String[] {String.valueOf(vid)});
      cursor.moveToFirst(); 
      // The Vip is created before the row check, so a vid with no row gives an empty Vip; null
      // comes back only when the query throws before this line.
      vip = new Vip();
      if(!cursor.isAfterLast()){
        vip.setMname(cursor.getString(0));
        vip.setImageSrc(cursor.getString(1));
        // Integer.parseInt throws on null or non-numeric text; the catch then logs it, and the
        // partly filled Vip is returned.
        vip.setMcid(Integer.parseInt(cursor.getString(2)));
        vip.setVid(Integer.parseInt(cursor.getString(3)));
        vip.setAddressName(cursor.getString(4));
        vip.setBarCodeType(Integer.parseInt(cursor.getString(5)));
        vip.setDescription(cursor.getString(6));
        vip.setVname(cursor.getString(7));
        vip.setVtype(cursor.getString(8));
        vip.setVnumber(cursor.getString(9));
        vip.setRelationmobile(cursor.getString(10));
        // istake is read back as 1 or 0 through getUvid(String), not as the original uvid number.
        vip.setUvid(getUvid(cursor.getString(11)));
        vip.setAid(Integer.parseInt(cursor.getString(12)));
        vip.setLatitude(Double.parseDouble(cursor.getString(13)));
        vip.setLongitude(Double.parseDouble(cursor.getString(14)));
        vip.setLocation(cursor.getString(15));
        // In the table layout column 16 is the back flag, and its value goes to setRecName.
        vip.setRecName(cursor.getString(16));
        
        vip.setAdvtitle(cursor.getString(17));
        vip.setAdvdesc(cursor.getString(18));
        vip.setShowmsg(cursor.getString(19));
        SystemUtil.Log("vipApply", "merchantvipShowMessage's vip save(vip.setShowmsg):"+cursor.getString(19), "v");
      }
    }catch (Exception e) {
      SystemUtil.Log("VipBandingDBHelper.loadAll", e.getMessage(), "e");
    }finally{
      if(null != cursor) {
        cursor.close();
      }
      closeDB();
    }
    return vip;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
    sb.append(getTbName())
        .append(" (")
        .append("name VARCHAR,")
        .append("img VARCHAR,")
        .append("mcid VARCHAR, ")
        .append("vid VARCHAR, ")
        .append("addressname VARCHAR, ")
        .append("barcodetype VARCHAR, ")
        .append("description VARCHAR, ")
        .append("vname VARCHAR, ")
        .append("vtype VARCHAR, ")
        .append("vnumber VARCHAR, ")
        .append("tel VARCHAR, ")
        .append("istake VARCHAR, ")
        .append("aid VARCHAR,")
        .append("latitude VARCHAR,")
        .append("longitude VARCHAR,")
        .append("location VARCHAR,")
        .append("back VARCHAR ,")
        .append("advtitle VARCHAR ,")
        .append("advdesc VARCHAR ,")
        .append("showmsg VARCHAR ")
        .append(")");
    db.execSQL(sb.toString());
  }

  /**
   * Left empty, so a version change keeps the existing table as it is.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  /**
   * @param s
   * @return (s==null)?"":s
   */
  private String isStrNull(String s) {
    // Unlike the isStrNull in UserVipApplyInfoDBHelper, only null is turned into empty text here.
    return (s == null) ? "" : s;
  }
  
  /**
   * 标示已申请
   * @param vid
   * */
  public void apply(String vid) {
    String sqlStr = "update " + getTbName() ;
    // The applied text is put into the SQL as a quoted literal, while vid is bound as a parameter.
    sqlStr += " set istake = '" + context.getString(R.string.applyed) + "'  ";
    sqlStr += " where vid = ?";
    db.execSQL(sqlStr, new Object[] {String.valueOf(vid)});
  }
  
  /**
   * 标示取消申请
   * @param vid
   * */
  public void cancelApply(String vid) {
    String sqlStr = "update " + getTbName() ;
    sqlStr += " set istake = ''  ";
    sqlStr += " where vid = ?";
    db.execSQL(sqlStr, new Object[] {String.valueOf(vid)});
  }
  
  /**
   * 定时停止更新VIP数据
   * */
  public void stop() {
    // With no where clause, the back flag of every row is reset to "0".
    String sqlStr = "update " + getTbName() ;
    sqlStr += " set back = '0' ";
    db.execSQL(sqlStr);
  }
  
  /**
   * 更新VIP数据
   * @param vip
   * */
  public void backImage(Vip vip) {
    String sqlStr = null;
    // Not applied (uvid null or 0) sets back to "1", and applied sets it to "0"; for example, uvid
    // 5 gives "0".
    if(null == vip.getUvid() || vip.getUvid() == 0) {
      sqlStr = "update " + getTbName() ;
      sqlStr += " set back = '1' ";
      // getVid() is joined into a quoted literal, so a null vid becomes the text 'null'.
      sqlStr += " where vid = '" + vip.getVid() + "'";
    } else {
      sqlStr = "update " + getTbName() ;
      sqlStr += " set back = '0' ";
      sqlStr += " where vid = '" + vip.getVid() + "'";
    }
    db.execSQL(sqlStr);
  }
}
