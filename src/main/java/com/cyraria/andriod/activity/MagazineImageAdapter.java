/*
 * Supplies the gallery with one MagazineImageView per image URL, all created up front in the
 * constructor. getView loads the requested view's image and releases the views four positions
 * before and after it, so image data stays limited to a band around the current page. cleanCache,
 * toFullScreen and toSmallScreen apply one call to every view.
 */
package com.cyraria.andriod.activity;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class MagazineImageAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mImageIds;
	/**
	 * Optional per-position flags, set only by the second constructor and reset to false whenever
	 * that position's view is released.
	 */
	Boolean[] isClicks;
	MagazineImageView[] vipImageViews;
	int defult_img = R.drawable.magazine_default;
	public String userName = "";
	public boolean isReturn = false;

	public MagazineImageAdapter(Context c, String[] ImageIds, String userName, int w, int h) {
		mContext = c;
		mImageIds = ImageIds;
		
		vipImageViews = new MagazineImageView[mImageIds.length];
		this.userName = userName;
		initImage(userName, w, h);
	}

	public MagazineImageAdapter(Context c, String[] ImageIds, Boolean[] isClicks,
			String userName, int w, int h, int defult_img) {
		mContext = c;
		mImageIds = ImageIds;
		vipImageViews = new MagazineImageView[mImageIds.length];
		this.userName = userName;
		this.isClicks = isClicks;
		initImage(userName, w, h);
		this.defult_img = defult_img;
	}

	/**
	 * Creates one view per URL with the given user name, size and current default drawable.
	 */
	private void initImage(String userName, int w, int h) {
		for (int i = 0; i < vipImageViews.length; i++) {
			vipImageViews[i] = new MagazineImageView(mContext, mImageIds[i], userName, w, h,
					defult_img);
		}
	}

	public int getCount() {
		return mImageIds == null ? 0 : mImageIds.length;
	}

	/**
	 * The item is the position itself; the gallery reads views only through getView.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	// releases the images four positions away and loads the current one
	public View getView(int position, View convertView, ViewGroup parent) {
		// Position 10 releases views 6 and, when the array is longer than 14, 14.
		if ((position - 4) > 0) {
			vipImageViews[position - 4].cleanCache();
			if (isClicks != null) {
				isClicks[position - 4] = false;
			}
		}
		if ((position + 4) < vipImageViews.length) {
			vipImageViews[position + 4].cleanCache();
			if (isClicks != null) {
				isClicks[position + 4] = false;
			}
		}
		if(position <= vipImageViews.length) {
			if(vipImageViews.length != 0) {
				vipImageViews[position].getImageFromUrl();
			}
		}
			
		return vipImageViews[position];
	}

	/**
	 * Returns the size (0.0f to 1.0f) of the views depending on the 'offset' to
	 * the center.
	 */
	public float getScale(boolean focused, int offset) {
		/* Formula: 1 / (2 ^ offset) */
		return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
	}

	/**
	 * Releases image data on every view; views stay in the array and can load again through
	 * getView.
	 */
	public void cleanCache() {
		for (int i = 0; i < vipImageViews.length; i++) {
				vipImageViews[i].cleanCache();
		}
	}

	public void toFullScreen() {
		for (int i = 0; i < vipImageViews.length; i++) {
			vipImageViews[i].setFullLayoutParams();
		}
	}

	public void toSmallScreen() {
		for (int i = 0; i < vipImageViews.length; i++) {
			vipImageViews[i].setSmallLayoutParams();
		}
	}
	
	/**
	 * Only non-null observers are passed on to the base class.
	 */
	@Override 
	public void unregisterDataSetObserver(DataSetObserver observer) { 
		if(observer != null) { 
	        super.unregisterDataSetObserver(observer); 
	    } 
	} 

}
