/*
 * Keeps the signed-in user's profile, passwords, update flag and social-login fields as a single
 * row in a table named after the database name. The constructor creates the table on the inherited
 * db and then asks updateAlterPrimaryTable to make uid the key. saveCurrentUser empties the table
 * before each insert, and the setters run UPDATE statements with no WHERE clause, so they change
 * whatever row is there. Each reader closes its cursor and calls closeDB. LoginSave,
 * updateCurrentUser and copyCurrentUser build on saveCurrentUser, and cleanCache also clears the
 * on-disk cache folder.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.cyraria.andriod.model.DwWeibo;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.User;

import java.io.File;

public class CurrentUserDBHelper extends DBHelper
{

    public CurrentUserDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
        setTbName(name);
        // Creates the table on the inherited db before onUpdate works on its uid column.
        onCreate(db);
        // 给uid添加约束
        onUpdate();

    }
    
    /**
     * Compares the stored uid with the new user's uid as ints. When they differ, the row is
     * replaced with an empty password and hasupdate "0", and cleanCache runs; when they match,
     * nothing is written. The stored row comes from getCurrentUser, which gives an empty User
     * rather than null for an empty table. The result is false in every case.
     */
    public boolean LoginSave(User user)
    {
    	User oldUser = getCurrentUser();
    	if (oldUser!=null)
		{
			if (oldUser.getUid().intValue() != user.getUid().intValue())//uid不相等时，更新用户信息
			{
				saveCurrentUser(user, "", "0");
				cleanCache();
			}
		}else {
			//空数据，直接插入
			saveCurrentUser(user, "", "0");
		}
    	return false;
    }


    /**
     * Replaces the table's contents with one row built from user; a null user leaves the table
     * untouched and returns false. version is reset to "0", and unlockpwd and the three weibo
     * columns to empty strings, so callers who want to keep them must write them again afterwards.
     * pwd and islogin go into pwd and hasupdate. Any exception is logged and gives false.
     */
    public boolean saveCurrentUser(User user, String pwd, String islogin)
    {
        boolean bol = false;
        try
        {
            if (user != null)
            {
                // Emptying the table first keeps it to one row and avoids a clash on the uid
                // primary key.
                db.execSQL("delete from " + getTbName());
                ContentValues cv = new ContentValues();
                cv.put("uid", user.getUid());
                cv.put("username", SystemUtil.isStrNull(user.getUsername()));
                cv.put("personMail", SystemUtil.isStrNull(user.getPersonMail()));
                cv.put("name", SystemUtil.isStrNull(user.getName()));
                cv.put("personMobile", SystemUtil.isStrNull(user.getPersonMobile()));
                cv.put("mail", SystemUtil.isStrNull(user.getMail()));
                cv.put("mobile", SystemUtil.isStrNull(user.getMobile()));
                cv.put("sex", user.getSex());
                cv.put("birthday", SystemUtil.isDateNull(user.getBirthday()));
                cv.put("city", SystemUtil.isStrNull(user.getCity()));
                cv.put("address", SystemUtil.isStrNull(user.getAddress()));
                cv.put("home", SystemUtil.isStrNull(user.getHome()));
                cv.put("astro", SystemUtil.isStrNull(user.getAstro()));
                cv.put("introduction", SystemUtil.isStrNull(user.getIntroduction()));
                cv.put("levelPoint", user.getLevelPoint());
                cv.put("medal", user.getMedal());
                cv.put("manor", user.getManor());
                cv.put("image", SystemUtil.isStrNull(user.getImageString()));
                cv.put("pwd", SystemUtil.isStrNull(pwd));
                cv.put("version", "0");
                cv.put("unlockpwd", "");
                cv.put("weibokey", "");
                cv.put("weibopwd", "");
                cv.put("weibotype", "");
                cv.put("hasupdate", islogin);
                db.insert(getTbName(), null, cv);
                bol = true;
            }
        }
        catch (Exception e)
        {
            SystemUtil.Log(e);
        }
        return bol;
    }


    /**
     * Builds a User from columns 0 through 17 by position, matching the column order onCreate
     * declares. With no row, the fresh User made on the first line is returned, so the result is
     * never null; with several rows, the last one wins. A parse failure partway through is logged,
     * and the partly filled User is returned.
     */
    public User getCurrentUser()
    {
        User u = new User();
        Cursor cursor = null;
        try
        {
            cursor = db.rawQuery("select * from " + getTbName(), null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                u = new User();
                // uid, sex, medal and manor are stored as VARCHAR text, so they are parsed back to
                // ints here.
                u.setUid(Integer.parseInt(cursor.getString(0)));
                u.setUsername(cursor.getString(1));
                u.setPersonMail(cursor.getString(2));
                u.setName(cursor.getString(3));
                u.setPersonMobile(cursor.getString(4));
                u.setMail(cursor.getString(5));
                u.setMobile(cursor.getString(6));
                u.setSex(Integer.parseInt(cursor.getString(7)));
                u.setBirthday(SystemUtil.getDate(cursor.getString(8)));
                u.setCity(cursor.getString(9));
                u.setAddress(cursor.getString(10));
                u.setHome(cursor.getString(11));
                u.setAstro(cursor.getString(12));
                u.setIntroduction(cursor.getString(13));
                u.setLevelPoint(SystemUtil.isIntDouble(cursor.getString(14)));
                u.setMedal(Integer.parseInt(cursor.getString(15)));
                u.setManor(Integer.parseInt(cursor.getString(16)));
                u.setImageString(cursor.getString(17));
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
        return u;
    }


    public int getCurrentUid()
    {
        // Stays 0 when the table is empty or when the first row's uid text fails to parse, since
        // the exception is caught below.
        int uid = 0;
        Cursor cursor = null;
        try
        {
            cursor = db.rawQuery("select uid from " + getTbName(), null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                uid = Integer.parseInt(cursor.getString(0));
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
        return uid;
    }


    public int getCurrentVersion()
    {
        Cursor cursor = null;
        int version = 0;
        try
        {
            cursor = db.rawQuery("select version from " + getTbName(), null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                // Null and empty values are skipped, which leaves version at its previous value,
                // e.g. 0 for a first row with an empty version.
                if (cursor.getString(0) != null && !"".equals(cursor.getString(0)))
                {
                    try
                    {
                        version = Integer.parseInt(cursor.getString(0));
                    }
                    catch (NumberFormatException e)
                    {
                        // A value that isn't an integer stops the scan and returns what was parsed
                        // so far; the finally block still closes the cursor and calls closeDB.
                        return version;
                    }
                }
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
        return version;
    }


    /**
     * Calls the inherited delete() and then, only when external storage is mounted, empties the
     * .dwcache folder under the storage root through delFolder. Returns true whatever happened.
     */
    public boolean cleanCache()
    {
        delete();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            File file = new File(Environment.getExternalStorageDirectory() + "/.dwcache");
            if (file.exists())
            {
                delFolder(file.getAbsolutePath());// 删除缓存文件夹
            }

        }
        return true;
    }


    public String getCurrentNickName()
    {
        String nickname = null;
        Cursor cursor = null;
        try
        {
            // Reads the name column, not username; the result is null when there is no row.
            cursor = db.rawQuery("select name from " + getTbName(), null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                nickname = cursor.getString(0);
                cursor.moveToNext();
            }
        }
        catch (Exception e)
        {
            SystemUtil.Log("CurrentUserDBHelper.getCurrentUserName", e.getMessage(), "e");
        }
        finally
        {
            if (cursor != null)
                cursor.close();
            closeDB();
        }
        return nickname;
    }


    // 删除cache文件夹
    public static void delFolder(String folderPath)
    {
        // Empties the folder with delAllFile and then removes the folder itself, unless its path
        // is exactly "/sdcard/.dwcache", which keeps the cache root in place. The check is a plain
        // string comparison. Errors are logged and not thrown.
        try
        {
            delAllFile(folderPath); // 删除完里面所有内容
            String filePath = folderPath;
            if (!filePath.equals("/sdcard/.dwcache"))
            {
                filePath = SystemUtil.isStrNull(filePath);
                java.io.File myFilePath = new java.io.File(filePath);
                myFilePath.delete(); // 删除空文件夹
            }
        }
        catch (Exception e)
        {
            SystemUtil.Log(e);
        }
    }


    // 删除指定文件夹下所有文件
    // param path 文件夹完整绝对路径
    public static boolean delAllFile(String path)
    {
        // flag becomes true only when at least one subdirectory is found and recursed into.
        // Deleting plain files alone leaves it false, and a missing path or a plain file returns
        // false at once.
        boolean flag = false;
        File file = new File(path);
        if (!file.exists())
        {
            return flag;
        }
        if (!file.isDirectory())
        {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++)
        {
            // Adds a separator only when path lacks a trailing one, e.g. "/a/" + "b" and "/a" +
            // "b" both give "/a/b".
            if (path.endsWith(File.separator))
            {
                temp = new File(path + tempList[i]);
            }
            else
            {
                temp = new File(path + File.separator + tempList[i]);
            }
            // 保留vip目录
            if (!temp.getPath().equals("/sdcard/.dwcache/vip"))
            {
                // An entry whose path is exactly "/sdcard/.dwcache/vip" skips this block, so
                // neither it nor anything inside it is deleted.
                if (temp.isFile())
                {
                    temp.delete();
                }
                if (temp.isDirectory())
                {
                    // delFolder starts by calling delAllFile again on the same folder, so its
                    // contents are walked twice before the empty folder is removed.
                    delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
                    delFolder(path + "/" + tempList[i]);// 再删除空文件夹
                    flag = true;
                }
            }
        }

        return flag;
    }


    public String getCurrentUserPwd()
    {
        String pwd = null;
        Cursor cursor = null;
        try
        {
            // Returns the stored password text, or null when there is no row; updateCurrentUser
            // uses this to carry the password over.
            cursor = db.rawQuery("select pwd from " + getTbName(), null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                pwd = cursor.getString(0);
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
        return pwd;
    }


    public String getCurrentUserUnlockPwd()
    {
        String pwd = null;
        Cursor cursor = null;
        try
        {
            // Returns the unlock password, or null when there is no row. After a save or
            // setUnlockPwdNull it is an empty string, not null.
            cursor = db.rawQuery("select unlockpwd from " + getTbName(), null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                pwd = cursor.getString(0);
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
        return pwd;
    }


    /**
     * True only when the first row's hasupdate is exactly "1". An empty table gives false, and a
     * null value throws inside equals, which is logged and also gives false.
     */
    public boolean hasUpdate()
    {
        boolean bol = false;
        Cursor cursor = null;
        String i = "0";
        try
        {
            cursor = db.rawQuery("select hasupdate from " + getTbName(), null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
            {
                i = cursor.getString(0);
                if (i.equals("1"))
                {
                    bol = true;
                }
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
        return bol;
    }


    /**
     * Returns the raw hasupdate text of the first row, or "0" when the table is empty;
     * updateCurrentUser uses it to carry the flag over.
     */
    public String getHasUpdate()
    {
        Cursor cursor = null;
        String i = "0";
        try
        {
            cursor = db.rawQuery("select hasupdate from " + getTbName(), null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
                i = cursor.getString(0);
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
        return i;
    }


    /**
     * Reads only the first row and gives null when the table is empty. updateCurrentUser copies
     * this into the new User so that a save keeps the image.
     */
    public String getCurrentUserImage()
    {
        String Image = null;
        Cursor cursor = null;
        try
        {
            cursor = db.rawQuery("select image from " + getTbName(), null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
                Image = cursor.getString(0);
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
        return Image;
    }


    public String getCurrentUserName()
    {
        String username = null;
        Cursor cursor = null;
        try
        {
            cursor = db.rawQuery("select username from " + getTbName(), null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                username = cursor.getString(0);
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
        return username;
    }


    /**
     * Parses the first row's levelPoint as a double and returns at once; the finally block still
     * closes the cursor and calls closeDB. An empty table gives 0, and unparsable text is logged
     * and also gives 0.
     */
    public double getlevelPoint()
    {
        double levelPoint = 0;
        Cursor cursor = null;
        try
        {
            cursor = db.rawQuery("select levelPoint from " + getTbName(), null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
            	String levelText = cursor.getString(0);
            	return Double.parseDouble(levelText);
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
        return levelPoint;
    }


    /**
     * Returns null rather than an empty object when there is no row.
     */
    public DwWeibo getWeiboInfo()
    {
        DwWeibo w = null;
        Cursor cursor = null;
        try
        {
            cursor = db.rawQuery("select weibokey,weibopwd,weibotype from " + getTbName(), null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                w = new DwWeibo();
                w.setKey(cursor.getString(0));
                w.setPwd(cursor.getString(1));
                w.setType(cursor.getString(2));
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
        return w;
    }


    public void setCurrentUserPwd(String pwd)
    {
        // Like the other setters, this UPDATE has no WHERE clause and so writes every row, which
        // is the single row saveCurrentUser leaves.
        db.execSQL("update " + getTbName() + " set pwd = ?", new Object[] { pwd });
    }
    
    /**
     * Adds levelPoint to the stored value only when that value is nonzero, e.g. stored 12.5 plus
     * 3.0 writes "15.5". When the stored value reads as 0, including an empty table or unparsable
     * text, nothing is written. getlevelPoint is called twice, and each call queries the table and
     * calls closeDB.
     */
    public void setlevelPoint(Double levelPoint)
    {
    	try {
    		if (getlevelPoint()!=0) {
    			levelPoint = getlevelPoint() + levelPoint;
    			db.execSQL("update " + getTbName() + " set levelPoint = '" + levelPoint + "'");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }


    public void setUnlockPwdNull()
    {
        // Writes an empty string, the same value saveCurrentUser gives unlockpwd.
        db.execSQL("update " + getTbName() + " set unlockpwd = ''");
    }


    public void setCurrentUserName(String username)
    {
        db.execSQL("update " + getTbName() + " set username = ?", new Object[] { username });
    }


    public void setCurrentUserNikeName(String name)
    {
        db.execSQL("update " + getTbName() + " set name = ?", new Object[] { name });
    }


    public void setCurrentUserImgage(String image)
    {
        db.execSQL("update " + getTbName() + " set image = ?", new Object[] { image });
    }


    public void setVersion(String version)
    {
        db.execSQL("update " + getTbName() + " set version = ?", new Object[] { version });
    }


    public void setUnlock(String pwd)
    {
        db.execSQL("update " + getTbName() + " set unlockpwd = ?", new Object[] { pwd });
    }


    /**
     * Sets the flag that hasUpdate reads as true; cleanUpdate puts it back to "0" and logs any
     * exception instead of throwing it.
     */
    public void haveUpdate()
    {
        db.execSQL("update " + getTbName() + " set hasupdate = '1'");
    }


    public void cleanUpdate()
    {
        try
        {
            db.execSQL("update " + getTbName() + " set hasupdate = '0'");
        }
        catch (Exception e)
        {
            SystemUtil.Log(e);
        }
    }


    /**
     * dwWeibo must not be null. Its key, pwd and type go into weibokey, weibopwd and weibotype,
     * which getWeiboInfo reads back.
     */
    public void setWeibo(DwWeibo dwWeibo)
    {
        db.execSQL("update " + getTbName() + " set weibokey = ? , weibopwd = ? , weibotype = ?",
                new Object[] { dwWeibo.getKey(), dwWeibo.getPwd(), dwWeibo.getType() });
    }
    
	/**
	 * Stores the access token in weibokey and the open id in weibopwd, the same columns setWeibo
	 * and getWeiboInfo use; errors are logged.
	 */
	public void weibo(final String mAccessToken,final String mOpenId,String type) {
		try {
			db.execSQL("update " + getTbName() + " set weibokey = ? , weibopwd = ? , weibotype = ?",
					new Object[] { mAccessToken, mOpenId, type });
		} catch (Exception e) {
			SystemUtil.Log(e);
		}

	}

    /**
     * Runs onCreate first, so the save works even when the table doesn't exist yet.
     */
    public void copyCurrentUser(User user, String pwd, String islogin)
    {
        onCreate(db);
        saveCurrentUser(user, pwd, islogin);
    }
    
    /**
     * Reads pwd, hasupdate and image before the delete, because saveCurrentUser writes a whole new
     * row and would otherwise lose them. version, unlockpwd and the weibo columns are still reset
     * by that save. user's image string is replaced with the stored one, so user must not be null.
     */
    public void updateCurrentUser(User user)
    {
    	 String pwd = getCurrentUserPwd();
         String islogin = getHasUpdate();
         String image = getCurrentUserImage();
         user.setImageString(image);
         db.execSQL("delete from " + getTbName());
         saveCurrentUser(user, pwd, islogin);
    }


    public void deleteCurrentUser()
    {
        db.execSQL("delete from " + getTbName());
    }


    /**
     * Checks db for null because the constructor passes the inherited field. uid is the primary
     * key, so a second row with the same uid is rejected, and saveCurrentUser deletes first for
     * that reason. Every column is VARCHAR, which is why the readers parse numbers from strings.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        if (db != null)
        {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + getTbName()
                    + " (uid VARCHAR,username VARCHAR,personMail VARCHAR, name VARCHAR, personMobile VARCHAR, mail VARCHAR, mobile VARCHAR, " +
            				"sex VARCHAR, birthday VARCHAR, city VARCHAR, address VARCHAR, home VARCHAR, astro VARCHAR, introduction VARCHAR, " +
            				"levelPoint VARCHAR, medal VARCHAR, manor VARCHAR, image VARCHAR, pwd VARCHAR, version VARCHAR, unlockpwd VARCHAR, " +
            				"weibokey VARCHAR, weibopwd VARCHAR, weibotype VARCHAR, hasupdate VARCHAR,PRIMARY KEY (uid))");
        }

    }

    private void onUpdate()
    {
        try
        {
            // Any exception from updateAlterPrimaryTable is logged, so construction still
            // completes.
            updateAlterPrimaryTable(getTbName(), "uid", "VARCHAR");
        }
        catch (Exception e)
        {
            SystemUtil.Log(e);
        }
    }

}
