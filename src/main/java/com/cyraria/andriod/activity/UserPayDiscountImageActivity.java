/*
 * Shows one stored pay-discount record, chosen by the "mid" extra, as a full-screen detail page
 * with a downloaded coupon image. onCreate checks for a logged-in user and loads records through
 * UserPayDiscountDBHelper. If the record is already stored locally, the page is drawn at once;
 * otherwise RefreshDate is asked to fetch it and the activity waits for contentHandler. Every
 * render path calls loadUserVipInfo and then setSmallVipView. setSmallVipView inflates the layout,
 * fills or hides each field and starts DiscountImgTask. That task downloads the image off the UI
 * thread and scales it to the screen width saved in imgwidth during onCreate.
 */
package com.cyraria.andriod.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.db.helper.UserPayDiscountDBHelper;
import com.cyraria.andriod.activity.util.RefreshDate;
import com.cyraria.andriod.activity.util.Statistics;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.PicUtil;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.UserPayDiscount;

import dalvik.system.VMRuntime;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * 客人折扣码
 */
public class UserPayDiscountImageActivity extends Activity
{
	
	
	int mPosition;
	
	/**
	 * Cleared before loadAll in onCreate, so it holds only the rows from the latest load.
	 */
	ArrayList<WeakHashMap<String, Object>> mapList = new ArrayList<WeakHashMap<String, Object>>();

	UserPayDiscountDBHelper userPayDiscountDBHelper;

	String type;
	
	ProgressDialog mProgressDialog;
	
	LinearLayout nameOut,telOut,addressOut,infoOut,urlOut,endtimeOut,passwordOut;
	TextView textName,textTel,textAddress,textInfo,textMcUrl,textEndTime,payPassword;
	TextView textMname,textMname_l,KeyPassword,KeyPassword_l;
	TextView textTel_l,textAddress_l,textInfo_l,textMcUrl_l,textEndTime_l,password_l;
	ImageView discountImg;
	Button share,recommend;
	
	Drawable[] drawables;
	
	//当前用户信息
	CurrentUserDBHelper currentUserDBHelper;
	
	PayImageAdapter imageAdapter;
	
	/**
	 * The record being shown. It is null until loadUserVipInfo runs, and setSmallVipView reads it
	 * without a null check, so that call order must hold.
	 */
	UserPayDiscount userPayDiscount;
	
	String mid,url;
	
	boolean islogin=false;
	
	/**
	 * Screen width in pixels, captured in onCreate. DiscountImgTask scales the downloaded image to
	 * this width.
	 */
	int imgwidth;
	
	/**
	 * discountBmp is the bitmap currently in discountImg: first the placeholder, then the scaled
	 * download. bmp holds the raw download and is written on the background thread.
	 */
	Bitmap discountBmp=null,bmp=null;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		VMRuntime.getRuntime().setMinimumHeapSize(10 * 1024 * 1024); //设置堆内存大小 10Mb
		// Window features must be requested before any content is set. Here setContentView only
		// happens later, in setSmallVipView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		mProgressDialog = SystemUtil.isDialog(this);
		
		imgwidth = getWindowManager().getDefaultDisplay().getWidth();
		
		//判断用户是否登陆，没有登陆则跳转登陆页面
		currentUserDBHelper = new CurrentUserDBHelper(getApplicationContext(),
				"currentUserDBHelper", null, DWConstants.SQLite_VERSION);
		
		// A missing name or password opens the registration screen, but this activity is not
		// finished and keeps loading underneath it.
		if(currentUserDBHelper.getCurrentUserName()==null||currentUserDBHelper.getCurrentUserPwd()==null)
		{
			try
			{
				Intent intent=new Intent();
				intent.putExtra("needWait", false);
				intent.setClass(this, RegisterTabBarAcivity.class);
				startActivity(intent);
			}
			catch (Exception e) {
				SystemUtil.Log(e);
			}
			
			
		}
		
