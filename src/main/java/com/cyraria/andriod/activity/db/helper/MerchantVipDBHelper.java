/*
 * Keeps a local SQLite table of merchant VIP cards, named after the database name given to the
 * constructor, which creates the table and then appends later columns. save inserts a card built
 * from a Vip unless its vid is already stored. The update methods change istake, back or distance
 * for cards. The loaders read rows back into WeakHashMaps or a Vip, mostly by column position, and
 * the joined loaders left-join a second table to mark cards the given user has applied for or
 * bound. stringAtoObjecta turns one such map into a UserVip, and all methods share the inherited
 * db handle, which save closes through closeDB when it ends.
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
 * Cursor reads use fixed positions: 0 to 22 are the onCreate columns in their declared order, 23
 * to 31 are read as the columns onUpdate appends (vipdate, priority, distance, vcartype,
 * bingdingmsg, isupload, xmlpath, share, mcdescription), and 32 is the isstats column of the
 * joined queries.
 */
public class MerchantVipDBHelper extends DBHelper{
	/**
	 * Needed to read the string resources that getUvid(Vip), bingding and apply write into istake.
	 */
	Context context = null;
	/*******************
	 * 商家VIP卡数据库
	 * 
	 * **********************/
	public MerchantVipDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);

		this.context = context;
		// The table name is the same string as the database name.
		setTbName(name);
		// Runs on every construction, and CREATE TABLE IF NOT EXISTS leaves an existing table as
		// it is.
		onCreate(db);
		
		// Must follow onCreate so that the later columns are appended to a table that already
		// exists.
		onUpdate();

	}

	private String getTime(Vip vip) {

		if (vip.getTime() != null)
			return SystemUtil.getVipDateString(vip.getTime());
		else
			return SystemUtil.getVipDateString(new Date());
	}

	/**
	 * Gives the text saved in istake: an empty string for a null or 0 uvid, otherwise the applied
	 * string resource.
	 */
	private String getUvid(Vip vip) {

		if (vip.getUvid() == null || vip.getUvid() == 0)
			return "";
		else
			return context.getString(R.string.applyed);
	}

	/**
	 * Reverse mapping of the stored istake text. Null, "" or "0" gives 0; every other text
	 * gives 1.
	 */
	private int getUvid(String uvid) {

		if (uvid == null || uvid.equals("") || uvid.equals("0"))
			return 0;
		else
			return 1;
	}

	/**
	 * A non-empty source gets the fixed image base address put in front of it, and a null or empty
	 * source stays empty.
	 */
	private String getImageSrc(Vip vip) {

		if (vip.getImageSrc() != null && !"".equals(vip.getImageSrc()))
			return "http://cards.example/image"+vip.getImageSrc();
		else
			return "";
	}

	/**
	 * 添加数据
	 * 
	 * @return 已存在则不添加并返回false，添加成功返回true
	 */

	public boolean save(Vip vip) {
		boolean bol = false;
		Cursor result = null;
		try {

			// A card counts as a duplicate when its vid is already stored, and the vid is inlined
			// as a quoted literal.
			String notify = "select * from " + getTbName() + " where vid = '"
					+ vip.getVid() + "'";
			try {
				result = db.rawQuery(notify, null);
				// An existing vid returns false without inserting, and the finally block still
				// closes the cursor and the database.
				if (result.getCount() > 0) {
					return bol;
				}
			} catch (Exception e) {
				// A failed duplicate check also returns false, so no row is inserted.
				SystemUtil.Log(e);
				return bol;
			}

			try {
				ContentValues v = new ContentValues();
				// key为字段名，value为值,值是不给出字段类型，安卓自动识别类型
				v.put("name", vip.getMname());
				v.put("img", getImageSrc(vip));
				// mcid, vid, barcodetype and aid are unboxed with intValue, so a null in any of
				// them throws here and the catch makes save return false.
				v.put("mcid", vip.getMcid().intValue());
				v.put("vid", vip.getVid().intValue());
				v.put("addressname", vip.getAddressName());
				v.put("barcodetype", vip.getBarCodeType().intValue());
				v.put("description", vip.getDescription());
				v.put("vname", vip.getVname());
				v.put("vtype", vip.getVtype());
				v.put("vnumber", vip.getVnumber());
				v.put("tel", vip.getRelationmobile());
				v.put("istake", getUvid(vip));

				v.put("aid", vip.getAid().intValue());
				v.put("latitude", vip.getLatitude());
				v.put("longitude", vip.getLongitude());
				v.put("location", vip.getLocation());
				// back starts at 0, and distance starts at 0 until updateDistance changes it.
				v.put("back", 0);

				v.put("advtitle", isStrNull(vip.getAdvtitle()));
				v.put("advdesc", isStrNull(vip.getAdvdesc()));
				v.put("showmsg", isStrNull(vip.getShowmsg()));
				v.put("vway", vip.getVway());
				v.put("isAudit", vip.getIsAudit());
				v.put("cid", SystemUtil.getInteger(vip.getCid()));

				// The date is stored as yyyy-MM-dd text, so "ORDER BY vipdate" sorts by date. A null
				// time stores today's date.
				v.put("vipdate", getTime(vip));
				v.put("priority", vip.getPriority());
				v.put("distance", 0);
				v.put("vcartype", vip.getVcardtype());
				v.put("bingdingmsg", vip.getBindmsg());
				v.put("isupload", vip.getIsUpload());
				v.put("xmlpath",SystemUtil.getImageSrc(vip.getXmlPath()));
				v.put("share", vip.getShare());
				v.put("mcdescription",SystemUtil.isStrNull(vip.getMcdescription()));
				
				db.insert(getTbName(), null, v);
				bol = true;
			} catch (Exception ex) {
				return false;
			}

		} finally {
			if (result != null)
				result.close();
			// closeDB runs on every exit, early returns included, so later calls depend on how
			// DBHelper reopens db.
			closeDB();
		}
		return bol;
	}

	/**
	 * 更新优惠拿到距离
	 */
	public boolean updateDistance(String vipid, int distance) {
		boolean bool = false;
		try {

			// The distance is inlined as an int and the vid is bound, so the update touches every
			// row sharing that vid; the result is true unless execSQL throws.
			String sql = "update " + getTbName() + " set " + "distance"
					+ " = " + distance + " where vid = ?";
			db.execSQL(sql, new Object[] { vipid });
			bool = true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		return bool;
	}

	/**
	 * 读取所有数据
	 */
	public void loadAllDistance(ArrayList<WeakHashMap<String, Object>> vipMapList,
			int vway,String tabname,double longitude,double latitude,String username) {

		Cursor result = null;
		try {

			// The left join keeps every card of the given vway, and msg.vid is non-null only where
			// the other table has a row with the same vid for this username.
			String sql = "select vip.*,  msg.vid as isstats  from "
					+ getTbName() + " vip left join  "
					
					+ tabname + " msg on vip.vid=msg.vid and msg.username = ?  where vip.vway='" + vway + "'";
			
			// String.valueOf turns a null username into the text "null", which is then bound as
			// the parameter.
			result = db.rawQuery(sql, new String[] { String.valueOf(username) });
			
			// On an empty result isAfterLast is already true, so the list is left unchanged.
			result.moveToFirst();
			while (!result.isAfterLast()) {
				WeakHashMap<String, Object> v = new WeakHashMap<String, Object>();

				v.put("name", result.getString(0));
				v.put("img", result.getString(1));
				v.put("mcid", result.getString(2));
				v.put("vid", result.getString(3));
				v.put("addressname", result.getString(4));
				v.put("barcodetype", result.getString(5));
				v.put("description", result.getString(6));

				v.put("vname", result.getString(7));
				v.put("vtype", result.getString(8));
				v.put("vnumber", result.getString(9));
				v.put("tel", result.getString(10));
				v.put("istake", result.getString(11));
				v.put("advdesc", result.getString(18));
				v.put("showmsg", result.getString(19));
				v.put("istake", result.getString(11));
				v.put("advtitle", result.getString(17));
				v.put("vway", result.getString(20));
				v.put("isAudit", result.getString(21));
				v.put("cid", result.getString(22));
				
				v.put("xmlpath", result.getString(29));
				v.put("share", result.getInt(30));
				v.put("mcdescription", result.getString(31));
				
				// Overrides istake: no match in the joined table gives an empty string, a match
				// gives the first label when vway is 0 and the second label for any other vway.
				String qvid=result.getString(32);
				if(qvid==null||"".equals(qvid)||"null".equals(qvid)||"0".equals(qvid))
				{
					v.put("istake","");
				}else{
					if(vway==0)
						v.put("istake","已申请");
					else
						v.put("istake","已绑定");
				}

				
				// A null or non-numeric coordinate throws here, and the catch ends the loop, so
				// rows added before it stay in the list.
				double latitudelast=Double.parseDouble(result.getString(14));
				double longitudelast=Double.parseDouble(result.getString(13));
				// The distance from the caller's point is truncated to an int, so 1234.9 is stored
				// as 1234.
				v.put("distance", (int) SystemUtil.getDistanceOfTwoPoints(longitude,latitude, latitudelast, longitudelast));
						
				vipMapList.add(v);
				result.moveToNext();
			}

		} catch (Exception ex) {
			SystemUtil.Log("MerchantVipDBHelper.loadMerchantPayDiscountBypid",
					ex.getMessage(), "e");
		} finally {
			if (result != null)
				result.close();

		}

	}

	/**
	 * 读取所有数据
	 */
	public void loadAllDate(ArrayList<WeakHashMap<String, Object>> vipMapList,
			int vway,String tabname,String sort,String username) {

		Cursor result = null;
		try {
			 String sql=null;
			
			 // sort "1" lists the newest vipdate first, "2" the highest priority first and "3" the
			 // smallest stored distance first; any other value leaves sql null.
			 if("1".equals(sort))
			 {
				 sql = "select vip.*,  msg.vid as isstats  from "
							+ getTbName() + " vip left join  "
							
							+ tabname + " msg on vip.vid=msg.vid and msg.username = ?  where vip.vway=" + vway + " ORDER BY vipdate desc";
				 
				
			 }else if("2".equals(sort))
			 {
				 sql = "select vip.*,  msg.vid as isstats  from "
							+ getTbName() + " vip left join  "
							
							+ tabname + " msg on vip.vid=msg.vid and msg.username = ?  where vip.vway=" + vway + " ORDER BY priority desc";
			 }else if("3".equals(sort))
			 {
				 sql = "select vip.*,  msg.vid as isstats  from "
							+ getTbName() + " vip left join  "
							
							+ tabname + " msg on vip.vid=msg.vid and msg.username = ? where vip.vway=" + vway + " ORDER BY distance";
			 }
			result = db.rawQuery(sql, new String[] { String.valueOf(username) });
			result.moveToFirst();
			while (!result.isAfterLast()) {
				WeakHashMap<String, Object> v = new WeakHashMap<String, Object>();

				v.put("name", result.getString(0));
				v.put("img", result.getString(1));
				v.put("mcid", result.getString(2));
				v.put("vid", result.getString(3));
				v.put("addressname", result.getString(4));
				v.put("barcodetype", result.getString(5));
				v.put("description", result.getString(6));

				v.put("vname", result.getString(7));
				v.put("vtype", result.getString(8));
				v.put("vnumber", result.getString(9));
				v.put("tel", result.getString(10));

				v.put("advdesc", result.getString(18));
				v.put("showmsg", result.getString(19));
				v.put("istake", result.getString(11));
				  v.put("advtitle", result.getString(17));
				v.put("vway", result.getString(20));
				v.put("isAudit", result.getString(21));
				v.put("cid", result.getString(22));

				v.put("xmlpath", result.getString(29));
				v.put("share", result.getInt(30));
				v.put("mcdescription", result.getString(31));
				
				String qvid=result.getString(32);
				if(qvid==null||"".equals(qvid)||"null".equals(qvid)||"0".equals(qvid))
				{
					v.put("istake","");
				}else{
					if(vway==0)
						v.put("istake","已申请");
					else
						v.put("istake","已绑定");
				}
				
					// Only the distance ordering fills distance, formatting column 25 through
					// SystemUtil.getDistance; the other orderings put an empty string.
					if("3".equals(sort))
				       { 
					     v.put("distance", SystemUtil.getDistance(result.getInt(25)));
					    }else{
					     v.put("distance","");
					    }

				vipMapList.add(v);
				
				result.moveToNext();
			}
			
		} catch (Exception ex) {
			SystemUtil.Log("MerchantVipDBHelper.loadMerchantPayDiscountBypid",
					ex.getMessage(), "e");
		} finally {
			if (result != null)
				result.close();

		}

	}

	/**
	 * 读取指定的优惠卡
	 */
	public void loadAll(WeakHashMap<String, Object> v, int vway,String tabname,String username,String vid) {

		// Fills the caller's map instead of a new one; if several rows match, the last row's
		// values win, and if none match the map is not touched.
		Cursor result = null;
		try {

			String sql = "select vip.*,  msg.vid as isstats  from "
					+ getTbName() + " vip left join  "
					
					+ tabname + " msg on vip.vid=msg.vid and msg.username = ? where vip.vway=" + vway + " and vip.vid = ?";
			
			result = db.rawQuery(sql, new String[] { String.valueOf(username), String.valueOf(vid) });
			result.moveToFirst();
			while (!result.isAfterLast()) {
				
				v.put("name", result.getString(0));
				v.put("img", result.getString(1));
				v.put("mcid", result.getString(2));
				v.put("vid", result.getString(3));
				v.put("addressname", result.getString(4));
				v.put("barcodetype", result.getString(5));
				v.put("description", result.getString(6));

				v.put("vname", result.getString(7));
				v.put("vtype", result.getString(8));
				v.put("vnumber", result.getString(9));
				v.put("tel", result.getString(10));

				v.put("advdesc", result.getString(18));
				v.put("showmsg", result.getString(19));
				v.put("istake", result.getString(11));
				 v.put("advtitle", result.getString(17));
				v.put("vway", result.getString(20));
				v.put("isAudit", result.getString(21));
				v.put("cid", result.getString(22));
				// Only this loader copies column 26, and it uses the key vcartype.
				v.put("vcartype",result.getString(26));
				
				String qvid=result.getString(32);
				if(qvid==null||"".equals(qvid)||"null".equals(qvid)||"0".equals(qvid))
				{
					v.put("istake","");
				}else{
					if(vway==0)
						v.put("istake","已申请");
					else
						v.put("istake","已绑定");
				}
				
				// A blank distance is set because this loader computes no distance.
				v.put("distance", "");
				
				result.moveToNext();
			}
		} catch (Exception ex) {
			SystemUtil.Log("MerchantVipDBHelper.loadMerchantPayDiscountBypid",
					ex.getMessage(), "e");
		} finally {
			if (result != null)
				result.close();

		}

	}

	/**
	 * 用与查询显示
	 */
	public void searchLoadAll(ArrayList<WeakHashMap<String, Object>> vipMapList,
			int vway,String tv) {

		Cursor result = null;

		try {
			String sql="";
			String[] args = null;
			// A null, empty or "null" search text lists every card of the vway without filtering.
			if(tv==null||"".equals(tv)||"null".equals(tv))
			{
				sql = "select * from " + getTbName() + " where vway = "+vway;
			}else
			{
				sql = "select * from " + getTbName() + " where vway = "+vway+" and (name like ? or vname like ?)";
				// Matches the text anywhere in name or vname, so "tea" finds "Green Tea House".
				args = new String[] { "%" + tv + "%", "%" + tv + "%" };
			}
			// args stays null when the query has no placeholders.
			result = db.rawQuery(sql, args);
			result.moveToFirst();
			while (!result.isAfterLast()) {
				WeakHashMap<String, Object> v = new WeakHashMap<String, Object>();

				v.put("name", result.getString(0));
				v.put("img", result.getString(1));
				v.put("mcid", result.getString(2));
				v.put("vid", result.getString(3));
				v.put("addressname", result.getString(4));
				v.put("barcodetype", result.getString(5));
				v.put("description", result.getString(6));

				v.put("vname", result.getString(7));
				v.put("vtype", result.getString(8));
				v.put("vnumber", result.getString(9));
				v.put("tel", result.getString(10));
				v.put("istake", result.getString(11));

				v.put("advdesc", result.getString(18));
				v.put("showmsg", result.getString(19));
				// When the istake text is longer than one character it replaces advtitle; a null
				// istake throws here and the catch ends the loop.
				if(result.getString(11).length()>1)
					v.put("advtitle", result.getString(11));
				else
					v.put("advtitle", result.getString(17));
				
				v.put("vway", result.getString(20));
				v.put("isAudit", result.getString(21));
				v.put("cid", result.getString(22));

				vipMapList.add(v);
				result.moveToNext();
			}
		} catch (Exception ex) {
			SystemUtil.Log("MerchantVipDBHelper.loadMerchantPayDiscountBypid",
					ex.getMessage(), "e");
		} finally {
			if (result != null)
				result.close();

		}

	}

	/**
	 * 商家应用中显示不同的数据
	 */
	public Vip loadVipByMcid(String vid) {

		Cursor result = null;
		Vip v = null;
		try {

			String sql = "select * from " + getTbName() + " where vid = ?";
			result = db.rawQuery(sql, new String[] { String.valueOf(vid) });
			result.moveToFirst();
			// Only the first matching row is read; with no match the method returns null.
			if (!result.isAfterLast()) {
				v = new Vip();
				v.setMname(result.getString(0));
				v.setImageSrc(result.getString(1));
				v.setMcid(isIntNull(result.getString(2)));
				v.setVid(isIntNull(result.getString(3)));
				v.setAddressName(result.getString(4));
				// A null barcodetype or coordinate throws, and the catch leaves the partly filled
				// Vip to be returned.
				v.setBarCodeType(Integer.parseInt(result.getString(5)));
				v.setDescription(result.getString(6));

				v.setVname(result.getString(7));
				v.setVtype(result.getString(8));
				v.setVnumber(result.getString(9));
				v.setRelationmobile(result.getString(10));
				v.setUvid(getUvid(result.getString(11)));
				v.setAid(isIntNull(result.getString(12)));
				v.setLatitude(Double.parseDouble(result.getString(13)));
				v.setLongitude(Double.parseDouble(result.getString(14)));
				v.setLocation(result.getString(15));
				v.setRecName(result.getString(16));

				v.setAdvtitle(result.getString(17));
				v.setAdvdesc(result.getString(18));
				v.setShowmsg(result.getString(19));
				v.setVway(isIntNull(result.getString(20)));
				v.setIsAudit(isIntNull(result.getString(21)));
				v.setCid(isIntNull(result.getString(22)));
				v.setVcardtype(result.getString(26));
				v.setBindmsg(result.getString(27));
				
				v.setIsUpload(isIntNull(result.getString(28)));
				
				v.setXmlPath(result.getString(29));
				
				v.setShare(result.getInt(30));
				
				v.setMcdescription(result.getString(31));
			}
		} catch (Exception ex) {
			SystemUtil.Log("MerchantVipDBHelper.loadVipByMcid", ex.getMessage(),
					"e");
		} finally {
			if (result != null)
				result.close();

		}
		return v;
	}

	/**
	 * 删除
	 */
	public void deleteData(String cid) {
		try {
			// A null, empty, "null" or "0" cid deletes every row, so deleteData("0") empties the
			// table; any other value deletes only rows with that cid.
			if ("".equals(cid) || "null".equals(cid) || cid == null
					|| "0".equals(cid)) {
				String sql = "delete  from " + getTbName();
				db.execSQL(sql);
			} else {
				String sql = "delete  from " + getTbName() + " where cid = ?";
				db.execSQL(sql, new Object[] { cid });
			}
		} catch (Exception ex) {
			SystemUtil.Log(ex);
		}
	}

	/**
	 * 删除
	 */
	public void deleteVid(String vid) {
		try {
			// Removes every row with this vid.
			String sql = "delete  from " + getTbName() + " where vid = ?";
			db.execSQL(sql, new Object[] { vid });
		} catch (Exception ex) {
			SystemUtil.Log(ex);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		SystemUtil.Log("vipApply", "vip tablebase(set):" + getTbName(), "e");
		// Creates the 23 base columns, all VARCHAR except vway, which is INTEGER.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ getTbName()
				+ " (name VARCHAR,img VARCHAR,mcid VARCHAR, vid VARCHAR, addressname VARCHAR, barcodetype VARCHAR, description VARCHAR, vname VARCHAR, vtype VARCHAR, vnumber VARCHAR, tel VARCHAR, istake VARCHAR, aid VARCHAR,latitude VARCHAR,longitude VARCHAR,location VARCHAR,back VARCHAR ,advtitle VARCHAR ,advdesc VARCHAR ,showmsg VARCHAR ,vway  INTEGER,isAudit VARCHAR,cid VARCHAR)");

	}

	// 为旧表补充后加的字段
	private void onUpdate() {
		
		 // All additions share one try block, so an exception from one of them skips every call
		 // after it; the order of the calls sets the positions 23 to 31 that the loaders read.
		 try {
			 
			 // cid is also declared by onCreate, so this call is reached on tables created by
			 // either path.
			 updateAlterTable(getTbName(), "cid","VARCHAR");
			 
			 updateAlterTable(getTbName(), "vipdate","date");
			 updateAlterTable(getTbName(), "priority","INTEGER");
			 updateAlterTable(getTbName(), "distance","INTEGER");
			 updateAlterTable(getTbName(), "vcartype","VARCHAR");
			 updateAlterTable(getTbName(), "bingdingmsg","VARCHAR");
			 updateAlterTable(getTbName(), "isupload","VARCHAR");
			 updateAlterTable(getTbName(), "xmlpath","VARCHAR");
			 
			 updateAlterTable(getTbName(), "share","INTEGER");
			 updateAlterTable(getTbName(), "mcdescription","VARCHAR");
		 }catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	/**
	 * Left empty; columns are added by onUpdate at construction instead.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	private String isStrNull(String n) {
		if (n == null) {
			n = "";
		}
		return n;
	}

	/**
	 * A null or unparsable text gives 0, while "2.5" gives 2.5.
	 */
	private double isDoubleNull(String n) {
		double i = 0;
		try {
			if (n != null)
				i = Double.parseDouble(n);
		} catch (NumberFormatException e) {
		}
		return i;
	}

	/**
	 * A null or unparsable text gives 0, so "12" gives 12 and "abc" gives 0.
	 */
	private int isIntNull(String n) {
		int i = 0;
		try {
			if (n != null)
				i = Integer.parseInt(n);
		} catch (NumberFormatException e) {
		}
		return i;
	}

	/**
	 * Stores the binding string resource in istake for the vid; errors are logged, not thrown.
	 */
	public void bingding(String vid) {
		try{
		
		String sql = "update " + getTbName() + " set " + "istake" + " = ?  where vid = ?";

		db.execSQL(sql, new Object[] { context.getString(R.string.bingding), vid });
		}catch(Exception  e){
			SystemUtil.Log(e);
		}
	}

	/**
	 * Unlike bingding, this has no catch, so an SQL error reaches the caller.
	 */
	public void apply(String vid) {

		String sql = "update " + getTbName() + " set " + "istake" + " = ?  where vid = ?";

		db.execSQL(sql, new Object[] { context.getString(R.string.applyed), vid });
	}

	/**
	 * Stores the text '0' in istake. getUvid(String) reads that text back as 0.
	 */
	public void cancelApply(String vid) {

		String sql = "update " + getTbName() + " set " + "istake"
				+ " = '0'  where vid = ?";

		db.execSQL(sql, new Object[] { vid });
	}

	public WeakHashMap<String, Object> loadByimageSrc(String imageSrc) {
		// Returns an empty map when no row has this img; when several do, the map holds the last
		// one.
		WeakHashMap<String, Object> v = new WeakHashMap<String, Object>();
		Cursor result = null;
		try {
			String sql = "select * from " + getTbName() + " where img = ?";
			result = db.rawQuery(sql, new String[] { String.valueOf(imageSrc) });

			result.moveToFirst();
			while (!result.isAfterLast()) {
				v = new WeakHashMap<String, Object>();

				v.put("name", result.getString(0));
				v.put("img", result.getString(1));
				v.put("mcid", result.getString(2));
				v.put("vid", result.getString(3));
				v.put("addressname", result.getString(4));
				v.put("barcodetype", result.getString(5));
				v.put("description", result.getString(6));

				v.put("vname", result.getString(7));
				v.put("vtype", result.getString(8));
				v.put("vnumber", result.getString(9));
				v.put("tel", result.getString(10));
				v.put("istake", result.getString(11));
				v.put("latitude", result.getString(13));
				v.put("longitude", result.getString(14));
				v.put("location", result.getString(15));

				v.put("advdesc", result.getString(18));
				v.put("showmsg", result.getString(19));
				v.put("istake", result.getString(11));
				v.put("advtitle", result.getString(17));
				v.put("vway", result.getString(20));
				v.put("isAudit", result.getString(21));
				v.put("cid", result.getString(22));
				v.put("xmlpath", result.getString(29));
				v.put("share", result.getInt(30));
				v.put("mcdescription", result.getString(31));
				result.moveToNext();
			}
		} catch (Exception ex) {
			SystemUtil.Log(ex);
		} finally {
			if (result != null)
				result.close();

		}

		return v;
	}
	
	public WeakHashMap<String, Object> loadByvid(String vid) {
		WeakHashMap<String, Object> v = new WeakHashMap<String, Object>();
		Cursor result = null;
		try {
			String sql = "select * from " + getTbName() + " where vid = ?";
			result = db.rawQuery(sql, new String[] { String.valueOf(vid) });

			result.moveToFirst();
			while (!result.isAfterLast()) {
				v = new WeakHashMap<String, Object>();

				v.put("name", result.getString(0));
				v.put("img", result.getString(1));
				v.put("mcid", result.getString(2));
				v.put("vid", result.getString(3));
				v.put("addressname", result.getString(4));
				v.put("barcodetype", result.getString(5));
				v.put("description", result.getString(6));

				v.put("vname", result.getString(7));
				v.put("vtype", result.getString(8));
				v.put("vnumber", result.getString(9));
				v.put("tel", result.getString(10));
				v.put("istake", result.getString(11));
				v.put("latitude", result.getString(13));
				v.put("longitude", result.getString(14));
				v.put("location", result.getString(15));

				v.put("advdesc", result.getString(18));
				v.put("showmsg", result.getString(19));
				v.put("istake", result.getString(11));
				v.put("advtitle", result.getString(17));
				v.put("vway", result.getString(20));
				v.put("isAudit", result.getString(21));
				v.put("cid", result.getString(22));
				
				v.put("xmlpath", result.getString(29));
				
				v.put("xmlpath", result.getString(29));
				// In this loader ispay takes column 30, and both vcat and mcdescription take
				// column 31.
				v.put("ispay", result.getString(30));
				v.put("vcat", result.getString(31));
				v.put("mcdescription", result.getString(31));
				
				result.moveToNext();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (result != null)
				result.close();

		}

		return v;
	}
	public String getShowmsg(String vid) {
		// Returns an empty string when no row matches, the stored value (which may be null)
		// otherwise, and the last row's value when several match.
		String n = "";
		Cursor result = null;
		try {
			String sql = "select showmsg from " + getTbName()
					+ " where vid = ?";

			result = db.rawQuery(sql, new String[] { String.valueOf(vid) });

			result.moveToFirst();
			while (!result.isAfterLast()) {
				n = result.getString(0);
				result.moveToNext();
			}
		} catch (Exception ex) {
			SystemUtil.Log("MerchantVipDBHelper.save", ex.getMessage(), "e");
		} finally {
			if (result != null)
				result.close();

		}

		return n;
	}

	/**
	 * Runs the same query as getBingdingmsg.
	 */
	public String getBindingmsg(String vid) {
		String n = "";
		Cursor result = null;
		try {
			String sql = "select bingdingmsg from " + getTbName()
					+ " where vid = ?";

			result = db.rawQuery(sql, new String[] { String.valueOf(vid) });

			result.moveToFirst();
			while (!result.isAfterLast()) {
				n = result.getString(0);
				result.moveToNext();
			}
		} catch (Exception ex) {
			SystemUtil.Log("MerchantVipDBHelper.save", ex.getMessage(), "e");
		} finally {
			if (result != null)
				result.close();

		}

		return n;
	}

	public String getBingdingmsg(String vid) {
		String n = "";
		Cursor result = null;
		try {
			String sql = "select bingdingmsg from " + getTbName()
					+ " where vid = ?";

			result = db.rawQuery(sql, new String[] { String.valueOf(vid) });

			result.moveToFirst();
			while (!result.isAfterLast()) {
				n = result.getString(0);
				result.moveToNext();
			}
		} catch (Exception ex) {
			SystemUtil.Log("MerchantVipDBHelper.save", ex.getMessage(), "e");
		} finally {
			if (result != null)
				result.close();

		}

		return n;
	}

	
	public void stop() {

		
		// Has no where clause, so back is set to '0' on every row.
		String sql = "update " + getTbName() + " set " + "back"
				+ " = '0' ";

		db.execSQL(sql);
	}

	/**
	 * The vid is inlined as a quoted literal, so the update affects every row with that vid.
	 */
	public void backImage(Vip vip) {
		// A null or 0 uvid sets back to '1', and any other uvid sets it to '0'.
		if (vip.getUvid() == null || vip.getUvid() == 0)
			db.execSQL("update " + getTbName() + " set back = '1' where vid = '"
					+ vip.getVid() + "'");
		else
			db.execSQL("update " + getTbName() + " set back = '0' where vid = '"
					+ vip.getVid() + "'");
	}

	/**
	 * Maps keys written by the loaders, such as vid, name and xmlpath, into a UserVip; numeric
	 * fields go through isIntNull or isDoubleNull, so missing or unparsable values become 0.
	 */
	public UserVip stringAtoObjecta(WeakHashMap<String, Object> uservip) {
		UserVip uservipObj = new UserVip();

		uservipObj.setVid(isIntNull(SystemUtil.isStrNull(uservip.get("vid"))));
		uservipObj.setVname(SystemUtil.isStrNull(uservip.get("vname")));
		uservipObj
				.setVnumber(SystemUtil.isStrNull(uservip.get("vnumber")));
		uservipObj.setMname(SystemUtil.isStrNull(uservip.get("name")));
		// idcard, integral, balance, starttime, endtime, vipbackimagesrc and usernum are never put
		// by the loaders here, so for their maps these fields get SystemUtil.isStrNull's result
		// for a missing key.
		uservipObj.setIdcard(SystemUtil.isStrNull(uservip.get("idcard")));
		uservipObj.setIntegral(isDoubleNull(SystemUtil.isStrNull(uservip
				.get("integral"))));
		uservipObj.setBalance(isDoubleNull(SystemUtil.isStrNull(uservip
				.get("balance"))));
		uservipObj.setStarttime(SystemUtil.getVipDate(SystemUtil
				.isStrNull(uservip.get("starttime"))));
		uservipObj.setEndtime(SystemUtil.getVipDate(SystemUtil
				.isStrNull(uservip.get("endtime"))));
		uservipObj.setImageSrc(SystemUtil.isStrNull(uservip.get("img")));
		uservipObj.setMerImageSrc(SystemUtil.isStrNull(uservip
				.get("vipbackimagesrc")));
		uservipObj.setVtype(SystemUtil.isStrNull(uservip.get("vtype")));
		uservipObj.setDescription(SystemUtil
				.isStrNull(uservip.get("description")));
		uservipObj.setPhone(SystemUtil.isStrNull(uservip.get("tel")));
		uservipObj.setLocation(SystemUtil
				.isStrNull(uservip.get("location")));
		uservipObj.setUseNum(SystemUtil.isStrNull(uservip.get("usernum")));
		// The record status is always set to the same constant, whatever the map holds.
		uservipObj.setRecStatus("D");

		uservipObj.setAdvtitle(SystemUtil.isStrNull(uservip.get("advtitle")));
		uservipObj.setAdvdesc(SystemUtil.isStrNull(uservip.get("advdesc")));
		uservipObj.setShowmsg(SystemUtil.isStrNull(uservip.get("showmsg")));

		uservipObj.setCid(isIntNull(SystemUtil.isStrNull(uservip.get("cid"))));
		uservipObj.setVway(isIntNull(SystemUtil.isStrNull(uservip.get("vway"))));
		uservipObj.setMcid(isIntNull(SystemUtil.isStrNull(uservip.get("mcid"))));
		uservipObj.setVipxml(SystemUtil.isStrNull(uservip.get("xmlpath")));

		uservipObj.setLatitude(isDoubleNull(SystemUtil.isStrNull(uservip
				.get("latitude"))));
		uservipObj.setLongitude(isDoubleNull(SystemUtil.isStrNull(uservip
				.get("longitude"))));

		uservipObj.setMcdescription(SystemUtil.isStrNull(uservip
				.get("mcdescription")));
		
		return uservipObj;
	}
}
