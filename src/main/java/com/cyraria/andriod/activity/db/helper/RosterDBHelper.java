/*
 * Caches friend profiles in a SQLite table of fifteen text columns, looked up by username. save
 * inserts a User only when getRoster finds no row with that username. getRoster rebuilds a User
 * from a row by column position, and getRosterImage and setRosterImgage read and update only the
 * image column. getRoster and getRosterImage call closeDB when they finish. The constructor sets
 * the table name before onCreate because every statement is built from getTbName().
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.User;

/**
 * @I目标：用户好友数据库操作类
 */
public class RosterDBHelper extends DBHelper {

	/*
	 * uid userName personMail mail sex 
	 * birthday city address home astro introduction 
	 * levelPoint medal manor image
	 * 
	 * 
	 */

	public RosterDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		this.setTbName(name);//设置表名
		onCreate(db);//切记切记：如果是第一次运行时，需要执行一次CREATE创建表，继承父类后“db”自身不创建表，需要特殊处理！
	}

	
	
	/**
	 * @I目标：用户好友数据SAVE
	 * @param user用户个人资料
	 */
	public boolean save(User user) {
		// A null user returns false without touching the table.
		if (user != null) {
			// The username is passed to getRoster, which matches on the username column, so the
			// duplicate check compares usernames.
			User roster = getRoster(SystemUtil.isStrNull(user.getUsername()));
			// getRoster also returns null when its read throws before a row is built, so a failed
			// lookup lets the insert go ahead.
			if (roster == null) {
				try {
					ContentValues contentValues = new ContentValues();
					contentValues.put("uid", user.getUid());
					contentValues.put("username", SystemUtil.isStrNull(user.getUsername()));
					contentValues.put("personMail", SystemUtil.isStrNull(user.getPersonMail()));
					contentValues.put("mail", SystemUtil.isStrNull(user.getMail()));
					contentValues.put("sex", user.getSex());
					// Birthday is stored as text and turned back into a date by SystemUtil.getDate
					// in getRoster.
					contentValues.put("birthday", SystemUtil.isDateNull(user.getBirthday()));
					contentValues.put("city", SystemUtil.isStrNull(user.getCity()));
					contentValues.put("address", SystemUtil.isStrNull(user.getAddress()));
					contentValues.put("home", SystemUtil.isStrNull(user.getHome()));
					contentValues.put("astro", SystemUtil.isStrNull(user.getAstro()));
					contentValues.put("introduction", SystemUtil.isStrNull(user.getIntroduction()));
					contentValues.put("levelPoint", user.getLevelPoint());
					contentValues.put("medal", user.getMedal());
					contentValues.put("manor", user.getManor());
					contentValues.put("image", SystemUtil.isStrNull(user.getImageString()));
					
					db.insert(this.getTbName(), null, contentValues);
					return true;
				} catch (Exception ex) {

				}
			}
		}
		// Reached for a null user, an existing username, or an insert that threw.
		return false;
	}
	
	/**
	 * @I目标：用户个人资料SELECT单个
	 * @param username用户名
	 * @return User用户好友
	 */
	public User getRoster(String username) {
		User u = null;
		String q = "select * from " + this.getTbName() + " where username =?";
		Cursor result = null;
		try {
			result = db.rawQuery(q, new String[] { String.valueOf(username) });
			result.moveToFirst();
			// When several rows share a username, each pass builds a new User, and the last one is
			// returned.
			while (!result.isAfterLast()) {
				u = new User();
				// Numeric columns are parsed with Integer.parseInt. A null or non-numeric value
				// throws after u was created, so the partly filled User is returned and the error
				// is logged.
				u.setUid(Integer.parseInt(result.getString(0)));//0 
				u.setUsername(result.getString(1));//1
				u.setPersonMail(result.getString(2));//2
				u.setMail(result.getString(3));	//	3			
				u.setSex(Integer.parseInt(result.getString(4)));	//	4			
				u.setBirthday(SystemUtil.getDate(result.getString(5)));
				u.setCity(result.getString(6));
				u.setAddress(result.getString(7));//7
				u.setHome(result.getString(8));// 8
				u.setAstro(result.getString(9));//9
				u.setIntroduction(result.getString(10));//10
				u.setLevelPoint(Integer.parseInt(result.getString(11)));//11
				u.setMedal(Integer.parseInt(result.getString(12)));//12
				u.setManor(Integer.parseInt(result.getString(13)));// 13
				u.setImageString(result.getString(14));//14
				result.moveToNext();
			}
		} catch (Exception ex) {
			SystemUtil.Log("RosterDBHelper.getRoster", ex.getMessage(), "e");
		} finally {
			if (result != null)
				result.close();
			this.closeDB();
		}
		return u;
	}
	
	/**
	 * @I目标：用户好友头像url单个SELECT
	 * @param username用户名
	 * @return String图片url
	 */
	public String getRosterImage(String username) {
		String returnString = null;
		String q = "select image from " + this.getTbName() + " where username = ?";
		Cursor result = null;
		try {
			result = db.rawQuery(q, new String[] { String.valueOf(username) });
			result.moveToFirst();
			// Like getRoster, several matching rows leave the last row's image; no match returns
			// null.
			while (!result.isAfterLast()) {
				returnString = result.getString(0);
				result.moveToNext();
			}
			result.close();
		} catch (Exception ex) {
			SystemUtil.Log("RosterDBHelper.getRosterImage", ex.getMessage(), "e");
		} finally {
			if (result != null)
				result.close();
			this.closeDB();
		}
		return returnString;
	}

	/**
	 * @I目标：用户头像url SAVE
	 * @param username好友用户名
	 * @param image用户头像
	 */
	public void setRosterImgage(String username, String image){
		// Changes every row with this username. With no matching row nothing is stored, since this
		// is an update, not an insert.
		db.execSQL("update "+this.getTbName()+" set image = ? where username = ?", new Object[] { String.valueOf(image), String.valueOf(username) });
	}
	
	/**
	 * 创建表
	 */
	public void onCreate(SQLiteDatabase db) {
		// Numeric fields such as uid, sex and levelPoint are declared VARCHAR and parsed back to
		// int in getRoster.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + this.getTbName()
				+ " (uid VARCHAR,username VARCHAR,personMail VARCHAR,"
				+ " mail VARCHAR, sex VARCHAR, birthday VARCHAR, city VARCHAR, " 
				+ "address VARCHAR, home VARCHAR, astro VARCHAR,"
				+ " introduction VARCHAR, levelPoint VARCHAR," 
				+ " medal VARCHAR, manor VARCHAR, image VARCHAR )");
	}

	
	/**
	 * 版本升级时不做处理
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
