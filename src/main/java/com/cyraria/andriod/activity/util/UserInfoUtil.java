/*
 * Fills the main-page header of an Activity with a user's name, counts and avatar. initUserInfo
 * looks up the views, writes the labels with zero fallbacks, wires broadcast clicks and starts
 * VCardImgTask. That task loads the avatar on a further thread from a cache file, or asks
 * UserProfileXMPPClient for it. Either way the image reaches the static handler, which sets it on
 * the static userImage. All state is static, so each call replaces the view and Context used by
 * any pending avatar load.
 */
package com.cyraria.andriod.activity.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.util.PicUtil;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.UserProfileXMPPClient;
import com.cyraria.openfire.model.User;

import java.io.File;

import org.jivesoftware.smack.packet.Packet;

public class UserInfoUtil{
	static Context context;
	/**
	 * Shared by every call, so the handler always draws into the view from the most recent
	 * initUserInfo.
	 */
	static ImageView userImage  = null;
	static File cacheDir;
	/**
	 * Created with the Looper of the thread that loads the class; msg.obj is read as a Drawable,
	 * and a null one or one with no positive intrinsic height falls back to the default avatar.
	 */
	static final Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			 super.handleMessage(msg);
			Drawable face = (Drawable) msg.obj;
			if(face != null && face.getIntrinsicHeight() > 0){
				userImage.setImageDrawable(face);
			}else{
				userImage.setImageResource(R.drawable.default_avatar);
			}
		};
	};
	
	public static void initUserInfo(Activity activity,boolean isRoster,User user,User rosterUser){
		// For a roster entry, the roster user's data replaces the passed user.
		if(isRoster == true){
			user = rosterUser;
		}
		UserInfoUtil.context = activity;
		final String username = user != null ? user.getUsername() : null;
		final Activity myActivity = activity;
		
		userImage = (ImageView) activity.findViewById(R.id.mainpage_image);
		TextView userNameView = (TextView) activity.findViewById(R.id.mainpage_userName);
		Button medalButton = (Button) activity.findViewById(R.id.mainpage_medal);
		Button manorButton = (Button) activity.findViewById(R.id.mainpage_manor);
		Button levelButton = (Button) activity.findViewById(R.id.mainpage_level);
		
		
		// With no user, the visitor name and zero counts are shown and no click listeners are
		// attached.
		if(user == null){
			userNameView.setText(activity.getString(R.string.new_visitor));
			medalButton.setText(activity.getString(R.string.my_medal)+": "+0);
			manorButton.setText(activity.getString(R.string.my_manor)+": "+0);
			levelButton.setText(activity.getString(R.string.my_point)+": "+0);
		}else{
			if(user.getUsername() != null && !"".equals(user.getUsername())){
				new VCardImgTask().execute(username);
			}
			
			// Shows the nickname after the username only when one is set.
			if(user.getName() != null && !"".equals(user.getName())){
				userNameView.setText(user.getUsername()+" (昵称:"+ user.getName()+")");
			}else{
				userNameView.setText(user.getUsername());
			}
			
			
			final Integer uid = user.getUid();
			
			// Both actions carry the uid; the level button gets this listener too, but its id
			// matches no case, so its clicks do nothing.
			View.OnClickListener mainOnClickListener = new View.OnClickListener() {
				public void onClick(View view) {
					switch (view.getId()) {
						case R.id.mainpage_medal:
							
							Intent medalIntent = new Intent();
							medalIntent.setAction("MedalActivity");
							medalIntent.putExtra("uid", uid);
							myActivity.sendBroadcast(medalIntent);
							
							
							break;
						case R.id.mainpage_manor:
							Intent manorIntent = new Intent();
							manorIntent.setAction("UserManorActivity");
							manorIntent.putExtra("uid", uid);
							myActivity.sendBroadcast(manorIntent);
							break;
					}
	    		}	
		};
		
			// Null, empty or the literal "null" all display as 0.
			if(user.getMedal() != null && !"null".equals(user.getMedal()) && !"".equals(user.getMedal())){
				medalButton.setText(activity.getString(R.string.my_medal)+": "+user.getMedal());
			}else{
				medalButton.setText(activity.getString(R.string.my_medal)+": "+0);
			}
			medalButton.setOnClickListener(mainOnClickListener);
			
			if(user.getManor() != null && !"null".equals(user.getManor()) && !"".equals(user.getManor())){
				manorButton.setText(activity.getString(R.string.my_manor)+": "+user.getManor());
			}else{
				manorButton.setText(activity.getString(R.string.my_manor)+": "+0);
			}
			manorButton.setOnClickListener(mainOnClickListener);
			
			if(user.getLevelPoint() != null && !"null".equals(user.getLevelPoint()) && !"".equals(user.getLevelPoint())){
				levelButton.setText(activity.getString(R.string.my_point)+": "+user.getLevelPoint());
			}else{
				levelButton.setText(activity.getString(R.string.my_point)+": "+0);
			}
			levelButton.setOnClickListener(mainOnClickListener);
		}
	}
	
	
	static class VCardImgTask extends AsyncTask<Object, Object, Bitmap> {
		private VCardImgTask() {
		}

		@Override
		protected Bitmap doInBackground(Object... arg0) {
			SystemUtil.Log("VCardImgTask AsyncTask", String.valueOf(Thread.currentThread().getId()), "v");
			final String username = SystemUtil.isStrNull(arg0[0]);
			
			// The separate thread prepares its own Looper so Handlers created on it have a queue;
			// loop then keeps that thread running.
			new Thread() {
				@Override  
				public void run() {
					Looper.prepare();
					SystemUtil.Log("dwcache AsyncTask", String.valueOf(Thread.currentThread().getId()), "v");
					makeDirs(context, ".dwcache/avatars");
					// A cached file named after the username is decoded and sent straight to
					// handler; otherwise UserProfileXMPPClient is given the handler and the
					// external avatars folder.
					File cacheImgFile = new File(cacheDir.getAbsolutePath() + "/" + username + "_avatar.jpg");
					if (cacheImgFile.exists()) {
						Message msg = handler.obtainMessage(1, PicUtil.decodeDrawableFile(cacheImgFile));
						handler.sendMessage(msg);
					} else {
						UserProfileXMPPClient userProfileXMPPClient = new UserProfileXMPPClient(username, handler, Environment.getExternalStorageDirectory()+"/.dwcache/avatars");
						userProfileXMPPClient.handle(context);
					}
					Looper.loop();// 进入loop中的必循环
				}
			}.start();
			
			// Returns at once without waiting for the image thread, so onPostExecute runs while
			// the avatar may still be loading.
			return null;
		}	
		@Override
		protected void onPostExecute(Bitmap result) {
			
			// Always resets to the default avatar; the real image, if any, is set through handler.
			userImage.setImageResource(R.drawable.default_avatar);
		}
	}
	
	/**
	 * Sets the shared cacheDir to the named folder on external storage when it is mounted,
	 * otherwise to the app's internal cache directory, and creates the folder if it is absent.
	 */
	static void makeDirs(Context context,String file){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			//带有SD卡的手机  
			cacheDir = new File(Environment.getExternalStorageDirectory(),file);
			 //没有SD卡的手机  
		}else{
			cacheDir = context.getCacheDir();
		}  
		if(!cacheDir.exists()){
			cacheDir.mkdirs();
		}
	}
	
	/**
	 * Turns a packet into a Message whose data bundle has "result" set to "succeed" when the
	 * packet carries no error and to "error" otherwise.
	 */
	public static Message handCallbackPacket(Packet packet){
		Message msg = new Message();
		Bundle data = new Bundle();
		if(packet.getError()==null){
			data.putString("result", "succeed");
		}else{
			data.putString("result", "error");
		}
		msg.setData(data);
		return msg;
	}
}
