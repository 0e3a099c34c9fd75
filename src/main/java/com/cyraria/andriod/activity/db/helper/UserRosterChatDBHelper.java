/*
 * Keeps a local chat history in one SQLite table, with one row per message. Rows are tagged with
 * the chat partner's name and a send timestamp. save prefixes each message with the sender (the
 * partner, or a localised "me" label), loadAll fills a caller-supplied list of maps for one
 * partner through loadData, and refresh removes that partner's history.
 */
package com.cyraria.andriod.activity.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.util.SystemUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.WeakHashMap;

public class UserRosterChatDBHelper extends DBHelper {
	public UserRosterChatDBHelper(Context context, String tbName, SQLiteDatabase.CursorFactory factory, int versionCode ) {
		super(context, tbName, factory, versionCode);
		setTbName(tbName);
		// The db field is passed in here; onCreate returns without creating the table if it is
		// null.
		onCreate(db);
	}
	
	/***
	 * 保存
	 * @param useravatar
	 * @param chatName
	 * @param chatMsg
	 * @param chatType
	 * @return
	 */
	public boolean save(String useravatar, String chatName, String chatMsg, String chatType){
		boolean re = false;
		String ok_chat_msg=null;
		// A chatType of "1" marks a message from the partner, prefixed "name : msg". Any other
		// value gets the localised "me" label, so the sender is stored inside the message text
		// rather than in a separate column.
		if(chatType.equals("1")){
			ok_chat_msg=chatName+" : "+chatMsg;
		}else{
			ok_chat_msg=context.getString(R.string.me)+" : "+chatMsg;
		}
		try {
			ContentValues values = new ContentValues();
			values.put("user_avatar_name", useravatar);
			values.put("user_chat_name", chatName);
			values.put("user_chat_msg", ok_chat_msg);
			values.put("user_chat_sending", SystemUtil.getDateString(new Date()));
			db.insert(getTbName(), null, values);
			re = true;
		} catch (Exception e) {
			SystemUtil.Log("UserPayDiscountDBHelper.save",e.getMessage(),"e");
		}
		return re;
	}
	
	/**
	 * 查询记录
	 * @param userRosterChatList
	 * @param chatname
	 */
	public void loadAll(ArrayList<WeakHashMap<String, Object>> userRosterChatList, String chatname){
		Cursor result = null;
		try {
			// The list is cleared first, so the caller's previous contents are replaced rather
			// than appended to, even when the query then fails.
			userRosterChatList.clear();
			result = db.rawQuery("select * from "+getTbName()+" where user_chat_name = ?", new String[] { String.valueOf(chatname) });
			loadData(userRosterChatList , result);
		} catch (Exception e) {
			SystemUtil.Log("UserPayDiscountDBHelper.loadAll",e.getMessage(),"e");
		} finally {
			if (result != null) {
				result.close();
			}
			closeDB();
		}
	}
	
	/**
	 * Consumes the cursor and also closes both the cursor and the database itself. Callers should
	 * not reuse either object after this call.
	 */
	private void loadData(ArrayList<WeakHashMap<String, Object>> userRosterChatList , Cursor result){
		try {
			result.moveToFirst();
			while(!result.isAfterLast()){
				WeakHashMap<String, Object> userRosterChat = new WeakHashMap<String, Object>();
				userRosterChat.put("user_chat_name", result.getString(0));
				userRosterChat.put("user_chat_msg", result.getString(2));
				userRosterChat.put("user_chat_sending", result.getString(3));
				userRosterChatList.add(userRosterChat);
				result.moveToNext();
			}
		}catch(Exception e){
			SystemUtil.Log("UserPayDiscountDBHelper.loadData",e.getMessage(),"e");
		} finally {
			if (result != null) {
				result.close();
			}
			closeDB();
		}
	}
	
	public void onCreate(SQLiteDatabase db) {
		if(db==null)return ;
		db.execSQL("CREATE TABLE IF NOT EXISTS " + getTbName() + " " + "(user_avatar_name VARCHAR,user_chat_name VARCHAR,user_chat_msg VARCHAR, user_chat_sending VARCHAR )");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
	
	/**
	 * 依据聊天对象名清除记录
	 * @param chatName
	 */
	public void refresh(String chatName){
		// Deletes all rows for the given partner name. There is no try block, so SQL errors reach
		// the caller.
		String s="delete from "+ getTbName() + " where user_chat_name = ?";
		db.execSQL(s, new Object[] { String.valueOf(chatName) });
	}
	
}
