/*
 * Supplies an adapter-backed widget with one PayDiscountImageView per image URL, all built eagerly
 * in the constructor and kept for the adapter's lifetime. getView hands back the same prebuilt
 * view for each position, and cleanCache and toSmallScreen apply to every view.
 */
package com.cyraria.andriod.activity;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class PayImageAdapter extends BaseAdapter{
 	private Context mContext;
	private String mImageIds[];
    PayDiscountImageView payDiscountImageView[];
     public PayImageAdapter(Context c,String ImageIds[],String userName, int wth, int hgt) {
         mContext = c;
         mImageIds=ImageIds;
         payDiscountImageView=new PayDiscountImageView[mImageIds.length];
         initImage(userName, wth, hgt);
     }
     
     private void initImage(String userName, int wth, int hgt){
		 for(int i=0;i<payDiscountImageView.length;i++){
			payDiscountImageView[i]=new PayDiscountImageView(mContext, mImageIds[i], userName, wth, hgt);		
		 }
     }
     

     public int getCount() {
         return mImageIds==null?0:mImageIds.length;
     }

     public Object getItem(int position) {
         return position;
     }

     public long getItemId(int position) {
         return position;
     }
     public View getView(int position, View convertView, ViewGroup parent) {
    	// convertView is ignored, and position must lie in 0 to length minus 1.
    	return payDiscountImageView[position];
     }


     public float getScale(boolean focused, int offset) {
         // The scale halves with each step away from the centre: offset 0 gives 1, offset 1 or -1
         // gives 0.5, and offset 2 or -2 gives 0.25.
         return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
     }
     
     public void cleanCache(){
  		for(int i=0;i<payDiscountImageView.length;i++){
 			payDiscountImageView[i].cleanCache();
 		 }
 	 }
     public void toSmallScreen(){
		 for(int i=0;i<payDiscountImageView.length;i++){
  			payDiscountImageView[i].setSmallLayoutParams();
  		 }
 	 }
     
     @Override  
     public void unregisterDataSetObserver(DataSetObserver observer) {  
      // Null observers are skipped instead of being passed on to the base class.
      if (observer != null) {  
       super.unregisterDataSetObserver(observer);  
      }  
     } 
     
}
