/*
 * Backs a gallery with one HotImageView per URL string, all built once in the constructor. getView
 * ignores convertView and returns the prebuilt view for the position, asking it to start loading
 * its image if needed.
 */
package com.cyraria.andriod.activity;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class HotImageAdapter extends BaseAdapter { 

    private String[] mImageIds; 
    private Context mContext; 
    HotImageView[] hotImageViews;
    Bitmap bitmapWithReflection;
    public HotImageAdapter(Context c, String[] ImageIds, int w, int h) { 
        mContext = c; 
        mImageIds = ImageIds;
        hotImageViews = new HotImageView[mImageIds.length];
        initImage(w, h);        
    }
    
    private void initImage(int w, int h) {
	    for (int i = 0 ; i < hotImageViews.length ; i++) {
	        // bitmapWithReflection is still null here, so every view starts with no image and
	        // loads on first display.
	        hotImageViews[i] = new HotImageView(mContext,mImageIds[i], w, h, bitmapWithReflection);
	    }
    }
    @Override 
    public int getCount() {
        return mImageIds.length; 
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
    	// getImageFromUrl starts a download only if the view has no bitmap and has not been
    	// cleaned, so repeated getView calls do not fetch again.
    	hotImageViews[position].getImageFromUrl();
    	
    	return hotImageViews[position]; 
    } 
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    	// Null observers are ignored instead of being passed on to BaseAdapter.
    	if (observer != null) {
    		super.unregisterDataSetObserver(observer);
    	}
    	return;
    }
    public float getScale(boolean focused, int offset) { 
    	// The scale halves for each step away from the center: offset 0 gives 1, ±1 gives 0.5, ±2
    	// gives 0.25.
    	return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset))); 
    }
    /**
     * After this call no view loads again, because cleanCache sets isFinish to false.
     */
    public void cleanCache() {
    	for (int i = 0 ; i < hotImageViews.length ; i++) {
    		hotImageViews[i].cleanCache();
	    }
    }
}
