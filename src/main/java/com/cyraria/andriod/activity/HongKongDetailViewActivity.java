/*
 * Shows the details of one Hong Kong merchant discount whose id comes in the "hid" extra. onCreate
 * stacks two inflated header layouts in a vertical LinearLayout and loads the record from
 * HongKongDBHelper. It fills each text view from the record and wires tap handlers for dialing,
 * the map screen and the web link. The image shows a placeholder first; DiscountImgTask then
 * downloads the real image, writes the cache file location into cacheDir and shows a width-scaled
 * copy. The fields bmp, discountBmp and cacheDir are shared between that task, the image tap
 * handler and finish().
 */
package com.cyraria.andriod.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.db.helper.HongKongDBHelper;
import com.cyraria.andriod.activity.util.Statistics;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.PicUtil;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.MerchantHKDiscount;

import java.io.File;

/**
 *@category 香港积分商城详细
 *
 */
public class HongKongDetailViewActivity extends BaseActivity {
	private String hid;
	private MerchantHKDiscount hongkong;
	private TextView hongkongName;
	private TextView hongkongEndTime;	
	private TextView hongkongAddress;
	private TextView hongkongTelephone;
	private TextView hongkongDs;
	private TextView hongkongLocation;
	private TextView hongkongUrl;
	private TextView mName;
	private Bitmap	bmp		  	= null;
	Bitmap			discountBmp = null;
	File			cacheDir	= null;
	ImageView		hongkongImg;
	private String	url;
	String			positions;
	HongKongDBHelper		hongKongDBHelper;
	CurrentUserDBHelper		currentUserDBHelper;
	LinearLayout li;
	String			hongkongsysimg;
	int				imgwidth;
	TextView titleView;
	private LayoutInflater layoutinflate;
	private LayoutInflater listlayout;
	public TextView hkStartTime;
	@Override
	public void onCreate(Bundle savedInstanceState){
		// Android requires window features to be requested before any content is set, so this call
		// must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		LinearLayout myLayout = new LinearLayout(this);
		myLayout.setOrientation(LinearLayout.VERTICAL);
		
		layoutinflate = getLayoutInflater();
		listlayout = getLayoutInflater();
		
		View topHead = layoutinflate.inflate(R.layout.discountinfo_header, null);
		View list = listlayout.inflate(R.layout.hongkong_header, null);
		myLayout.addView(topHead);
		myLayout.addView(list);
		setContentView(myLayout);
		hongKongDBHelper = new HongKongDBHelper(this.getApplicationContext(), "hongkongDBHelper", null, DWConstants.SQLite_VERSION);
		currentUserDBHelper=new CurrentUserDBHelper(this.getApplicationContext(), "currentUserDBHelper", null, DWConstants.SQLite_VERSION);		
		
		// These lookups run after setContentView, so they can find views from both inflated
		// headers.
		mName = (TextView) findViewById(R.id.h_discount_mname);
		hongkongName = (TextView) findViewById(R.id.h_discount_name);
		hongkongEndTime=(TextView)findViewById(R.id.h_discount_endtime);		
		hongkongAddress=(TextView)findViewById(R.id.h_discount_address);
		hongkongUrl=(TextView)findViewById(R.id.h_textMcUrl);
		hongkongTelephone=(TextView)findViewById(R.id.h_discount_telephone);
		hongkongImg=(ImageView)findViewById(R.id.h_discount_img);
		hongkongDs=(TextView)findViewById(R.id.h_discount_ds);
		hongkongLocation=(TextView)findViewById(R.id.h_discount_location);
		li=(LinearLayout)findViewById(R.id.LinearLayout01);
		
		Bundle extras = getIntent().getExtras();
		// The screen width is stored so onPostExecute can scale the downloaded image to fill the
		// width.
		imgwidth=getWindowManager().getDefaultDisplay().getWidth();
		titleView=(TextView)findViewById(R.id.dis_title);
		// Without extras nothing is loaded and hongkong stays null, but the image and URL tap
		// handlers below are still attached.
		if (extras != null) {
			hid = extras.getString("hid");
			hongkong = hongKongDBHelper.load(hid);	

			positions=extras.getString("selected");
			
			//统计
			Statistics.statistics(this,
					SystemUtil.getUserStats(currentUserDBHelper.getCurrentUid(),Integer.parseInt(hid), 3, "1"),
							this.getApplicationContext());
			
			// Every field uses the same test: null, the literal text "null" or an empty string
			// sets the view to GONE so it takes no space; otherwise it is shown, usually with a
			// string-resource prefix.
			if(hongkong.getMname()==null||"null".equals(hongkong.getMname())||"".equals(hongkong.getMname())){
				mName.setVisibility(View.GONE);
			}else{
				mName.setVisibility(View.VISIBLE);
				mName.setText(hongkong.getMname());
			}
			
			titleView.setText(hongkong.getProductName());
			if(hongkong.getProductName()==null||"null".equals(hongkong.getProductName())||"".equals(hongkong.getProductName())){
				hongkongName.setVisibility(View.GONE);
				
			}else{
				hongkongName.setVisibility(View.VISIBLE);
				hongkongName.setText(hongkong.getProductName());
			}
			
			if(hongkong.getDescription()==null||"null".equals(hongkong.getDescription())||"".equals(hongkong.getDescription())){
				hongkongDs.setVisibility(View.GONE);
			}else{
				hongkongDs.setVisibility(View.VISIBLE);
				hongkongDs.setText(hongkong.getDescription());
			}
			if(hongkong.getExpirationDate()==null||"null".equals(hongkong.getExpirationDate())||"".equals(hongkong.getExpirationDate())){
				hongkongEndTime.setVisibility(View.GONE);				
			}else{
				hongkongEndTime.setVisibility(View.VISIBLE);
				hongkongEndTime.setText(getString(R.string.hk_end_time)+hongkong.getExpirationDate());
				
			}
			if(hongkong.getLocation()==null||"null".equals(hongkong.getLocation())||"".equals(hongkong.getLocation())){
				hongkongAddress.setVisibility(View.GONE);
				
			}else{
				hongkongAddress.setVisibility(View.VISIBLE);
				hongkongAddress.setText(getString(R.string.hk_add)+hongkong.getLocation());
			}
			if(hongkong.getUrl()==null||"null".equals(hongkong.getUrl())||"".equals(hongkong.getUrl())){
				hongkongUrl.setVisibility(View.GONE);
				
			}else{
				hongkongUrl.setVisibility(View.VISIBLE);
				hongkongUrl.setText(getString(R.string.hk_internet)+hongkong.getUrl());
			}
			
			// A missing phone number also hides the LinearLayout01 container, not only the text
			// view.
			if(hongkong.getRelationmobile()==null||"null".equals(hongkong.getRelationmobile())||"".equalsIgnoreCase(hongkong.getRelationmobile())){
				hongkongTelephone.setVisibility(View.GONE);
				li.setVisibility(View.GONE);
			}else{
				hongkongTelephone.setVisibility(View.VISIBLE);
				hongkongTelephone.setText(getString(R.string.call_merchant)+hongkong.getRelationmobile());
			}
			
			// Only the latitude is checked here; the longitude is checked when addressClick runs.
			if(hongkong.getLatitude()==null||"null".equals(hongkong.getLatitude())||"".equals(hongkong.getLatitude())){
				hongkongLocation.setVisibility(View.GONE);
				
			}else{
				hongkongLocation.setVisibility(View.VISIBLE);
				hongkongLocation.setOnClickListener(addressClick);
			}
			// The dial listener is attached even when the view is GONE, because a GONE view
			// receives no taps.
			hongkongTelephone.setOnClickListener(telClickListener);
			// The location label is a fixed resource string and does not come from the record.
			hongkongLocation.setText(getString(R.string.hk_make_address));
			hongkongsysimg=SystemUtil.isStrNull(hongkong.getImagesrc());
			
			// The default_discount placeholder is shown until the background task replaces it;
			// with no image source the ImageView keeps its layout content.
			if(hongkongsysimg!=null && !"".equals(hongkongsysimg)){
				discountBmp = PicUtil.readBitMap(HongKongDetailViewActivity.this, R.drawable.default_discount);
				hongkongImg.setImageBitmap(discountBmp);
				DiscountImgTask discountImgTask= new DiscountImgTask();
				discountImgTask.execute(hongkongsysimg);
			}
		}
		hongkongImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 图片下载完成后才能放大查看
				if((null!=cacheDir && cacheDir.exists()) ){
					Intent intent=new Intent();
					intent.setClass(HongKongDetailViewActivity.this, ImageZoomActivity.class);
					intent.putExtra("path", cacheDir.getAbsolutePath());
					startActivity(intent);
				}
								
			}
		});
		hongkongUrl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The link opens only while DWConstants.httpSwitch is on.
				if(DWConstants.httpSwitch){
					try {
						if (hongkong.getUrl() != null
								&& !"".equals(hongkong.getUrl())) {
							url = hongkong.getUrl();
							if (url.startsWith("http://")
									|| url.startsWith("https://")) {
								Intent intent = new Intent(
										Intent.ACTION_VIEW, Uri
												.parse(hongkong.getUrl()));
								startActivity(intent);
							} else {
								Intent intent = new Intent(
										Intent.ACTION_VIEW, Uri
												.parse("http://"
														+ hongkong
																.getUrl()));
								startActivity(intent);
							}
						}
					} catch (Exception e) {
						// Failures such as no activity being able to handle the intent are caught
						// and logged, so a tap cannot crash the screen.
						SystemUtil.Log("hongkongUrl.setOnClickListener", e.getMessage(),"e");
					}
				}
				
			}
		});
	}
	
	
	/**
	 * doInBackground runs on a worker thread and onPostExecute runs on the UI thread, so only
	 * onPostExecute touches hongkongImg.
	 */
	private class DiscountImgTask extends AsyncTask<Object, Object, Bitmap> {

		@Override
		protected Bitmap doInBackground(Object... params) {
			String url=(String) params[0];
				// This local cacheDir string shadows the field, so the field is set explicitly
				// through HongKongDetailViewActivity.this.
				String cacheDir = PicUtil
				.makeDirs(HongKongDetailViewActivity.this, ".dwcache/").getAbsolutePath();
				// The download is kept in the field bmp so that finish() can recycle it.
				bmp=PicUtil.loadImageUrl(cacheDir, url);
				HongKongDetailViewActivity.this.cacheDir = PicUtil.cacheFile(cacheDir, url);
			return bmp;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			if(null!=result && !result.isRecycled()){
				// The scale keeps the aspect ratio at full screen width; for example, imgwidth 720
				// and a 360x240 bitmap give a scale of 2.0 and a height of 480.
				double scale = (double)imgwidth /result.getWidth();
				int height=(int)(result.getHeight()*scale);	
				discountBmp = PicUtil.resizeImage(
						result, imgwidth,height);
				hongkongImg.setImageBitmap(discountBmp);
			}
		}
		
	}
	
	@Override
	public void finish() {
		super.finish();
		// The view is cleared before the bitmaps are recycled, so it never draws a recycled
		// bitmap.
		hongkongImg.setImageBitmap(null);
		if(null!=bmp && !bmp.isRecycled()){
			bmp.recycle();
			bmp=null;
		}
		if(null!=discountBmp && !discountBmp.isRecycled()){
			discountBmp.recycle();
			discountBmp=null;
		}
		
    }
	View.OnClickListener telClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// DIAL opens the dialer with the number filled in and does not place the call itself.
			Intent intent = new Intent("android.intent.action.DIAL", Uri
					.parse("tel:"+hongkong.getRelationmobile()));

			startActivity(intent);

		}
	};
	View.OnClickListener addressClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// AddressActivity opens only when SystemUtil.isNullJudge accepts the longitude.
			// CLEAR_TOP brings an existing AddressActivity forward and removes any activities
			// above it.
			if(SystemUtil.isNullJudge(hongkong.getLongitude())){
				Intent intent = new Intent();
				intent
						.setClass(
								HongKongDetailViewActivity.this,
								AddressActivity.class)
						.addFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// The extras go out under these exact key strings, including "laitude"; the
				// receiving side gets the values only under these spellings.
				intent.putExtra("addressname", hongkong.getAddressName());
				intent.putExtra("laitude", hongkong.getLatitude());
				intent.putExtra("longitude", hongkong
						.getLongitude()); 
				intent.putExtra("location", hongkong.getLocation());
				startActivity(intent);
			}
			
			
		}
	};
}
