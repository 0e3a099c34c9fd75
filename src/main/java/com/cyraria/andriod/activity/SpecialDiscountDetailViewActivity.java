/*
 * Shows the details of one special discount. onCreate reads the "sdid" and "type" extras and first
 * looks the discount up in the local table. When a type is given and no row exists, it asks
 * RefreshDate to fetch the discount, and contentHandler receives the outcome. setConter fills the
 * views from the shared specialDiscount field, starts DiscountImgTask to download and scale the
 * image, records a view statistic and wires the taps for image zoom, dialing, the map and sharing.
 * The image task sets cacheDir and resultBmp, which the image tap and finish() read later.
 */
package com.cyraria.andriod.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.db.helper.SpecialDiscountDBHelper;
import com.cyraria.andriod.activity.util.RefreshDate;
import com.cyraria.andriod.activity.util.Statistics;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.PicUtil;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.SpecialDiscount;

import java.io.File;

public class SpecialDiscountDetailViewActivity extends BaseActivity {

	TextView discountName;
	TextView discountEndTime;
	TextView discountAddress;
	TextView discountTelephone;
	ImageView discountImg;
	TextView discountInfo;
	TextView title;
	Button recommend;
	// 加载条
	ProgressDialog mProgressDialog;
	TextView address;
	/**
	 * Discount id taken from the intent; setConter passes it through Integer.parseInt, so it must
	 * be numeric by the time content is shown.
	 */
	String sdid;
	// 网络请求类型
	String type;
	SpecialDiscountDBHelper specialDiscountDBHelper;
	SpecialDiscount specialDiscount;
	CurrentUserDBHelper currentUserDBHelper;
	/**
	 * Screen width in pixels, used as the target width when DiscountImgTask scales the downloaded
	 * image.
	 */
	int imgwidth;
	LinearLayout phonelayout;
	/** 优惠图片的tmp 路径 不是根路径 */
	File cacheDir = null;

