/*
 * Keeps merchant categories as cid/name pairs in a SQLite table named by the constructor's name
 * argument, with cid as primary key. save, update, delete and deleteTable change rows directly.
 * The loaders build display maps that always start with a synthetic "all" entry of cid "0", and
 * they pick a category image address or an arrow drawable by numeric cid. Lookups map between cid
 * and name, give the count or the last row's cid, or report whether a name is already used. Every
 * reading method closes its cursor and calls closeDB in finally.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.MerchantCategory;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class MerchantCategoryDBHelper extends DBHelper {
	/**
	 * The constructor's name doubles as the table name, and onCreate is run at once so the table
	 * exists before any query.
	 */
	public MerchantCategoryDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		setTbName(name);
		this.onCreate(db);
	}

	public boolean save(MerchantCategory merchantCategroy) {
		boolean isSave = false;
		try {
			
			// Inserts cid and name as given; the result reflects only whether an exception was
			// thrown.
			ContentValues values = new ContentValues();
			values.put("cid", merchantCategroy.getCid());
			values.put("name", merchantCategroy.getName());
			db.insert(getTbName(), null, values);
			isSave = true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		} 
		return isSave;
	}
	public boolean update(String name,String cid){
		boolean isSave = false;
		try{
			String sql="update "+getTbName()+" set  name = ? where cid = ?";
			// String.valueOf turns a null name or cid into the text "null" before binding.
			db.execSQL(sql, new Object[] { String.valueOf(name), String.valueOf(cid) });
			isSave = true;
		}catch (Exception e) {
			SystemUtil.Log(e);
		} 
		return isSave;	
	}

	public void loadAll(ArrayList<WeakHashMap<String, Object>> merchantCategoryMapList) {
		 Cursor s = null;
		try {
			s = db.rawQuery("select * from " + getTbName(), null);
			s.moveToFirst();
			
			// The "all" entry is added before any row is read, so the list starts with it even for
			// an empty table; it carries no image keys.
			WeakHashMap<String, Object> merchantMap = new WeakHashMap<String, Object>();
			merchantMap.put("cid", "0");
			merchantMap.put("name", getContext().getString(R.string.all_c_discount));
			merchantCategoryMapList.add(merchantMap);

			while (!s.isAfterLast()) {
				 merchantMap = new WeakHashMap<String, Object>();
				 merchantMap.put("cid", s.getString(0));
				 merchantMap.put("name", s.getString(1));
				 // cid is parsed as an int. A non-numeric cid throws, the outer catch logs it and
				 // ends the loop, and the entries added so far stay in the list.
				 int cid = Integer.parseInt(s.getString(0)) ;
	        	    // cids 1 to 9 get the matching cat_N image address, and 10 gets the cat_9 one.
	        	    // Any other cid gets no cate_img key.
	        	    if(cid==1){
	        	    	merchantMap.put("cate_img","http://media.example/image/static/merchantcategory/cat_1.png");
	        	    }else  if(cid==2){
	        	    	merchantMap.put("cate_img","http://media.example/image/static/merchantcategory/cat_2.png");
	        	    }else  if(cid==3){
	        	    	merchantMap.put("cate_img","http://media.example/image/static/merchantcategory/cat_3.png");
	        	    }else  if(cid==4){
	        	    	merchantMap.put("cate_img","http://media.example/image/static/merchantcategory/cat_4.png");
	        	    }else  if(cid==5){
	        	    	merchantMap.put("cate_img","http://media.example/image/static/merchantcategory/cat_5.png");
	        	    }else  if(cid==6){
	        	    	merchantMap.put("cate_img","http://media.example/image/static/merchantcategory/cat_6.png");
	        	    }else  if(cid==7){
	        	    	merchantMap.put("cate_img","http://media.example/image/static/merchantcategory/cat_7.png");
	        	    }else  if(cid==8){
	        	    	merchantMap.put("cate_img","http://media.example/image/static/merchantcategory/cat_8.png");
	        	    }else  if(cid==9){
	        	    	merchantMap.put("cate_img","http://media.example/image/static/merchantcategory/cat_9.png");
	        	    }else  if(cid==10){
	        	    	merchantMap.put("cate_img","http://media.example/image/static/merchantcategory/cat_9.png");
	        	    }
	        	    // A cid of 10 or less, including 0 and negatives, stores a null img. For
	        	    // example, cid 12 gets R.drawable.control_arrow as an Integer resource id and
	        	    // no cate_img.
	        	    if(cid<=10){
	        	    	merchantMap.put("img",null);
	        	    }else{
	        	    	merchantMap.put("img", R.drawable.control_arrow);
	        	    }
				merchantCategoryMapList.add(merchantMap);
				s.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log("MerchantCategoryDBHelper.loadAll", e.getMessage(), "e");
		} finally {
			if (s != null)
				s.close();
			closeDB();
		}

	}

	public void loadAllCategory(ArrayList<WeakHashMap<String, Object>> merchantCategoryMapList) {
		 Cursor s = null;
		try {
			// LIMIT 10 caps the rows, so the list grows by at most 11 entries counting the "all"
			// entry; the rest mirrors loadAll.
			s = db.rawQuery("select * from " + getTbName()+" LIMIT 10", null);
			s.moveToFirst();
			
			WeakHashMap<String, Object> merchantMap = new WeakHashMap<String, Object>();
			merchantMap.put("cid", "0");
			merchantMap.put("name", getContext().getString(R.string.all_c_discount));
			merchantCategoryMapList.add(merchantMap);

			while (!s.isAfterLast()) {
				 merchantMap = new WeakHashMap<String, Object>();
				 merchantMap.put("cid", s.getString(0));
				 merchantMap.put("name", s.getString(1));
				 int cid = Integer.parseInt(s.getString(0)) ;
	        	    if(cid==1){
	        	    	merchantMap.put("cate_img","http://media.example/image/static/merchantcategory/cat_1.png");
	        	    }else  if(cid==2){
	        	    	merchantMap.put("cate_img","http://media.example/image/static/merchantcategory/cat_2.png");
	        	    }else  if(cid==3){
	        	    	merchantMap.put("cate_img","http://media.example/image/static/merchantcategory/cat_3.png");
	        	    }else  if(cid==4){
	        	    	merchantMap.put("cate_img","http://media.example/image/static/merchantcategory/cat_4.png");
	        	    }else  if(cid==5){
	        	    	merchantMap.put("cate_img","http://media.example/image/static/merchantcategory/cat_5.png");
	        	    }else  if(cid==6){
	        	    	merchantMap.put("cate_img","http://media.example/image/static/merchantcategory/cat_6.png");
	        	    }else  if(cid==7){
	        	    	merchantMap.put("cate_img","http://media.example/image/static/merchantcategory/cat_7.png");
	        	    }else  if(cid==8){
	        	    	merchantMap.put("cate_img","http://media.example/image/static/merchantcategory/cat_8.png");
	        	    }else  if(cid==9){
	        	    	merchantMap.put("cate_img","http://media.example/image/static/merchantcategory/cat_9.png");
	        	    }else  if(cid==10){
	        	    	merchantMap.put("cate_img","http://media.example/image/static/merchantcategory/cat_9.png");
	        	    }
	        	    if(cid<=10){
	        	    	merchantMap.put("img",null);
	        	    }else{
	        	    	merchantMap.put("img", R.drawable.control_arrow);
	        	    }
				merchantCategoryMapList.add(merchantMap);
				s.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log("MerchantCategoryDBHelper.loadAll", e.getMessage(), "e");
		} finally {
			if (s != null)
				s.close();
			closeDB();
		}

	}

	public int getMerchantCategoryCount() {
		Cursor s = null;
		int count = 0;
		try {
			// count(cid) yields a single row counting non-null cid values; 0 is returned for an
			// empty table or a failed query.
			s = db.rawQuery("select count(cid) from " + getTbName(), null);
			s.moveToFirst();

			while (!s.isAfterLast()) {
				if (s.getString(0) != null && !"".equals(s.getString(0))) {
					try {
						count = s.getInt(0);
					} catch (NumberFormatException e) {
						return 0;
					}
				}
				s.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log("MerchantCategoryDBHelper.getMerchantCategoryCount", e.getMessage(), "e");
		} finally {
			if (s != null)
				s.close();
			closeDB();
		}
		return count;
	}
	public String getCategoryName(String cid){
		Cursor s = null;
		String name="";
		try {
			s = db.rawQuery("select * from " + getTbName()+ " where cid = ?", new String[] { String.valueOf(cid) });
			s.moveToFirst();

			while (!s.isAfterLast()) {
				// isLast keeps only the final row's name. Since cid is the primary key, at most
				// one row matches, and "" is returned when none does or its name is null or empty.
				if (s.isLast() && s.getString(1) != null && !"".equals(s.getString(1))) {
					try {
						name=s.getString(1);
					} catch (NumberFormatException e) {
						return name;
					}
				}
				s.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log("MerchantCategoryDBHelper.getMerchantCategoryCount", e.getMessage(), "e");
		} finally {
			if (s != null)
				s.close();
			closeDB();
		}
		return name;
		
	}
	
	public int getCid(String name){
		Cursor s = null;
		int cid=0;
		try {
			// Names are not unique, so the cid of the last matching row is returned. getInt reads
			// the VARCHAR cid as a number, e.g. "12" gives 12, and 0 means no match.
			s = db.rawQuery("select * from " + getTbName()+ " where name = ?", new String[] { String.valueOf(name) });
			s.moveToFirst();

			while (!s.isAfterLast()) {
				if (s.isLast() && s.getString(0) != null && !"".equals(s.getString(0))) {
					try {
						cid=s.getInt(0);
					} catch (NumberFormatException e) {
						return 0;
					}
				}
				s.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log("MerchantCategoryDBHelper.getMerchantCategoryCount", e.getMessage(), "e");
		} finally {
			if (s != null)
				s.close();
			closeDB();
		}
		return cid;
		
	}

	public boolean delete(String name) {
		boolean isSave = true;
		try {
			// Removes every row with this name and returns true unless execSQL throws.
			String sql = "delete  from " + getTbName() + " where name = ?";
			db.execSQL(sql, new Object[] { String.valueOf(name) });

		} catch (Exception e) {
			isSave = false;
			SystemUtil.Log(e);
		}
		return isSave;
	}

	/**
	 * Returns false when a row with exactly this name exists and true otherwise, so true means the
	 * name is unused; a failed query also leaves true.
	 */
	public boolean getName(String name) {
		boolean isSave = true;
		Cursor s = null;
		try {
			String sql = "select * from " + getTbName() + "  where name = ?";
			 s = db.rawQuery(sql, new String[] { String.valueOf(name) });
			 s.moveToFirst();
			 until:while (!s.isAfterLast()) {
				  if( name.equals(s.getString(1))){
					isSave=false;
					break until;
				}
				s.moveToNext();
			 }
			
		} catch (Exception e) {
			SystemUtil.Log(e);
		}finally {
			if (s != null)
				s.close();
			closeDB();
		}
		return isSave;
	}
	public int getLastCid(){
		Cursor s = null;
		int cid=0;
		try {
			// Returns the cid of the last row the unordered select yields, or 0 for an empty
			// table.
			s = db.rawQuery("select * from " + getTbName(), null);
			s.moveToFirst();

			while (!s.isAfterLast()) {
				if (s.isLast() && s.getString(0) != null && !"".equals(s.getString(0))) {
					try {
						cid=s.getInt(0);
					} catch (NumberFormatException e) {
						return 0;
					}
				}
				s.moveToNext();
			}
		} catch (Exception e) {
			SystemUtil.Log("MerchantCategoryDBHelper.getMerchantCategoryCount", e.getMessage(), "e");
		} finally {
			if (s != null)
				s.close();
			closeDB();
		}
		return cid;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// Errors while creating the table are logged rather than thrown, so construction still
			// completes.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + getTbName() + " (cid VARCHAR primary key,name VARCHAR)");
		} catch (Exception e) {
			SystemUtil.Log(e);
		}

	}

	/**
	 * No migration is done, so version changes leave the table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	@Override
	public void deleteTable(){
		try {
			db.execSQL("delete from " + getTbName());
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}
}
