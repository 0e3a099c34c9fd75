/*
 * Keeps a user's merchant membership cards in one SQLite table whose name is the database name
 * passed to the constructor. Construction creates 27 base columns and then calls updateAlterTable
 * for 13 more, and the fixed cursor indexes in searchLoadAll, loadAll and loadByimageSrc assume
 * that order: cid at 27 through vcardtype at 39. Writers map UserVip fields or plain strings onto
 * rows keyed by uvid, mostly scoped by username. Readers turn rows into WeakHashMap records, and
 * stringAtoObjecta turns such a map back into a UserVip. Every method works through the db field
 * inherited from DBHelper.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.UserVip;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * 存储商家会员
 * 
 */
public class MyVipDBHelper extends DBHelper{

		/**
		 * The table takes the same string as the database name. setTbName must run first because
		 * onCreate and onUpdate both build their SQL from getTbName.
		 */
		public MyVipDBHelper(Context context, String name,SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
			setTbName(name);
			// onCreate is called directly with the inherited db field on every construction.
			// CREATE TABLE IF NOT EXISTS leaves an existing table as it is.
			onCreate(db);
			// Runs after onCreate so that the added columns come after the 27 base columns.
			onUpdate();
		}
		/**
		 * Adds the 13 columns after the base schema, all as VARCHAR. The readers use fixed
		 * indexes, so cid must stay at 27 and username at 28, on to vcardtype at 39. A new column
		 * belongs after vcardtype or the indexes shift.
		 */
		private void onUpdate(){
			updateAlterTable(getTbName(),"cid", "VARCHAR");//客户端类别
			updateAlterTable(getTbName(),"username", "VARCHAR");//登录帐号
			updateAlterTable(getTbName(),"customDetail", "VARCHAR");
			updateAlterTable(getTbName(),"customDetail2", "VARCHAR");
			updateAlterTable(getTbName(),"mcdescription", "VARCHAR");
			updateAlterTable(getTbName(),"vway", "VARCHAR");
			updateAlterTable(getTbName(),"vipxmlpath", "VARCHAR");
			updateAlterTable(getTbName(),"xmlpath", "VARCHAR");
			updateAlterTable(getTbName(),"zipcode", "VARCHAR");
			updateAlterTable(getTbName(),"latitude", "VARCHAR");
			updateAlterTable(getTbName(),"longitude", "VARCHAR");
			updateAlterTable(getTbName(),"share", "VARCHAR");
			updateAlterTable(getTbName(),"vcardtype", "VARCHAR");
		}
		/**
		 * The vuid argument is compared with the cid column, not uvid. Errors are logged, not
		 * thrown.
		 */
		public void deleteData(String vuid,String username){
			try {
				// A blank marker ("", "null", null or "0") widens the delete to every row of the
				// username. "".equals(null) is false, so the null test can follow it without a
				// NullPointerException.
				if ("".equals(vuid) || "null".equals(vuid) || vuid==null || "0".equals(vuid)) {
					db.execSQL("delete  from " + getTbName() + " where username=?", new Object[] { String.valueOf(username) });
				}else{
					db.execSQL("delete  from " + getTbName() + " where cid = ? and username=?", new Object[] { String.valueOf(vuid), String.valueOf(username) });
				}
			} catch (Exception e) {
				SystemUtil.Log(e);
			}
		}
		/**
		 * Inserts a new row built from uservipObj. It returns true once insert has been called
		 * without an exception; the row id insert returns is not read, so a row refused for an
		 * existing uvid still yields true.
		 */
		public boolean save(UserVip uservipObj,String userName) {
			boolean result = false;
			// A null card, a null vway or vway 10 skips the insert, and false is returned.
			if (uservipObj != null && uservipObj.getVway() != null && uservipObj.getVway().intValue() != 10) {
				try {
					ContentValues values = new ContentValues();
					values.put("vname", SystemUtil.isStrNull(uservipObj.getVname()));
					// img and vipimagesrc both get the prefixed URL from getImageSrc, which is ""
					// when the card has no image.
					values.put("img", getImageSrc(uservipObj));
					values.put("vnumber",SystemUtil.isStrNull( uservipObj.getVnumber()));
					values.put("mname",SystemUtil.isStrNull( uservipObj.getMname()));
					values.put("idcard", SystemUtil.isStrNull(uservipObj.getIdcard()));
					values.put("integral", uservipObj.getIntegral());
					values.put("balance", uservipObj.getBalance());
					values.put("starttime", SystemUtil.isDateNull(uservipObj.getStarttime()));
					values.put("endtime", SystemUtil.isDateNull(uservipObj.getEndtime()));
					// A null uvid is stored as "" through getIsInteger, while cid goes through
					// getInteger and is stored as "0" when null.
					values.put("uvid", getIsInteger(uservipObj.getUvid()));
					values.put("vipimagesrc", getImageSrc(uservipObj));
					values.put("vtype", SystemUtil.isStrNull(uservipObj.getVtype()));
					values.put("description",SystemUtil.isStrNull(uservipObj.getDescription()));
					values.put("barcodetype", uservipObj.getBarCodeType());
					values.put("tel",SystemUtil.isStrNull(uservipObj.getRelationmobile()));
					values.put("location", SystemUtil.isStrNull(uservipObj.getLocation()));
					values.put("usenum", uservipObj.getUserCount());
					values.put("back", 0);
					values.put("advtitle", SystemUtil.isStrNull(uservipObj.getAdvtitle()));
					values.put("advdesc", SystemUtil.isStrNull(uservipObj.getAdvdesc()));
					values.put("recStatus", SystemUtil.isStrNull(uservipObj.getRecStatus()));
					values.put("showmsg", SystemUtil.isStrNull(uservipObj.getShowmsg()));
					values.put("msgdesc", SystemUtil.isStrNull(uservipObj.getMsgdesc()));
					values.put("vid", getIsInteger(uservipObj.getVid()));
					values.put("aid", getIsInteger(uservipObj.getAid()));
					values.put("mcid", getIsInteger(uservipObj.getMcid()));
					values.put("showmessage", SystemUtil.isStrNull(uservipObj.getShowmessage()));
					values.put("cid", getInteger(uservipObj.getCid()));
					values.put("username", userName);
					values.put("customDetail", uservipObj.getCustomDetail());
					values.put("customDetail2", uservipObj.getCustomDetail2());
					values.put("mcdescription", uservipObj.getMcdescription());
					values.put("vway", uservipObj.getVway());
					values.put("vipxmlpath", SystemUtil.getImageSrc(uservipObj.getVipxml()));
					values.put("xmlpath", SystemUtil.getImageSrc(uservipObj.getXmlPath()));
					// Here the zipcode column is filled from the bar code, whereas saveVip fills
					// it from getZipcode.
					values.put("zipcode", SystemUtil.isStrNull(uservipObj.getBarCode()));
					values.put("latitude", SystemUtil.isStrNull(uservipObj.getLatitude()));
					values.put("longitude", SystemUtil.isStrNull(uservipObj.getLongitude()));
					values.put("share", SystemUtil.isStrNull(uservipObj.getShare()));
					values.put("vcardtype", SystemUtil.isStrNull(uservipObj.getVcardtype()));
					db.insert(getTbName(), null, values);
					// Reached only if no exception was thrown while building the values or calling
					// insert.
					result = true;
				} catch (Exception e) {
				}
			}
			return result;
		}
		/**
		 * Rewrites every mapped column of the row matching uvid and username. temp stays true
		 * unless an exception occurs. The count update returns is not checked, so no matching row
		 * still gives true. Unlike save, there is no vway filter, and a null uservipObj throws
		 * inside the try, giving false.
		 */
		public boolean updateVip(UserVip uservipObj,String userName){
			boolean temp = true;
			try {
				ContentValues values = new ContentValues();
				values.put("vname", SystemUtil.isStrNull(uservipObj.getVname()));
				values.put("img", getImageSrc(uservipObj));
				values.put("vnumber",SystemUtil.isStrNull( uservipObj.getVnumber()));
				values.put("mname",SystemUtil.isStrNull( uservipObj.getMname()));
				values.put("idcard", SystemUtil.isStrNull(uservipObj.getIdcard()));
				values.put("integral", uservipObj.getIntegral());
				values.put("balance", uservipObj.getBalance());
				values.put("starttime", SystemUtil.isDateNull(uservipObj.getStarttime()));
				values.put("endtime", SystemUtil.isDateNull(uservipObj.getEndtime()));
				values.put("uvid", getIsInteger(uservipObj.getUvid()));
				values.put("vipimagesrc", getImageSrc(uservipObj));
				values.put("vtype", SystemUtil.isStrNull(uservipObj.getVtype()));
				values.put("description",SystemUtil.isStrNull(uservipObj.getDescription()));
				values.put("barcodetype", uservipObj.getBarCodeType());
				values.put("tel",SystemUtil.isStrNull(uservipObj.getRelationmobile()));
				values.put("location", SystemUtil.isStrNull(uservipObj.getLocation()));
				values.put("usenum", uservipObj.getUserCount());
				values.put("back", 0);
				values.put("advtitle", SystemUtil.isStrNull(uservipObj.getAdvtitle()));
				values.put("advdesc", SystemUtil.isStrNull(uservipObj.getAdvdesc()));
				values.put("recStatus", SystemUtil.isStrNull(uservipObj.getRecStatus()));
				values.put("showmsg", SystemUtil.isStrNull(uservipObj.getShowmsg()));
				values.put("msgdesc", SystemUtil.isStrNull(uservipObj.getMsgdesc()));
				// vid is stored as given, without getIsInteger. mcid uses getInteger, so a null
				// mcid becomes "0" here but "" in save.
				values.put("vid", uservipObj.getVid());
				values.put("aid", getIsInteger(uservipObj.getAid()));
				values.put("mcid", getInteger(uservipObj.getMcid()));
				values.put("showmessage", SystemUtil.isStrNull(uservipObj.getShowmessage()));
				values.put("cid", getInteger(uservipObj.getCid()));
				values.put("username", userName);
				values.put("customDetail", uservipObj.getCustomDetail());
				values.put("customDetail2", uservipObj.getCustomDetail2());
				values.put("mcdescription", uservipObj.getMcdescription());
				values.put("vway", uservipObj.getVway());
				values.put("vipxmlpath", SystemUtil.getImageSrc(uservipObj.getVipxml()));
				values.put("xmlpath", SystemUtil.getImageSrc(uservipObj.getXmlPath()));
				// These five columns skip isStrNull, unlike save and saveVip.
				values.put("zipcode", uservipObj.getBarCode());
				values.put("latitude", uservipObj.getLatitude());
				values.put("longitude", uservipObj.getLongitude());
				values.put("share", uservipObj.getShare());
				values.put("vcardtype", uservipObj.getVcardtype());
				// The uvid in the where clause is converted the same way as the stored value, so a
				// null uvid matches rows whose uvid is "".
				db.update(getTbName(), values, "uvid=? and username=?", new String[]{getIsInteger(uservipObj.getUvid()),userName});
			} catch (Exception e) {
				SystemUtil.Log(e);
				temp = false;
			}
			return temp;
		}
		/**
		 * Despite its name, it returns true when no row has this uvid and username, and false when
		 * at least one does. An exception leaves false.
		 */
		public boolean exisVip(String uvid,String userName) {
			boolean result = false;
			Cursor cursor = null;
			try {
				String sql = "select * from " + getTbName() +" where uvid = ? and username = ?";
				// String.valueOf turns a null argument into the text "null", which is then matched
				// literally.
				cursor = db.rawQuery(sql, new String[] { String.valueOf(uvid), String.valueOf(userName) });
				if (cursor.getCount() > 0) {
					result = false;
				} else {
					result = true;
				}
			} catch (Exception e) {
				SystemUtil.Log(e);
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return result;
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Columns 0 to 26 in the trailing comments are the cursor indexes the readers use for
			// these base columns.
			StringBuffer sb = new StringBuffer();
			sb.append("CREATE TABLE IF NOT EXISTS ").append(getTbName());
			sb.append(" (vname VARCHAR,");// 0 会员名
			sb.append("img VARCHAR,");// 1 用户头像
			sb.append("vnumber VARCHAR,");// 2卡号
			sb.append("mname VARCHAR,");// 3
			sb.append("idcard VARCHAR,");// 4 身份证
			sb.append("integral VARCHAR,");// 5 积分
			sb.append("balance VARCHAR,");// 6 余额
			sb.append("starttime VARCHAR,");// 7 开始时间
			sb.append("endtime VARCHAR,");// 8 结束时间
			sb.append("uvid VARCHAR,");// 9 
			sb.append("vipimagesrc VARCHAR,");// 10
			sb.append("vtype VARCHAR,");// 11
			sb.append("description VARCHAR,");// 12
			sb.append("barcodetype VARCHAR,");// 13
			sb.append("tel VARCHAR,");// 14
			sb.append("location VARCHAR,");// 15
			sb.append("usenum VARCHAR,");// 16 使用次数
			sb.append("back VARCHAR ,");// 17
			// 18 广告标题
			sb.append("advtitle VARCHAR ");
			// 19 广告详情
			sb.append(",advdesc VARCHAR ");
			// 20
			sb.append(",recStatus VARCHAR ");
			// 21 
			sb.append(",showmsg VARCHAR ");
			// 22 
			sb.append(",msgdesc VARCHAR ");
			// 23 VIP ID
			sb.append(",vid VARCHAR ");
			// 24 
			sb.append(",aid VARCHAR ");
			// 25 
			sb.append(",mcid VARCHAR ");
			// 26 
			sb.append(",showmessage VARCHAR ");
			// uvid alone is the primary key, so two rows cannot share a uvid even under different
			// usernames.
			sb.append(",PRIMARY KEY (uvid))");
			
			db.execSQL(sb.toString());
		}
		/**
		 * Same vway filter and insert as save, but img and vipimagesrc take the raw image path
		 * without the URL prefix. tel comes from getPhone and zipcode from getZipcode.
		 */
		public boolean saveVip(UserVip uservipObj,String userName) {
			boolean result = false;
			if (uservipObj != null && uservipObj.getVway() != null && uservipObj.getVway().intValue() != 10) {
				try {
					ContentValues values = new ContentValues();
					values.put("vname", SystemUtil.isStrNull(uservipObj.getVname()));
					values.put("img", uservipObj.getImageSrc());
					values.put("vnumber",SystemUtil.isStrNull( uservipObj.getVnumber()));
					values.put("mname",SystemUtil.isStrNull( uservipObj.getMname()));
					values.put("idcard", SystemUtil.isStrNull(uservipObj.getIdcard()));
					values.put("integral", uservipObj.getIntegral());
					values.put("balance", uservipObj.getBalance());
					values.put("starttime", SystemUtil.isDateNull(uservipObj.getStarttime()));
					values.put("endtime", SystemUtil.isDateNull(uservipObj.getEndtime()));
					values.put("uvid", getIsInteger(uservipObj.getUvid()));
					values.put("vipimagesrc", uservipObj.getImageSrc());
					values.put("vtype", SystemUtil.isStrNull(uservipObj.getVtype()));
					values.put("description",SystemUtil.isStrNull(uservipObj.getDescription()));
					values.put("barcodetype", uservipObj.getBarCodeType());
					values.put("tel",SystemUtil.isStrNull(uservipObj.getPhone()));
					values.put("location", SystemUtil.isStrNull(uservipObj.getLocation()));
					values.put("usenum", uservipObj.getUserCount());
					values.put("back", 0);
					values.put("advtitle", SystemUtil.isStrNull(uservipObj.getAdvtitle()));
					values.put("advdesc", SystemUtil.isStrNull(uservipObj.getAdvdesc()));
					values.put("recStatus", SystemUtil.isStrNull(uservipObj.getRecStatus()));
					values.put("showmsg", SystemUtil.isStrNull(uservipObj.getShowmsg()));
					values.put("msgdesc", SystemUtil.isStrNull(uservipObj.getMsgdesc()));
					values.put("vid", getIsInteger(uservipObj.getVid()));
					values.put("aid", getIsInteger(uservipObj.getAid()));
					// mcid goes through getIsInteger here, so a null mcid is stored as "".
					values.put("mcid", getIsInteger(uservipObj.getMcid()));
					values.put("showmessage", SystemUtil.isStrNull(uservipObj.getShowmessage()));
					values.put("cid", getInteger(uservipObj.getCid()));
					values.put("username", userName);
					values.put("customDetail", uservipObj.getCustomDetail());
					values.put("customDetail2", uservipObj.getCustomDetail2());
					values.put("mcdescription", uservipObj.getMcdescription());
					values.put("vway", uservipObj.getVway());
					values.put("vipxmlpath", SystemUtil.getImageSrc(uservipObj.getVipxml()));
					values.put("xmlpath", SystemUtil.getImageSrc(uservipObj.getXmlPath()));
					values.put("zipcode", SystemUtil.isStrNull(uservipObj.getZipcode()));
					values.put("latitude", SystemUtil.isStrNull(uservipObj.getLatitude()));
					values.put("longitude", SystemUtil.isStrNull(uservipObj.getLongitude()));
					values.put("share", SystemUtil.isStrNull(uservipObj.getShare()));
					values.put("vcardtype", SystemUtil.isStrNull(uservipObj.getVcardtype()));
					db.insert(getTbName(), null, values);
					result = true;
				} catch (Exception e) {
				}
			}
			return result;
		}
		/**
		 * Reads the xmlpath column for a uvid. The loop keeps the value from the last matching
		 * row, and "" is returned when none matches. Only SQLException is caught.
		 */
		public String getVipXmlPath(String uvid){
			String result = "";
			Cursor cur = null;
			try {
				String sql = "select xmlpath from " + getTbName() + " where uvid = ?";
				cur = db.rawQuery(sql, new String[] { String.valueOf(uvid) });
				cur.moveToFirst();
				while (cur.isAfterLast() == false) {
					result = SystemUtil.isStrNull(cur.getString(0));
					cur.moveToNext();
				}
			} catch (SQLException e) {
				if (e != null) 
					SystemUtil.Log(e);
			}finally {
				if(cur != null)
					cur.close();
				cur = null;
			}
			return result;
		}
		/**
		 * Reads the vipxmlpath column, selected by vid. As above, the last matching row wins, and
		 * no match gives "".
		 */
		public String getXmlPath(String vid){
			String result = "";
			Cursor cur = null;
			try {
				String sql = "select vipxmlpath from " + getTbName() + " where vid = ?";
				cur = db.rawQuery(sql, new String[] { String.valueOf(vid) });
				cur.moveToFirst();
				while (cur.isAfterLast() == false) {
					result = SystemUtil.isStrNull(cur.getString(0));
					cur.moveToNext();
				}
			} catch (SQLException e) {
				if (e != null) 
					SystemUtil.Log(e);
			}finally {
				if(cur != null)
					cur.close();
				cur = null;
			}
			return result;
		}
		
		/**
		 * Prepends a fixed host prefix to the card's image path. For a path "/a.png" the result is
		 * that prefix followed by "/a.png"; a null or empty path gives "".
		 */
		private String getImageSrc(UserVip userVip) {
			String imageSrc = "";
			if (userVip.getImageSrc() != null && !"".equals(userVip.getImageSrc())) {
				imageSrc = "http://cards.example/image" + userVip.getImageSrc();
			}
			return imageSrc;
		}
		/**
		 * Turns an absent id into empty text: null gives "", and 5 gives "5".
		 */
		private String getIsInteger(Object intObj){
			return intObj == null ? "" : intObj.toString();
		}
		/**
		 * Turns an absent Integer into "0". A card without cid is therefore stored with cid "0",
		 * which the blank-cid checks in deleteData and the loaders treat as no cid.
		 */
		private String getInteger(Integer intObj){
			return intObj == null ? "0" : intObj.toString();
		}
		/**
		 * Appends one map per matching row of this username to tempList, without clearing it
		 * first. cid narrows the rows to that cid unless it is blank ("", "null", null or "0").
		 * tv, when non-empty and not "null", keeps rows whose mname or vname contains it.
		 */
		public void searchLoadAll(ArrayList<WeakHashMap<String, Object>> tempList, String uid,String tv,String cid) {
			Cursor result = null;
			WeakHashMap<String, Object> values = null;
			try {
				if ("".equals(cid) || "null".equals(cid) || cid==null || "0".equals(cid)) {
					if (tv!=null && !"".equals(tv) && !"null".equals(tv)) {
						String sql = "select * from " + getTbName() + " where username=? and (mname like ? or vname like ?)";
						// tv is wrapped in % for LIKE, so any % or _ inside tv also acts as a
						// wildcard.
						result = db.rawQuery(sql, new String[] { String.valueOf(uid), "%" + tv + "%", "%" + tv + "%" });
					} else {
						String sql = "select * from " + getTbName() + " where username=?";
						result = db.rawQuery(sql, new String[] { String.valueOf(uid) });
					}
				}else {
					if (tv!=null && !"".equals(tv) && !"null".equals(tv)) {
						String sql = "select * from " + getTbName() + " where username=? and (mname like ? or vname like ?) and cid=?";
						result = db.rawQuery(sql, new String[] { String.valueOf(uid), "%" + tv + "%", "%" + tv + "%", String.valueOf(cid) });
					} else {
						String sql = "select * from " + getTbName() + " where username=? and cid=?";
						result = db.rawQuery(sql, new String[] { String.valueOf(uid), String.valueOf(cid) });
					}
				}
				// On an empty cursor moveToFirst leaves isAfterLast true, so the loop body never
				// runs.
				result.moveToFirst();
				while (result.isAfterLast() == false) {
					values = new WeakHashMap<String, Object>();
					// Indexes follow the table order: 0 to 26 from onCreate and 27 onward from
					// onUpdate. Index 16 (usenum) and 28 (username) are not copied.
					values.put("vname", result.getString(0));// 会员名
					values.put("img", result.getString(1));// 用户头像
					values.put("vnumber", result.getString(2));// 卡号
					values.put("mname", result.getString(3));// 商户名称
					values.put("idcard", result.getString(4));// 身份证号
					values.put("integral", result.getString(5));// 积分
					values.put("balance", result.getString(6));// 余额
					values.put("starttime", result.getString(7));// 有效期
					values.put("endtime", result.getString(8));// 有效期
					values.put("uvid", result.getString(9));
					values.put("vipimagesrc", result.getString(10));
					values.put("vtype", result.getString(11));
					values.put("description", result.getString(12));
					values.put("islocal", "0");
					values.put("barcodetype", result.getString(13));
					values.put("tel", result.getString(14));
					values.put("location", result.getString(15));
					values.put("back", result.getString(17));
					values.put("advdesc", result.getString(19));
					String trans_recStatus = result.getString(20);
					SystemUtil.Log("advdesc","mname="+result.getString(3)+"  restatus="+trans_recStatus,"e");
					// Translates the status letter in either case: "D" becomes the under-review
					// text, "r" the failed text, and "A" or any other value gives "". A null value
					// makes equals throw; the catch then ends the loop, and rows already added
					// stay in tempList.
					if (trans_recStatus.equals("A") || trans_recStatus.equals("a")) trans_recStatus = "";
					else if (trans_recStatus.equals("D") || trans_recStatus.equals("d")) trans_recStatus = "正在审核";
					else if (trans_recStatus.equals("R") || trans_recStatus.equals("r")) trans_recStatus = "审核失败";
					else trans_recStatus = "";
					values.put("state", trans_recStatus);
					values.put("advtitle", result.getString(18));
					values.put("showmsg", result.getString(21));
					values.put("msgdesc", result.getString(22));
					values.put("vid", result.getString(23));
					values.put("aid", result.getString(24));
					values.put("mcid", result.getString(25));
					values.put("showmessage", result.getString(26));
					// cid, customdetail, customdetail2 and vway are copied here but not by
					// loadAll.
					values.put("cid", result.getString(27));
					values.put("customdetail", result.getString(29));
					values.put("customdetail2", result.getString(30));
					values.put("mcdescription", result.getString(31));
					values.put("vway", result.getString(32));
					values.put("vipxml", result.getString(33));
					values.put("xmlpath", result.getString(34));
					values.put("zipcode", result.getString(35));
					values.put("latitude", result.getString(36));
					values.put("longitude", result.getString(37));
					values.put("share", result.getString(38));
					values.put("vcardtype", result.getString(39));
					tempList.add(values);
					result.moveToNext();
				}
			} catch (Exception e) {
				SystemUtil.Log(e);
			} finally {
				if (result != null)
					result.close();
			}
		}
		/**
		 * Like searchLoadAll, but left joins the table named by tabname on vid and tags each map
		 * with isvip. A card with several matching rows in tabname is appended once per match, and
		 * a card with none still appears. The computed isnew column sits at index 40 and is not
		 * read.
		 */
		public void loadAll(ArrayList<WeakHashMap<String, Object>> tempList, String uid,String cid, String tabname, String key) {
			Cursor result = null;
			WeakHashMap<String, Object> values = null;
			try {
				if ("".equals(cid) || "null".equals(cid) || cid==null || "0".equals(cid)) {
					// key must not be null: "".equals(null) is false, so null takes the filtered
					// branch and searches for the text "null".
					if ("".equals(key)) {
						// msg.uvid+msg.vid is SQL numeric addition. It is NULL when no row of
						// tabname matches, since the left join fills the msg columns with NULL.
						String sql = "select vip.*,  msg.uvid+msg.vid as isnew  from "+getTbName()+" vip left join  "+tabname+" msg on vip.vid=msg.vid where vip.username=?";
						result = db.rawQuery(sql, new String[] { String.valueOf(uid) });
					} else {
						String sql = "select vip.*,  msg.uvid+msg.vid as isnew  from "+getTbName()+" vip left join  "+tabname+" msg on vip.vid=msg.vid where (vip.mname like ? or vip.vname like ?) and vip.username=?";
						result = db.rawQuery(sql, new String[] { "%" + key + "%", "%" + key + "%", String.valueOf(uid) });
					}
				}else {
					if ("".equals(key)) {
						String sql = "select vip.*,  msg.uvid+msg.vid as isnew  from "+getTbName()+" vip left join  "+tabname+" msg on vip.vid=msg.vid where vip.username=? and cid = ?";
						result = db.rawQuery(sql, new String[] { String.valueOf(uid), String.valueOf(cid) });
					} else {
						String sql = "select vip.*,  msg.uvid+msg.vid as isnew  from "+getTbName()+" vip left join  "+tabname+" msg on vip.vid=msg.vid where (vip.mname like ? or vip.vname like ?) and vip.cid = ? and vip.username=?";
						result = db.rawQuery(sql, new String[] { "%" + key + "%", "%" + key + "%", String.valueOf(cid), String.valueOf(uid) });
					}
				}
				result.moveToFirst();
				while (result.isAfterLast() == false) {
					values = new WeakHashMap<String, Object>();
					values.put("vname", result.getString(0));// 会员名
					values.put("img", result.getString(1));// 用户头像
					values.put("vnumber", result.getString(2));// 卡号
					values.put("mname", result.getString(3));// 商户名称
					values.put("idcard", result.getString(4));// 身份证号
					values.put("integral", result.getString(5));// 积分
					values.put("balance", result.getString(6));// 余额
					values.put("starttime", result.getString(7));// 有效期
					values.put("endtime", result.getString(8));// 有效期
					values.put("uvid", result.getString(9));
					values.put("vipimagesrc", result.getString(10));
					values.put("vtype", result.getString(11));
					values.put("description", result.getString(12));
					values.put("islocal", "0");
					values.put("barcodetype", result.getString(13));
					values.put("tel", result.getString(14));
					values.put("location", result.getString(15));
					values.put("back", result.getString(17));
					values.put("advdesc", result.getString(19));
					// state holds the raw recStatus letter here, not the text searchLoadAll
					// derives.
					values.put("state", result.getString(20));
					values.put("advtitle", SystemUtil.isStrNull(result.getString(18)));
					values.put("showmsg", result.getString(21));
					values.put("msgdesc",result.getString(22));
					values.put("vid", result.getString(23));
					values.put("aid", result.getString(24));
					values.put("mcid", result.getString(25));
					values.put("showmessage",result.getString(26));
					values.put("vipxml",result.getString(33));
					values.put("xmlpath", result.getString(34));
					values.put("zipcode", result.getString(35));
					values.put("latitude", result.getString(36));
					values.put("longitude", result.getString(37));
					values.put("share", result.getString(38));
					values.put("vcardtype", result.getString(39));
					values.put("isvip", "isvip");
					// imageurl is img plus "?stats=" plus state. For example, img "p.png" and
					// state "D" give "p.png?stats=D"; a null img becomes the text "null".
					values.put("imageurl",(String) values.get("img") + "?stats=" + (String) values.get("state"));
					tempList.add(values);
					result.moveToNext();
				}
			} catch (Exception e) {
				// Errors here go to printStackTrace rather than SystemUtil.Log.
				e.printStackTrace();
			} finally {
				if (result != null)
					result.close();
			}
		}
		/**
		 * Returns the map for the last row matching both vipimagesrc and uvid. With no match it
		 * returns the empty map created first, never null. The keys phone and usercount are the
		 * ones stringAtoObjecta reads.
		 */
		public WeakHashMap<String, Object> loadByimageSrc(String url, String uvid) {
			Cursor result = null;
			WeakHashMap<String, Object> values = new WeakHashMap<String, Object>();
			try {
				String sql = "select * from " + getTbName() + " where vipimagesrc = ? and uvid = ?";
				result = db.rawQuery(sql, new String[] { String.valueOf(url), String.valueOf(uvid) });
				result.moveToFirst();
				while (result.isAfterLast() == false) {
					// Each row replaces the map, so only the last row survives.
					values = new WeakHashMap<String, Object>();
					values.put("vname", result.getString(0));// 会员名
					values.put("img", result.getString(1));// 图片
					values.put("vnumber", result.getString(2));// 卡号
					values.put("mname", result.getString(3));// 商家名称
					values.put("idcard", result.getString(4));// 身份证
					values.put("integral", result.getString(5));// 积分
					values.put("balance", result.getString(6));// 余额
					values.put("starttime", result.getString(7));// 有效期
					values.put("endtime", result.getString(8));// 有效期
					values.put("uvid", result.getString(9));
					values.put("vipimagesrc", result.getString(10));
					values.put("vtype", result.getString(11));
					values.put("description", result.getString(12));
					values.put("barcodetype", result.getString(13));
					values.put("phone", result.getString(14));
					values.put("location", result.getString(15));
					values.put("usercount", result.getString(16));
					values.put("back", result.getString(17));
					values.put("advdesc", result.getString(19));
					values.put("islocal", "0");
					values.put("state", result.getString(20));
					values.put("showmsg", result.getString(21));
					values.put("msgdesc", result.getString(22));
					values.put("vid", result.getString(23));
					values.put("aid", result.getString(24));
					values.put("mcid", result.getString(25));
					values.put("showmessage",result.getString(26));
					values.put("cid", result.getString(27));
					values.put("mcdescription", result.getString(31));
					values.put("vway", result.getString(32));
					values.put("vipxml", result.getString(33));
					values.put("xmlpath", result.getString(34));
					values.put("zipcode", result.getString(35));
					values.put("latitude", result.getString(36));
					values.put("longitude", result.getString(37));
					values.put("share", result.getString(38));
					values.put("vcardtype", result.getString(39));
					result.moveToNext();
				}
			} catch (Exception e) {
				SystemUtil.Log(e);
			} finally {
				if (result != null)
					result.close();
			}
			return values;
		}
		/**
		 * Same as the two-argument form, but matches on vipimagesrc alone across all usernames and
		 * does not copy usercount.
		 */
		public WeakHashMap<String, Object> loadByimageSrc(String url) {
			Cursor result = null;
			WeakHashMap<String, Object> values = new WeakHashMap<String, Object>();
			try {
				String sql = "select * from " + getTbName() + " where vipimagesrc = ?";
				result = db.rawQuery(sql, new String[] { String.valueOf(url) });
				result.moveToFirst();
				while (result.isAfterLast() == false) {
					values = new WeakHashMap<String, Object>();
					values.put("vname", result.getString(0));// 会员名
					values.put("img", result.getString(1));// 图片
					values.put("vnumber", result.getString(2));// 卡号
					values.put("mname", result.getString(3));// 商家名称
					values.put("idcard", result.getString(4));// 身份证
					values.put("integral", result.getString(5));// 积分
					values.put("balance", result.getString(6));// 余额
					values.put("starttime", result.getString(7));// 有效期
					values.put("endtime", result.getString(8));// 有效期
					values.put("uvid", result.getString(9));
					values.put("vipimagesrc", result.getString(10));
					values.put("vtype", result.getString(11));
					values.put("description", result.getString(12));
					values.put("barcodetype", result.getString(13));
					values.put("phone", result.getString(14));
					values.put("location", result.getString(15));
					values.put("back", result.getString(17));
					values.put("advdesc", result.getString(19));
					values.put("islocal", "0");
					values.put("state", result.getString(20));
					values.put("showmsg", result.getString(21));
					values.put("msgdesc", result.getString(22));
					values.put("vid", result.getString(23));
					values.put("aid", result.getString(24));
					values.put("mcid", result.getString(25));
					values.put("showmessage",result.getString(26));
					values.put("cid", result.getString(27));
					values.put("mcdescription", result.getString(31));
					values.put("vway", result.getString(32));
					values.put("vipxml", result.getString(33));
					values.put("xmlpath", result.getString(34));
					values.put("zipcode", result.getString(35));
					values.put("latitude", result.getString(36));
					values.put("longitude", result.getString(37));
					values.put("share", result.getString(38));
					values.put("vcardtype", result.getString(39));
					result.moveToNext();
				}
			} catch (Exception e) {
				SystemUtil.Log(e);
			} finally {
				if (result != null)
					result.close();
			}
			return values;
		}

		/**
		 * Rebuilds a UserVip from a row map. Text fields pass through isStrNull, and ids through
		 * the private isIntNull, where missing or unparsable text gives 0. Amounts and coordinates
		 * go through isDoubleNull.
		 */
		public UserVip stringAtoObjecta(WeakHashMap<String, Object> values) {
			UserVip tempVip = new UserVip();
			tempVip.setVid(isIntNull(SystemUtil.isStrNull(values.get("vid"))));
			tempVip.setVname(SystemUtil.isStrNull(values.get("vname")));
			tempVip.setVnumber(SystemUtil.isStrNull(values.get("vnumber")));
			// This value from the key name is overwritten by the later assignment from mname, so
			// mname wins.
			tempVip.setMname(SystemUtil.isStrNull(values.get("name")));
			tempVip.setIdcard(SystemUtil.isStrNull(values.get("idcard")));
			tempVip.setIntegral(isDoubleNull(SystemUtil.isStrNull(values.get("integral"))));
			tempVip.setBalance(isDoubleNull(SystemUtil.isStrNull(values.get("balance"))));
			tempVip.setStarttime(SystemUtil.getVipDate(SystemUtil.isStrNull(values.get("starttime"))));
			tempVip.setEndtime(SystemUtil.getVipDate(SystemUtil.isStrNull(values.get("endtime"))));
			tempVip.setImageSrc(SystemUtil.isStrNull(values.get("img")));
			tempVip.setMerImageSrc(SystemUtil.isStrNull(values.get("vipbackimagesrc")));
			tempVip.setVtype(SystemUtil.isStrNull(values.get("vtype")));
			tempVip.setDescription(SystemUtil.isStrNull(values.get("description")));
			// searchLoadAll and loadAll store the phone number under tel, so a map from them
			// yields no phone here.
			tempVip.setPhone(SystemUtil.isStrNull(values.get("phone")));
			tempVip.setLocation(SystemUtil.isStrNull(values.get("location")));
			tempVip.setUseNum(SystemUtil.isStrNull(values.get("usernum")));
			// userCount and share use SystemUtil.isIntNull rather than the private isIntNull.
			tempVip.setUserCount(SystemUtil.isIntNull((SystemUtil.isStrNull(values.get("usercount")))));
			tempVip.setRecStatus(SystemUtil.isStrNull(values.get("state")));// 状态
			tempVip.setAdvtitle(SystemUtil.isStrNull(values.get("advtitle")));// 广告
			tempVip.setMsgdesc(SystemUtil.isStrNull(values.get("msgdesc")));
			tempVip.setAdvdesc(SystemUtil.isStrNull(values.get("advdesc")));
			tempVip.setShowmsg(SystemUtil.isStrNull(values.get("showmsg")));
			tempVip.setShowmessage(SystemUtil.isStrNull(values.get("showmessage")));
			tempVip.setCid(isIntNull(SystemUtil.isStrNull(values.get("cid"))));
			tempVip.setVway(isIntNull(SystemUtil.isStrNull(values.get("vway"))));
			tempVip.setMcid(isIntNull(SystemUtil.isStrNull(values.get("mcid"))));
			tempVip.setMcdescription(SystemUtil.isStrNull(SystemUtil.isStrNull(values.get("mcdescription"))));
			tempVip.setMname(SystemUtil.isStrNull(values.get("mname")));
			tempVip.setVipxml(SystemUtil.isStrNull(values.get("vipxml")));
			tempVip.setXmlPath(SystemUtil.isStrNull(values.get("xmlpath")));
			tempVip.setZipcode(SystemUtil.isStrNull(values.get("zipcode")));
			tempVip.setLatitude(isDoubleNull(SystemUtil.isStrNull(values.get("latitude"))));
			tempVip.setLongitude(isDoubleNull(SystemUtil.isStrNull(values.get("longitude"))));
			tempVip.setShare(SystemUtil.isIntNull(SystemUtil.isStrNull(values.get("share"))));
			tempVip.setVcardtype(SystemUtil.isStrNull(values.get("vcardtype")));
			return tempVip;
		}
		/**
		 * count(1) always returns one row, so the loop runs once. Rows of every username are
		 * counted, and 0 is returned on error.
		 */
		public Integer countUvid(String uvid) {
			Cursor result = null;
			Integer temp = 0;
			try {
				String sql = "select count(1) from " + getTbName() + " where uvid = ?";
				result = db.rawQuery(sql, new String[] { String.valueOf(uvid) });
				result.moveToFirst();
				while (result.isAfterLast() == false) {
					temp = Integer.parseInt(result.getString(0));
					result.moveToNext();
				}
			} catch (Exception e) {
				SystemUtil.Log(e);
			} finally {
				if (result != null)
					result.close();
			}
			return temp;
		}
		/**
		 * Null or unparsable text gives 0.0. For example, "12.5" gives 12.5 and "abc" gives 0.0.
		 */
		private double isDoubleNull(String str) {
			double i = 0;
			if (str != null)
				try {
					i = Double.parseDouble(str);
				} catch (NumberFormatException e) {
				}
			return i;
		}
		/**
		 * Null, empty or unparsable text gives 0. "7" gives 7, while "7.0" gives 0 because
		 * parseInt rejects a decimal point.
		 */
		private int isIntNull(String str) {
			int i = 0;
			if (str != null)
				try {
					i = Integer.parseInt(str);
				} catch (NumberFormatException e) {
				}
			return i;
		}
		/**
		 * Same inverted sense as exisVip but keyed by vid: true when no row has this vid and
		 * username, false when one does or on error.
		 */
		public boolean isExistVip(String vipid,String userName){
			boolean result = false;
			Cursor cursor = null;
			try {
				String sql = "select * from " + getTbName() +" where vid = ? and username = ?";
				cursor = db.rawQuery(sql, new String[] { String.valueOf(vipid), String.valueOf(userName) });
				if (cursor.getCount() > 0) {
					result = false;
				} else {
					result = true;
				}
			} catch (Exception e) {
				SystemUtil.Log(e);
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return result;
		}
		/**
		 * Returns the isApply value of the last row matching vid and username. It returns "" when
		 * nothing matches or the query throws; a null column value comes back as null.
		 */
		public String isApply(String vipid,String userName){
			String result = "";
			Cursor cursor = null;
			try {
				String sql = "select isApply from " + getTbName() +" where vid = ? and username = ?";
				cursor = db.rawQuery(sql, new String[] { String.valueOf(vipid), String.valueOf(userName) });
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					result = cursor.getString(0);
					cursor.moveToNext();
				}
			} catch (Exception e) {
				SystemUtil.Log(e);
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return result;
		}
		/**
		 * Counts rows across all usernames. null, "" or "null" counts the whole table. "0" is not
		 * treated as blank here, so it counts the rows stored with cid "0", which getInteger
		 * writes for a card without cid.
		 */
		public Integer countUserVip(String cid) {
			Cursor result = null;
			Integer temp = 0;
			try {
				if (cid==null || "".equals(cid) || "null".equals(cid)) {
					String sql = "select count(1) from " + getTbName();
					result = db.rawQuery(sql, null);
				}else {
					String sql = "select count(1) from " + getTbName() + " where cid = ?";
					result = db.rawQuery(sql, new String[] { String.valueOf(cid) });
				}
				result.moveToFirst();
				while (result.isAfterLast() == false) {
					temp = Integer.parseInt(result.getString(0));
					result.moveToNext();
				}
			} catch (Exception e) {
				SystemUtil.Log(e);
			} finally {
				if (result != null)
					result.close();
			}
			return temp;
		}
		

		/**
		 * Left empty: columns are added by onUpdate on each construction rather than through the
		 * version number.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
		/**
		 * Deletes by uvid alone, whatever the username.
		 */
		public void cancel(String uvid) {
			try {
				db.execSQL("delete  from " + getTbName() + " where uvid = ?", new Object[] { String.valueOf(uvid) });
			} catch (Exception e) {
				SystemUtil.Log(e);
			}
		}
		
		/**
		 * Has no try/catch, so a database error reaches the caller.
		 */
		public void setCustomDetail(String uvid,String detail,String detail2){
			ContentValues cv = new ContentValues();
			cv.put("customDetail", detail);
			cv.put("customDetail2", detail2);
			db.update(getTbName(), cv, "uvid=?", new String[] { uvid });
		}
		/**
		 * Sets the ad title and text on every row with this vid, across usernames.
		 */
		public void setpushVipAd(String vid, String title,String desc) {
			try {
				ContentValues cv = new ContentValues();
				cv.put("advtitle", title);
				cv.put("advdesc", desc);
				db.update(getTbName(), cv, "vid=?", new String[] { vid });
			} catch (Exception e) {
				SystemUtil.Log(e);
			}
			
		}
		/**
		 * delid is matched against uvid. recStatus is written as given, while the other three
		 * values pass through isStrNull.
		 */
		public void setRecStatus(String delid, String vnumber, String zipcode, String msgdesc, String recStatus) {
			try {
				ContentValues cv = new ContentValues();
				cv.put("recStatus", recStatus);
				cv.put("vnumber", SystemUtil.isStrNull(vnumber));
				cv.put("zipcode", SystemUtil.isStrNull(zipcode));
				cv.put("msgdesc", SystemUtil.isStrNull(msgdesc));
				db.update(getTbName(), cv, "uvid=?", new String[] { delid });
			} catch (Exception e) {
				SystemUtil.Log(e);
			}
		}
		/**
		 * true means execSQL returned without an exception; it does not tell whether any row
		 * matched.
		 */
		public boolean updateStatus(String uvid, String status) {
			boolean result = false;
			try {
				String sql = "update " + getTbName() + " set recStatus = ? where uvid = ?";
				db.execSQL(sql, new Object[] { String.valueOf(status), String.valueOf(uvid) });
				result = true;
			} catch (Exception e) {
				SystemUtil.Log(e);
			}
			return result;
		}
		/**
		 * Writes only those of integral, balance and userCount that are present, and userCount
		 * goes to the usenum column. A map holding uvid and none of these leaves cv empty;
		 * SQLiteDatabase.update rejects empty values with an exception, which is logged here.
		 */
		public void upDataVip(WeakHashMap<String, String> vipidvalues) {
			try {
				// Without a uvid entry nothing is written, and only a log message is produced.
				if (vipidvalues.containsKey("uvid")) {
					ContentValues cv = new ContentValues();
					if (vipidvalues.containsKey("integral")) {
						cv.put("integral", vipidvalues.get("integral"));
					}
					if (vipidvalues.containsKey("balance")) {
						cv.put("balance", vipidvalues.get("balance"));
					}
					if (vipidvalues.containsKey("userCount")) {
						cv.put("usenum", vipidvalues.get("userCount"));
					}
					db.update(getTbName(), cv, "uvid=?",
							new String[] { vipidvalues.get("uvid") });
				} else {
					SystemUtil.Log("ismsg","get the VipConsume message is nothings","v");
				}

			} catch (Exception e) {
				SystemUtil.Log(e);
			}
		}
		/**
		 * Flips back using the value in the map, not the one in the database: "0" becomes '1', and
		 * anything else, including null or "1", becomes '0'. The map itself is not updated, and
		 * there is no try/catch.
		 */
		public void backImage(WeakHashMap<String, Object> values) {
			if (values.get("back")!=null && values.get("back").equals("0")) {
				db.execSQL("update " + getTbName() + " set back = '1' where uvid = ?", new Object[] { String.valueOf(SystemUtil.isStrNull(values.get("uvid"))) });
			}else {
				db.execSQL("update " + getTbName() + " set back = '0' where uvid = ?", new Object[] { String.valueOf(SystemUtil.isStrNull(values.get("uvid"))) });
			}
		}
		/**
		 * Resets back to '0' on every row in the table, for all usernames.
		 */
		public void stop() {
			db.execSQL("update " + getTbName() + " set back = '0' ");
		}
		/**
		 * exisVip returns true when the card is absent, so true inserts and false updates. The key
		 * is the uvid, the column exisVip matches. Integer.toString unboxes the uvid, so a null
		 * uvid throws before any query.
		 */
		public void updateOrinsert(UserVip uservipObj,String userName) {			
			boolean isExisVip = exisVip(Integer.toString(uservipObj.getUvid()),userName);
			if (isExisVip) {
				// save skips a card with a null vway or vway 10, so such a card that is absent
				// from the table is neither inserted nor updated.
				save(uservipObj,userName);
			}else {
				// updateVip has no vway filter, so an existing card is rewritten whatever its
				// vway.
				updateVip(uservipObj,userName);
			}
		}
	}
