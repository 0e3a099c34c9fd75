/*
 * Binds roster rows and loads each avatar by username through the shared async image loader.
 * Avatar files go in a directory on external storage when it is mounted, otherwise in the app
 * cache. When built with a click listener, getView also sets up each row's action button from the
 * row's "isapply" value and the roster edit flag. It tags the button and the row with their
 * position so one shared listener can tell rows apart.
 */
package com.cyraria.andriod.activity;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.cyraria.andriod.activity.UserAvatarAsyncImageLoader.ImageCallback;
import com.cyraria.andriod.util.SystemUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

public class UserAvatarAdapter extends MySimpleAdapter {
	private File cacheDir;
	private View.OnClickListener ondelcteclick = null;
	private UserAvatarAsyncImageLoader imageLoader;
	
	String ty;
	public UserAvatarAdapter(Context context,List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		makeDirs(context, ".dwcache/avatars");
		imageLoader = UserAvatarAsyncImageLoader.getIntance(context);
	}
	
	/**
	 * A non-null ty hides the action button on every row, whatever isapply and the edit flag say.
	 */
	public UserAvatarAdapter(Context context,List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,View.OnClickListener ondeleteclick,String ty) {
		super(context, data, resource, from, to);
		this.ondelcteclick = ondeleteclick;
		makeDirs(context, ".dwcache/avatars");
		imageLoader = UserAvatarAsyncImageLoader.getIntance(context);
		this.ty=ty;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		View v= super.getView(position, convertView, parent);
		if (ondelcteclick != null) {
			Button btndelete =(Button)v.findViewById(R.id.user_roster_deletebtn);
			String isapply = SystemUtil.isStrNull(((Map)getItem(position)).get("isapply"));
			// The position tag lets the shared listener find which row's button was clicked.
			btndelete.setTag(position);
			btndelete.setOnClickListener(ondelcteclick);
			// 行点击（编辑状态）读取行的tag
			v.setTag(position);
			
			// In edit mode, isapply "0" shows a confirm button and "1" shows a delete button. Any
			// other value, or edit mode off, hides the button.
			if(isapply.equals("0")&&UserRostersTabBarActivity.ISEDIT){
				btndelete.setVisibility(View.VISIBLE);
				btndelete.setBackgroundResource(R.drawable.friendconfirmation);
			}
			else if(isapply.equals("1")&&UserRostersTabBarActivity.ISEDIT){
				btndelete.setVisibility(View.VISIBLE);
				btndelete.setBackgroundResource(R.drawable.delete);
			}	
			else{btndelete.setVisibility(View.GONE);}
			if (ty!=null) {
				btndelete.setVisibility(View.GONE);
			}
			
			ImageView imgView = (ImageView)v.findViewById(R.id.user_roster_avatar);
			imgView.setTag(position);		
		}
		return v;
	}
	
	public void setViewImage(ImageView v, String value) { 	
		displayImage(value, v);
		  
	} 
	
	
	private void makeDirs(Context c, String caches){		
		// The cache directory is chosen once per adapter; mkdirs creates missing parent folders
		// too.
		if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){ 
			cacheDir = new File(Environment.getExternalStorageDirectory(),caches);
		}
		else{
			cacheDir = c.getCacheDir();
		}
	
		if(!cacheDir.exists()){
			cacheDir.mkdirs();
		}
				
	}
	
	public void displayImage(String username, ImageView imageView) {		
		
		// A null or empty username leaves the ImageView untouched, so a recycled row keeps
		// whatever image it last showed.
		if(username != null && !username.equals("")){
			
			Drawable draw_pic = imageLoader.loadDrawable(username, imageView, callback, cacheDir.getAbsolutePath());
			
			// A missing drawable, or one no more than 1 pixel tall, shows the default avatar until
			// the callback delivers the loaded image.
			if(!(draw_pic != null && draw_pic.getIntrinsicHeight() > 1)) {
				imageView.setImageResource(R.drawable.default_avatar);
			
			}
			else {
				imageView.setImageDrawable(draw_pic);		
			}
		}
	}   
    
	
	
	private ImageCallback callback = new ImageCallback() {

		// The callback treats a missing drawable, or one with no width, as a failed load and shows
		// the default avatar.
		public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
			
			if(!(imageDrawable != null && imageDrawable.getIntrinsicWidth() > 0)) {
				imageView.setImageResource(R.drawable.default_avatar);
				
			}
			else {
				imageView.setImageDrawable(imageDrawable);
			}
		}
	};
	
	
	
	public void cleanCache(){
		imageLoader.cleanCache();
	}
	
	
	/**
	 * A null observer is ignored here instead of being passed to the base adapter.
	 */
	@Override 
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}		
	}
	
	
}
