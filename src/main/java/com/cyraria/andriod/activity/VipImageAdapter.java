/*
 * Backs a gallery-style list with one prebuilt VipImageView per image URL, all created in the
 * constructor from parallel arrays of URLs and states. getView loads the image for the requested
 * position and frees the bitmaps four positions before and after it, so only a window of images
 * stays decoded. The bulk methods switch every view between its fixed size and a full-screen
 * layout, or drop all bitmaps.
 */
package com.cyraria.andriod.activity;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class VipImageAdapter extends BaseAdapter {

	private Context mContext;

	private String[] mImageIds;

	String userName;
	
	String[] state;
	
	public boolean isReturn = false;

	VipImageView[] vipImageViews;
	
	Boolean[] isClicks;

	/**
	 * The URL and state arrays are read by the same index, so state must be at least as long as
	 * ImageIds or initImage throws.
	 */
	public VipImageAdapter(Context c, String[] ImageIds,String[] state,String userName,int w,int h) {
		mContext = c;
		mImageIds = ImageIds;
		vipImageViews = new VipImageView[mImageIds.length];
		this. userName =userName;
		this.state = state;
		initImage(userName,w,h);
	}
	
	public VipImageAdapter(Context c, String[] ImageIds,Boolean[] isClicks,String[] state,String userName,int w,int h) {
		mContext = c;
		mImageIds = ImageIds;
		vipImageViews = new VipImageView[mImageIds.length];
		this. userName =userName;
		this.isClicks = isClicks;
		this.state = state;
		initImage(userName,w,h);
	}

	private void initImage(String userName,int w,int h){
		for(int i=0;i<vipImageViews.length;i++){
			vipImageViews[i] = new VipImageView(mContext,mImageIds[i],state[i],userName,w,h);
		}
	}
	
	@Override
	public int getCount() {
		return null == mImageIds ? 0 : mImageIds.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// For position 6 this clears index 2 and index 10. Each cleared slot also has its click
		// flag reset when an isClicks array was given.
		if((position-4)>0&&position-4<vipImageViews.length){
			vipImageViews[position-4].cleanCache();
			if(isClicks !=null){
				isClicks[position-4] = false;
			}
		}
		if(position+4<vipImageViews.length){
			vipImageViews[position+4].cleanCache();
			if(isClicks !=null){
				isClicks[position+4] = false;
			}
		}
		
        if(position<vipImageViews.length&&vipImageViews.length!=0){
        	vipImageViews[position].getImageFromUrl();
        	// The prebuilt view replaces convertView, so views are never recycled. A position at
        	// or past the end returns convertView unchanged.
        	convertView = vipImageViews[position] ;
        }
        return convertView;
	}

	public void unregisterDataSetObserver(DataSetObserver obs) {
		if (null != obs) {
			super.unregisterDataSetObserver(obs);
		}
	}

	/**
	 * The scale halves with each step of distance: offset 0 gives 1, and offset 2 gives 0.25. The
	 * focused flag is not used.
	 */
	public float getScale(boolean focused, int offset) {
		/* Formula: 1 / (2 ^ |offset|) */
		return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
	}
	
	public void cleanCache(){
		for(int i=0;i<vipImageViews.length;i++){
			vipImageViews[i].cleanCache();
		}
	}
	
	public void toFullScreen(){
		for(int i=0;i<vipImageViews.length;i++){
			vipImageViews[i].setFullLayoutParams();
		}
	}
	
	public void toSmallScreen(){
		for(int i=0;i<vipImageViews.length;i++){
			vipImageViews[i].setSmallLayoutParams();
		}
	}
}