	// 电话
	Integer telephone = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(this);
		// 布置填充器
		LayoutInflater inflate = this.getLayoutInflater();
		layout.setOrientation(LinearLayout.VERTICAL);
		View specialdiscountinfo = inflate
				.inflate(R.layout.specialdiscountinfo, null);
		layout.addView(specialdiscountinfo);
		setContentView(layout);
		mProgressDialog = SystemUtil.isDialog(this);
		// 数据库操作
		specialDiscountDBHelper = new SpecialDiscountDBHelper(
				getApplicationContext(), "specialDiscountDBHelper", null,
				DWConstants.SQLite_VERSION);
		currentUserDBHelper = new CurrentUserDBHelper(getApplicationContext(),
				"currentUserDBHelper", null, DWConstants.SQLite_VERSION);
		imgwidth = getWindowManager().getDefaultDisplay().getWidth();
		if (getIntent().getExtras() != null) {
			sdid = getIntent().getExtras().getString("sdid");
			type = getIntent().getExtras().getString("type");
			// With a type, a missing local row triggers a network refresh that contentHandler
			// answers. If RefreshDate.Handler returns true, the screen closes at once.
			if (type != null) {
				specialDiscount = specialDiscountDBHelper.load(SystemUtil
						.isStringNull(sdid));
				if (specialDiscount != null) {
					setConter();
				} else {
					if (RefreshDate.Handler(type, contentHandler,
							getApplicationContext(),
							currentUserDBHelper.getCurrentUid(), sdid)) {
						// 返回列表页面
						finish();
					}
				}
			} else if (sdid != null && !"".equals(sdid)) {
				// Without a type only the local row is used; if it is absent nothing is filled in
				// and the content layout stays hidden.
				specialDiscount = specialDiscountDBHelper.load(sdid);
				if (specialDiscount != null) {
					setConter();
				}
			}
		}
	}

	/**
	 * 设置内容
	 */
	void setConter() {
		// Requires specialDiscount to be non-null; it is reached from onCreate and from
		// contentHandler after a successful refresh.
		LinearLayout slayout = (LinearLayout) findViewById(R.id.s_discount_layout);
		// The content layout stays hidden until a discount has been loaded.
		slayout.setVisibility(View.VISIBLE);
		// The loading dialog came from SystemUtil.isDialog in onCreate and is closed once content
		// is ready.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		title = (TextView) findViewById(R.id.ss_discount_title);
		address = (TextView) findViewById(R.id.s_discount_address);
		recommend = (Button) findViewById(R.id.recommend);

		discountName = (TextView) findViewById(R.id.s_discount_title);
		discountEndTime = (TextView) findViewById(R.id.s_discount_endtime);
		// address (looked up above) and discountAddress are the same view, so the map tap listener
		// sits on the text that shows the location.
		discountAddress = (TextView) findViewById(R.id.s_discount_address);
		discountTelephone = (TextView) findViewById(R.id.s_discount_telephone);
		discountImg = (ImageView) findViewById(R.id.s_discount_img);
		discountInfo = (TextView) findViewById(R.id.s_discount_info);
		phonelayout = (LinearLayout) findViewById(R.id.phonelayout);

		title.setText(specialDiscount.getMerchantname());// 标题
		discountName.setText(specialDiscount.getProductName());// 优惠名称
		discountInfo.setText(specialDiscount.getDescription());// 优惠详细信息
		discountEndTime.setText(getString(R.string.end_time)
				+ specialDiscount.getUseEndTimeStr());// 优惠时间
		// 地址
		discountAddress.setText(getString(R.string.userinfo_address)
				+ specialDiscount.getLocation());
		// 设置电话
		String mobile = specialDiscount.getRelationmobile();
		// A missing number can arrive as the literal text "null"; either form hides both the
		// number and its surrounding row.
		if (mobile == null || mobile.equals("null")) {
			discountTelephone.setVisibility(View.GONE);
			phonelayout.setVisibility(View.GONE);
		} else {
			discountTelephone.setVisibility(View.VISIBLE);
			discountTelephone.setText("" + specialDiscount.getRelationmobile());
		}

		recommend.setText(getString(R.string.recommend));

		// 加载提示的图片图片
		resultBmp = PicUtil.readBitMap(this, R.drawable.hot_image_loading);
		// The placeholder is stored in resultBmp so finish() can recycle whichever bitmap is
		// currently shown, placeholder or downloaded.
		discountImg.setImageBitmap(resultBmp);
		DiscountImgTask task = new DiscountImgTask();
		// The image URL becomes params[0] in doInBackground.
		task.execute(specialDiscount.getImageSrc());
		// 统计次数
		Statistics.statistics(SpecialDiscountDetailViewActivity.this,
				SystemUtil.getUserStats(currentUserDBHelper.getCurrentUid(),
						Integer.parseInt(sdid), 5, "1"),
				getApplicationContext());

		// Zoom opens only after the task has set cacheDir and the cached file exists; before that,
		// taps do nothing.
		discountImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 图片下载完成后才能放大查看
				if (cacheDir != null && cacheDir.exists()) {
					Intent intent = new Intent();
					intent.setClass(SpecialDiscountDetailViewActivity.this,
							ImageZoomActivity.class);
					intent.putExtra("path", cacheDir.getAbsolutePath());
					startActivity(intent);
				}
			}
		});

		discountTelephone.setOnClickListener(TelephoneClickListener);
		recommend.setOnClickListener(recommendClickListene);
		address.setOnClickListener(addressClickListener);

	}

	/**
	 * 地址
	 */
	android.view.View.OnClickListener addressClickListener = new android.view.View.OnClickListener() {

		public void onClick(View v) {

			// The map screen opens only when SystemUtil.isAddNull approves the coordinates and
			// address name; the coordinates are then passed as doubles after isDoubleNull.
			if (SystemUtil.isAddNull(specialDiscount.getLatitude(),
					specialDiscount.getLongitude(),
					specialDiscount.getAddressname())) {

				Intent intent = new Intent();
				intent.setClass(SpecialDiscountDetailViewActivity.this,
						AddressActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("addressname",
						specialDiscount.getAddressname());

				intent.putExtra("latitude", Double
						.parseDouble(SystemUtil.isDoubleNull(specialDiscount
								.getLatitude())));
				intent.putExtra("longitude", Double
						.parseDouble(SystemUtil.isDoubleNull(specialDiscount
								.getLongitude())));
				intent.putExtra("location", specialDiscount.getLocation());
				startActivity(intent);
			}

		}
	};
	/**
	 * 推荐
	 */
	android.view.View.OnClickListener recommendClickListene = new android.view.View.OnClickListener() {

		public void onClick(View v) {

			Intent intent = new Intent();
			intent.setClass(SpecialDiscountDetailViewActivity.this,
					PartakeActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// 用户名称
			intent.putExtra("username", currentUserDBHelper.getCurrentUserName());
			// 结束时间
			intent.putExtra(
					"endtime",
					SystemUtil.isStrNull(specialDiscount.getUseEndTimeStr()));
			// 商家名称
			intent.putExtra(
					"merchantName",
					SystemUtil
							.isStrNull(specialDiscount.getMerchantname()));
			// 优惠券Id
			intent.putExtra("upid",
					SystemUtil.isStrNull(specialDiscount.getSid()));
			// 用户UID
			intent.putExtra("uid", SystemUtil.isStrNull(currentUserDBHelper
					.getCurrentUid()));
			// 会员卡ID
			intent.putExtra("mcid", SystemUtil.isStrNull(specialDiscount
					.getMcid()));
			// 判断优惠券和会员卡 优惠券是4
			intent.putExtra("type", "4");
			// The sharing screen gets both "type" and "share" as "4", alongside the fields it
			// needs to describe this discount.
			intent.putExtra("share", "4");
			// 内容
			intent.putExtra("merchantinfo",
					SystemUtil.isStrNull(specialDiscount.getProductName()));
			// 纬度
			intent.putExtra("latitude",
					SystemUtil.isStrNull(specialDiscount.getLatitude()));
			// 经度
			intent.putExtra("longitude",
					SystemUtil.isStrNull(specialDiscount.getLongitude()));
			// 图片的URL
			intent.putExtra("url",
					SystemUtil.isStrNull(specialDiscount.getImageSrc()));
			startActivity(intent);

		}
	};
	/**
	 * 电话监听
	 */
	View.OnClickListener TelephoneClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// ACTION_DIAL opens the dialer with the number filled in; no call is placed without
			// the user.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri
					.parse("tel:" + specialDiscount.getRelationmobile()));
			startActivity(intent);
		}
	};
	// 网络请求结果
	Handler contentHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Refresh succeeded: reload the row. If it is still missing, setConter throws on the
			// null discount, and the catch closes the screen.
			case 1:
				try {
					specialDiscount = specialDiscountDBHelper.load(SystemUtil
							.isStringNull(sdid));
					setConter();
				} catch (Exception e) {
					finish();
				}
				break;
			// Refresh failed: show a short network error and leave.
			case 0:
				// "网络异常，请稍后再试！"
				Toast.makeText(getApplicationContext(),
						getString(R.string.internet_error), Toast.LENGTH_SHORT)
						.show();
				// 直接返回上个界面
				finish();
				break;
			}
		}
	};
	Bitmap resultBmp;

	/**
	 * 加载优惠图片
	 * 
	 */
	private class DiscountImgTask extends AsyncTask<Object, Object, Bitmap> {

		@Override
		protected Bitmap doInBackground(Object... params) {
			// The single parameter is the image URL passed in from setConter.
			String url = (String) params[0];

			// Images are cached under a ".dwcache/" directory created by PicUtil.makeDirs.
			String path = PicUtil.makeDirs(
					SpecialDiscountDetailViewActivity.this, ".dwcache/")
					.getAbsolutePath();
			Bitmap bitmap = PicUtil.loadImageUrl(path, url);
			// Assigned on the background thread and read later by the image tap listener on the UI
			// thread.
			cacheDir = PicUtil.cacheFile(path, url);

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null or recycled result leaves the placeholder image in place.
			if (result != null && !result.isRecycled()) {

				// Scales to the screen width while keeping the aspect ratio: with imgwidth 1080
				// and a 540x300 image, scale is 2.0 and height is 600.
				double scale = (double) imgwidth / result.getWidth();

				int height = (int) (result.getHeight() * scale);

				resultBmp = PicUtil.resizeImage(result, imgwidth, height);
				discountImg.setImageBitmap(resultBmp);
			}

		}
	}

	@Override
	public void finish() {
		// The view is cleared before recycling so it never draws a recycled bitmap. discountImg is
		// null when content was never loaded.
		super.finish();
		// 内容未加载时图片控件尚未初始化
		if (discountImg != null) {
			discountImg.setImageBitmap(null);
		}
		if (resultBmp != null && !resultBmp.isRecycled()) {
			resultBmp.recycle();
			resultBmp = null;
		}
	}
}
