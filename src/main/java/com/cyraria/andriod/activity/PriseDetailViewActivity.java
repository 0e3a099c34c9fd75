/*
 * Shows one user prize from intent extras: product name, end time, location, phone and code, each
 * shown after a label string. onCreate reads the extras, records a statistics event for the mcdid,
 * fills the text views and starts DiscountImgTask to load the picture off the UI thread. The task
 * keeps the bitmap in the shared bmp field, and finish recycles it after detaching it from the
 * image view.
 */
package com.cyraria.andriod.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyraria.andriod.activity.db.helper.DiscountFavoritesDBHelper;
import com.cyraria.andriod.activity.util.Statistics;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.PicUtil;
import com.cyraria.andriod.util.SystemUtil;

public class PriseDetailViewActivity  extends BaseActivity{
	TextView discountName;
	TextView discountEndTime;
	ImageView discountImg; 
	TextView userprise_location;
	TextView userprise_phone;
	TextView userprise_num;
	Bitmap bmp = null;
	DiscountFavoritesDBHelper discountFavoritesDBHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		discountFavoritesDBHelper = new DiscountFavoritesDBHelper(getApplicationContext()
				,"discountFavoritesDBHelper", null, DWConstants.SQLite_VERSION);

		setContentView(R.layout.priseinfo);
		Bundle extras = getIntent().getExtras();
		setTitle(getString(R.string.userprise_title)) ;
		if (extras != null) {
			String endtime = extras.getString("endtime"); 
			String productname = extras.getString("productname");  
			String discountimg = extras.getString("discountimg");
			String phone=extras.getString("image");
			String code=extras.getString("code");   
			String location=extras.getString("location");
			String mcdid=extras.getString("mcdid");
			// mcdid must be a numeric string; Integer.parseInt throws NumberFormatException if the
			// extra is missing or not a number, and the exception leaves onCreate.
			Statistics.statistics(this,SystemUtil.getUserStats(currentUserDBHelper.getCurrentUid(), Integer.parseInt(mcdid)
					, 1, "1"), getApplicationContext());

			discountName = (TextView) findViewById(R.id.discount_name);
			discountEndTime = (TextView) findViewById(R.id.discount_endtime);  
			userprise_location=(TextView)findViewById(R.id.userprise_location);
			userprise_phone=(TextView)findViewById(R.id.userprise_phone);
			userprise_num=(TextView)findViewById(R.id.userprise_num);
			
			discountName.setText(productname);

			discountEndTime.setText(getString(R.string.end_time)+endtime);
			userprise_location.setText(getString(R.string.userprise_location)+location);  
			userprise_phone.setText(getString(R.string.userprise_phone)+phone);
			userprise_num.setText(getString(R.string.userprise_num)+code);
			 
      		discountImg = (ImageView) findViewById(R.id.discount_img); 

			// 加载优惠券图片
      		if(discountimg != null
					|| "".equals(discountimg)){ 
				new DiscountImgTask().execute(discountimg);
			}
			// 没有优惠券信息或优惠券为空则隐藏优惠券名称栏
			discountName = (TextView) findViewById(R.id.discount_name); 
			if(productname != null && !"".equals(productname)){ 
				discountName.setVisibility(View.VISIBLE);
				discountName.setText(productname);
			}else{
				discountName.setVisibility(View.GONE);
			}
			discountEndTime = (TextView) findViewById(R.id.discount_endtime);
			if(endtime != null && !("").equals(endtime)){
				discountEndTime.setVisibility(View.VISIBLE);
				// When shown, the field holds the bare end time, which replaces the labelled text
				// set above.
				discountEndTime.setText(endtime);
			}else{
				discountEndTime.setVisibility(View.GONE);
			}

		}
		
	}

	@Override
	public void finish() {
		super.finish();

		// The view is cleared before the recycle so it never draws a recycled bitmap.
		discountImg.setImageBitmap(null);
        if(bmp != null && !bmp.isRecycled()){
        	bmp.recycle();
        }
	}
	
	private class DiscountImgTask extends AsyncTask<Object, Object, Bitmap> {
		@Override
		protected Bitmap doInBackground(Object... params) {
			String imgUrl = (String) params[0];
			// Runs on a worker thread; the image is fetched through PicUtil.loadImageUrl with the
			// absolute path of the .dwcache/ directory from PicUtil.makeDirs.
			String DIR_PATH = PicUtil.makeDirs(PriseDetailViewActivity.this, ".dwcache/").getAbsolutePath();
			bmp = PicUtil.loadImageUrl(DIR_PATH,imgUrl);
			return bmp;
			 
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs on the UI thread, so the image view can be updated here.
			bmp = result;
			discountImg.setImageBitmap(bmp);  
		}
	}
}
