/*
 * Shows one merchant-credits record. onCreate reads a merchant id and an image URL from the
 * launching intent, loads the matching row from the local credits database, fills the title,
 * points, service-detail and phone fields, and logs a view statistic. When an image URL is given,
 * a placeholder is shown at once, and DiscountImgTask downloads the picture off the UI thread,
 * scales it to the screen width and swaps it in. The feedback button opens FeedBackActivity, and
 * finish() releases the image bitmaps.
 */
package com.cyraria.andriod.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.db.helper.MerchantCreditsDBHelper;
import com.cyraria.andriod.activity.util.Statistics;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.PicUtil;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.SpecialDiscount;

import java.io.File;
import java.util.WeakHashMap;

public class MerchantCreditsInfoActivity extends Activity {
	
	File cacheDir = null;
	boolean succeed = false;
	String productname;
	TextView mer_credits, vip_title, vip_name,
							credits_details, mer_details,mer_tel;
	Button exchange_point,discount_feedback;
	
	String url;
	String usserTime;
	String discountimg;
	ImageView img;
	String pmcid;
	
	String barcodeStr;
	
	String mname="";
	Bitmap bmp = null;
	Bitmap sinabmp = null;
	Bitmap discountImgbitmap = null;
	Bitmap discountBmp = null;
	WeakHashMap<String, Object> map = null;
    MerchantCreditsDBHelper merchantCreditsDBHelper;
    CurrentUserDBHelper   currentUserDBHelper;
    SpecialDiscount specialDiscount;
    ImageButton addFavoriesBtn ;
    int imgwidth;
    Bitmap bitmap;
    private String msgdesc;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom-title feature must be requested before setContentView, and the title layout
        // can only be applied after the content is set, which is why the header comes second.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.credits_gallery);
        Bundle extras = getIntent().getExtras();
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
		   	  			       R.layout.credits_header); 
        // Target width for the scaled image is the display width less 10 pixels, so a 480-pixel
        // display gives 470.
        imgwidth = (this.getWindowManager().getDefaultDisplay().getWidth()) - 10;
        
        // Without extras nothing is loaded and the bare layout stays on screen; finish() still
        // works then, because it only touches the image fields.
        if (extras != null) {
        	pmcid = extras.getString("pmcid");
        	msgdesc = extras.getString("img");
        	 /**创建商户积分列表本地化类*/
            this.merchantCreditsDBHelper = new MerchantCreditsDBHelper(this.getApplicationContext(),
                    "merchantCreditsDBHelper", null,DWConstants.SQLite_VERSION);
            currentUserDBHelper = new CurrentUserDBHelper(this.getApplicationContext(),
            		"currentUserDBHelper", null, DWConstants.SQLite_VERSION);
        	// The record is looked up by both the image URL and the merchant id. A null result
        	// means there is no matching row, so the activity closes before any view is bound.
        	map = merchantCreditsDBHelper.loadByimageSrc(msgdesc,pmcid);
        	if (map==null) {
        		this.finish();
        		return;
			}
			Statistics.statistics(
					MerchantCreditsInfoActivity.this,
					SystemUtil.getUserStats(currentUserDBHelper.getCurrentUid(),Integer.parseInt(SystemUtil.isStringNull(map.get("umcid"))), 1, "1"),this.getApplicationContext()); 
        	mer_credits=(TextView) findViewById(R.id.mer_credits);
        	vip_title=(TextView) findViewById(R.id.mer_title);
        	vip_name=(TextView) findViewById(R.id.vip_name);
        	credits_details=(TextView) findViewById(R.id.credits_details);
        	mer_details=(TextView) findViewById(R.id.mer_details);
        	exchange_point=(Button) findViewById(R.id.exchange_point);
        	discount_feedback=(Button) findViewById(R.id.discount_feedback);
        	mer_tel=(TextView) findViewById(R.id.mer_tel);

			vip_title.setText(SystemUtil.isStrNull(map.get("name")));
			mer_credits.setText(SystemUtil.isStrNull(map.get("points")));
			if(map.get("name")!=null)
				vip_name.setText(SystemUtil.isStrNull(map.get("name")));
			if (map.get("points")!=null) {
				credits_details.setText(getString(R.string.value) + SystemUtil.isStrNull(map.get("points")));
    		}
			if (map.get("servicedetail")!=null) {
				mer_details.setText(SystemUtil.isStrNull(map.get("servicedetail")));
    		}
			if(map.get("relationmobile")!=null){
				mer_tel.setText(getString(R.string.merchant_tel) + SystemUtil.isStrNull(map.get("relationmobile")));
			}

			discount_feedback.setOnClickListener(feedbackButton);
			img = (ImageView) findViewById(R.id.vip_img);
			discountimg = msgdesc;
			// A null or empty URL skips the download entirely; otherwise the bundled default
			// picture is shown until the task delivers the real one.
			if (discountimg!=null && !"".equals(discountimg)) {
				discountBmp = PicUtil.readBitMap(MerchantCreditsInfoActivity.this, R.drawable.default_discount);				
				img.setImageBitmap(discountBmp);
				new DiscountImgTask().execute(discountimg);
			}
		}
    	
    }
    
    @Override
    public void finish() {
    	super.finish();
    	// img is only set once the record was loaded
    	if (img != null) {
    		img.setImageBitmap(null);
    	}
		
		if (bmp!=null && !bmp.isRecycled()) {
			bmp.recycle();
			bmp = null;
		}
		
		if (discountBmp!=null && !discountBmp.isRecycled()) {
			discountBmp.recycle();
			discountBmp = null;
		}
	}
    
  //优惠详情图片缓存
	private class DiscountImgTask extends AsyncTask<Object, Object, Bitmap> {

		@Override
		protected Bitmap doInBackground(Object... params) {
			// params[0] is the URL passed to execute in onCreate. The downloaded bitmap is also
			// kept in bmp so that finish() can recycle the full-size original.
			String url = (String) params[0];
			String cacheDir = PicUtil.makeDirs(MerchantCreditsInfoActivity.this, ".dwcache/").getAbsolutePath();  
			bmp = PicUtil.loadImageUrl(cacheDir, url);
			return bmp;
		}
		
		
		protected void onPostExecute(Bitmap result) {
			// When the task returns no bitmap, or one that finish() has already recycled, the
			// placeholder stays.
			if (result!=null && !result.isRecycled()) {
				// This scale factor makes the image exactly imgwidth wide while keeping its aspect
				// ratio. With imgwidth 470 and a 940x600 image, fb is 0.5 and the height becomes
				// 300.
				double fb = (double)imgwidth/result.getWidth();
				int imgHeight = (int) (result.getHeight() * fb);
				discountBmp = PicUtil.resizeImage(result, imgwidth, imgHeight);
				MerchantCreditsInfoActivity.this.img.setImageBitmap(discountBmp);
			}
		}	   	
    }
	
	/*商户意见反馈*/
	View.OnClickListener feedbackButton = new View.OnClickListener() {
		public void onClick(View v) {
			Intent newIntent = new Intent();
			newIntent.setClass(MerchantCreditsInfoActivity.this, FeedBackActivity.class);
			// Passes the record's name along with the merchant id to the feedback screen.
			newIntent.putExtra("msn", SystemUtil.isStrNull(map.get("name")));
			// The merchant id comes from the launching intent, not from the loaded record.
			newIntent.putExtra("mcid", MerchantCreditsInfoActivity.this.pmcid);
		
			
			startActivity(newIntent);
		}
	};
}