		Bundle extras = this.getIntent().getExtras();
		if (extras != null)
		{
			userPayDiscountDBHelper = new UserPayDiscountDBHelper(this, "userPayDiscountDBHelper", null, DWConstants.SQLite_VERSION);

			mid = extras.getString("mid");
			
			
			islogin=extras.getBoolean("islogin");
			
			mapList.clear();
			userPayDiscountDBHelper.loadAll(mapList);
			
			
			// A null type skips the local-or-remote check and renders straight from the database.
			// The statistics call that follows parses mid with Integer.parseInt, so a non-numeric
			// mid throws NumberFormatException here.
			type = extras.getString("type");
				
			// 统计桌数据
			Statistics.statistics(this,
					SystemUtil.getUserStats(currentUserDBHelper.getCurrentUid(), Integer.parseInt(mid), 5, "1"), getApplicationContext());
		}
		
		
		if(type != null)
		{

			//判断在本地库是否已存在该项数据
			int count = userPayDiscountDBHelper.countMid(mid);
			// 根据类型与上次刷新时间比较，根据需求刷新页面
				
			if(count >= 1)	//存在则不进行网络重新获取
			{ 
				
				loadUserVipInfo(mid);
				
				setSmallVipView();
			
			}
			else		//不存在则进行网络重新获取
			{
				
				// With no local row, RefreshDate is handed contentHandler. A true return closes
				// the activity at once; otherwise no layout is set until the handler receives what
				// == 1 and renders.
				if(RefreshDate.Handler(type, contentHandler, getApplicationContext(), currentUserDBHelper.getCurrentUid(), mid))
				{
					finish();
				}

			}
		}
		else
		{
			
			loadUserVipInfo(mid);
			
			setSmallVipView();
		}
		
		
	}
		
	
	/**
	 * 内容页面刷新
	 */
	Handler contentHandler = new Handler()
	{
		
		// A value of 1 loads the now-stored record and renders it, and 0 shows a network-error
		// toast and closes; any other value is ignored. Any exception while rendering closes the
		// activity instead of propagating.
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			try
			{
				
				
				if(msg.what == 1)	//页面刷新
				{
					loadUserVipInfo(mid);
					
					setSmallVipView();
				}
				else if(msg.what == 0)
				{
					Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			catch(Exception e)
			{
				finish();
			}
		}
	};	

	
	
	/**
	 * Inflates user_pay_gallery on every call, so all view fields are looked up again afterwards.
	 * It also dismisses the progress dialog created in onCreate.
	 */
	void setSmallVipView(){
		
		setContentView(R.layout.user_pay_gallery);
		
		RelativeLayout slayout=(RelativeLayout)findViewById(R.id.vip_pay_layout);
		slayout.setVisibility(View.VISIBLE);
		
		//关闭进度框
		if(mProgressDialog!=null)
		{
			mProgressDialog.dismiss();
		}	
		
		nameOut = (LinearLayout)findViewById(R.id.vip_mnamne_out);
		telOut = (LinearLayout)findViewById(R.id.vip_tel_out);
		addressOut = (LinearLayout)findViewById(R.id.address_out);
		infoOut = (LinearLayout)findViewById(R.id.vip_info_out);
		urlOut = (LinearLayout)findViewById(R.id.vip_url_out);
		endtimeOut = (LinearLayout)findViewById(R.id.vip_endtime_out);
		passwordOut=(LinearLayout)findViewById(R.id.vip_password_out);
		
		share = (Button)findViewById(R.id.user_vip_share);
		recommend = (Button)findViewById(R.id.user_recommend);
		textName = (TextView)findViewById(R.id.vip_vname);
		textTel = (TextView)findViewById(R.id.vip_tel);
		textMname=(TextView)findViewById(R.id.vip_mname);
		
		textInfo = (TextView)findViewById(R.id.vip_info);
		textAddress = (TextView)findViewById(R.id.vip_address);
		textMcUrl = (TextView)findViewById(R.id.textMcUrl);
		textEndTime = (TextView)findViewById(R.id.endtime);
		payPassword=(TextView)findViewById(R.id.pay_password);
		
		textTel_l = (TextView)findViewById(R.id.vip_tel_l);
		textMname_l=(TextView)findViewById(R.id.vip_mname_l);
		textInfo_l = (TextView)findViewById(R.id.vip_info_l);
		textAddress_l = (TextView)findViewById(R.id.mer_address);
		textMcUrl_l = (TextView)findViewById(R.id.textMcUrl_l);
		textEndTime_l = (TextView)findViewById(R.id.endtime_l);
		password_l=(TextView)findViewById(R.id.password_l);
		discountImg=(ImageView)findViewById(R.id.vip_pay_img);
		
		textName.setText(userPayDiscount.getMname());
		
		// The account and password steps below set nameOut several times, but the product-name
		// check further down sets it in both branches, so that check alone decides nameOut's final
		// visibility.
		if(userPayDiscount.getKeyAcount()!=null || "".equals(userPayDiscount.getKeyPassword())){
			nameOut.setVisibility(View.GONE);
		}
		
		if(userPayDiscount.getKeyAcount()!=null || userPayDiscount.getKeyPassword()==null){
			payPassword.setText(getString(R.string.buy_no)+userPayDiscount.getKeyAcount());
		}
		
		// The text from the buy_no step survives only when account and password are both null;
		// every other case reaches the else branch, which replaces it. For example, account A1 and
		// password p give the buy_no label plus A1, a newline, then the password label plus p.
		if(userPayDiscount.getKeyAcount()==null && userPayDiscount.getKeyPassword()==null){
			nameOut.setVisibility(View.VISIBLE);
			payPassword.setVisibility(View.VISIBLE);
			password_l.setVisibility(View.VISIBLE);
		}else{
			payPassword.setText(getString(R.string.buy_no)+userPayDiscount.getKeyAcount()+"\n"+getString(R.string.user_ext_provider_password)+userPayDiscount.getKeyPassword());
			payPassword.setVisibility(View.VISIBLE);
			password_l.setVisibility(View.VISIBLE);
			nameOut.setVisibility(View.VISIBLE);
		}
		
		
		// Product name, phone, address and site URL count as absent when null, empty or the
		// literal string "null"; an absent field hides its row and labels.
		if(userPayDiscount.getProductName()==null || userPayDiscount.getProductName().equals("") || userPayDiscount.getProductName().equals("null"))
		{
			nameOut.setVisibility(View.GONE);
			textMname.setVisibility(View.GONE);
			textMname_l.setVisibility(View.GONE);
		}else{
			nameOut.setVisibility(View.VISIBLE);
			textMname.setVisibility(View.VISIBLE);
			textMname_l.setVisibility(View.VISIBLE);
			textMname.setText(userPayDiscount.getProductName());
		}
		
		if(userPayDiscount.getRelationmobile()==null || userPayDiscount.getRelationmobile().equals("") || userPayDiscount.getRelationmobile().equals("null"))
		{
			telOut.setVisibility(View.GONE);
			textTel.setVisibility(View.GONE);
			textTel_l.setVisibility(View.GONE);
		}
		else
		{
			telOut.setVisibility(View.VISIBLE);
			textTel.setVisibility(View.VISIBLE);
			textTel_l.setVisibility(View.VISIBLE);
			
			textTel.setText(userPayDiscount.getRelationmobile()+"("+getString(R.string.make_call_b)+")");
		}
		
		if(userPayDiscount.getLocation()!=null && !userPayDiscount.getLocation().equals("null") && !userPayDiscount.getLocation().equals("") && !userPayDiscount.getLocation().equals(null))
		{
			textAddress.setVisibility(View.VISIBLE);
			textAddress_l.setVisibility(View.VISIBLE);
			textAddress.setText(userPayDiscount.getLocation());
		}
		else
		{
			textAddress.setVisibility(View.GONE);
			textAddress_l.setVisibility(View.GONE);
			addressOut.setVisibility(View.GONE);
		}
		// Description is hidden only for null or "null"; an empty string still shows an empty row.
		if(userPayDiscount.getDescription()!=null && !userPayDiscount.getDescription().equals("null"))
		{
			textInfo.setVisibility(View.VISIBLE);
			textInfo_l.setVisibility(View.VISIBLE);
			textInfo.setText(userPayDiscount.getDescription());
		}
		else
		{
			textInfo.setVisibility(View.GONE);
			textInfo_l.setVisibility(View.GONE);
			infoOut.setVisibility(View.GONE);
		}
		if(userPayDiscount.getMcUrl()!=null && !userPayDiscount.getMcUrl().equals("")&& !userPayDiscount.getMcUrl().equals("null"))
		{
			textMcUrl.setVisibility(View.VISIBLE);
			textMcUrl_l.setVisibility(View.VISIBLE);
			textMcUrl.setText(userPayDiscount.getMcUrl());
		}
		else
		{
			textMcUrl.setVisibility(View.GONE);
			textMcUrl_l.setVisibility(View.GONE);
			urlOut.setVisibility(View.GONE);
		}
		
		// Only the expiration date is displayed, but the row stays hidden unless both the
		// effective and expiration dates are set.
		if(userPayDiscount.getEffectiveDate()==null||userPayDiscount.getExpirationDate()==null)
		{
			textEndTime.setVisibility(View.GONE);
			textEndTime_l.setVisibility(View.GONE);
			endtimeOut.setVisibility(View.GONE);
		}
		else
		{
			textEndTime.setVisibility(View.VISIBLE);
			textEndTime_l.setVisibility(View.VISIBLE);
			textEndTime.setText(SystemUtil.getVipDateString(userPayDiscount.getExpirationDate()));
		}
		
		
		// Placeholder that stays in place until DiscountImgTask delivers a usable bitmap.
		discountBmp=PicUtil.readBitMap(this, R.drawable.default_discount);
		discountImg.setImageBitmap(discountBmp);
		
		DiscountImgTask discountImgTask=new DiscountImgTask();
		discountImgTask.execute(userPayDiscount.getImgsrc());
		
		textTel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+userPayDiscount.getRelationmobile()));
				startActivity(intent);
				
			}
		});
		
		share.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Passes the merchant name, mid as upid, the formatted expiry and a fixed type "7"
				// to the roster screen.
				Intent intent = new Intent(UserPayDiscountImageActivity.this, UserRostersTabBarActivity.class);
				intent.putExtra("merchantname",userPayDiscount.getMname());
				intent.putExtra("upid",mid);
				intent.putExtra("endtime",SystemUtil.getVipDateString(userPayDiscount.getExpirationDate()));
				intent.putExtra("type", "7");
				UserPayDiscountImageActivity.this.startActivity(intent);
			}
		});
				
		textMcUrl.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if(DWConstants.httpSwitch)
				{
					try
					{
						
						
						if(userPayDiscount.getMcUrl()!=null && !"".equals(userPayDiscount.getMcUrl()))
						{
							url = userPayDiscount.getMcUrl();

							if(!url.startsWith("http://") && !url.startsWith("https://"))
							{
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+userPayDiscount.getMcUrl()));
								startActivity(intent);
							}
							else
							{
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(userPayDiscount.getMcUrl()));
								startActivity(intent);
							}
						}
					}
					catch (Exception e)
					{
						SystemUtil.Log(e);
					}
				}
				
			}
			
		});
		
	}
	
	
	/**
	 * Reads the record for the activity's mid from the local database into userPayDiscount. It
	 * must run before setSmallVipView.
	 */
	private void loadUserVipInfo(String mid)
	{
		userPayDiscount=userPayDiscountDBHelper.loadUserPayDiscountBypid(this.mid);
	}
	
	/**
	 * cleanCache runs only when an adapter exists; onPause performs the same release.
	 */
	public void finish()
	{
		super.finish();
		if(imageAdapter!=null)
		{
			imageAdapter.cleanCache();
		}
		
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		if(imageAdapter!=null)
		{
			imageAdapter.cleanCache();
		}
	}
	
	
	/**
	 * 获取图片信息
	 */
	private class DiscountImgTask extends AsyncTask<Object, Object, Bitmap>
	{
		
		/**
		 * Runs on a worker thread. It resolves the .dwcache directory through PicUtil and passes
		 * that path and the URL to PicUtil.loadImageUrl.
		 */
		@Override
		protected Bitmap doInBackground(Object... params)
		{
			String url=(String)params[0];
			
			String path=PicUtil.makeDirs(UserPayDiscountImageActivity.this,".dwcache/").getAbsolutePath();
			bmp=PicUtil.loadImageUrl(path, url);
			return bmp;
			
		}

		/**
		 * On the UI thread, scales a usable result to the screen width while keeping its aspect
		 * ratio. With a 720-pixel screen and a 480x320 image, ratio is 1.5 and the height becomes
		 * 480. A null or recycled bitmap leaves the placeholder showing.
		 */
		@Override
		protected void onPostExecute(Bitmap result)
		{
			if(result!=null&&!result.isRecycled())
			{
				double ratio=(double)imgwidth/(double)result.getWidth();
				
				int imgHeight=(int)(result.getHeight()*ratio);
				
				discountBmp=PicUtil.resizeImage(result, imgwidth, imgHeight);

				discountImg.setImageBitmap(discountBmp);
			}
		}
		
		
	}
	
	

}
