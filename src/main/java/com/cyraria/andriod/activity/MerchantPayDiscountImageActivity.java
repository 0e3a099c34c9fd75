/*
 * Shows one pay-discount product chosen by the "pid" extra and offers Alipay and UnionPay purchase
 * buttons. If the local table already holds a row for pid, the view is built at once. Otherwise a
 * progress dialog is shown and RefreshDate.Handler with type "6" is asked to fetch the row; it
 * reports through contentHandler, with what 1 meaning success. setPayDiscountView always reads the
 * record back from the database, so the fetch path must have stored it before sending 1. Both
 * buttons take the price, name, current uid and pid from that loaded record.
 */
package com.cyraria.andriod.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyraria.andriod.activity.db.helper.MerchantPayDiscountDBHelper;
import com.cyraria.andriod.activity.util.RefreshDate;
import com.cyraria.andriod.alipay.Alipay;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.PicUtil;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.MerchantPayDiscount;
import com.symebex.uppay.UpPay;

/**
 * 支付优惠详情：本地表中按 pid 读取，没有时从服务器获取；可用支付宝或银联购买
 */
public class MerchantPayDiscountImageActivity extends BaseActivity {
	String pid;
	MerchantPayDiscountDBHelper merchantPayDiscountDBHelper;
	MerchantPayDiscount merchantPayDiscount;
	ProgressDialog mProgressDialog;
	private AsyncImageLoader imageLoader = AsyncImageLoader.getIntance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before any content is set, which Android requires;
		// content is only set later in setPayDiscountView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		merchantPayDiscountDBHelper = new MerchantPayDiscountDBHelper(getApplicationContext(),
				"merchantPayDiscountDBHelper", null, DWConstants.SQLite_VERSION);
		Bundle extras = getIntent().getExtras();
		// Without extras pid stays null and is still passed to countPid below.
		if (extras != null) {
			pid = extras.getString("pid");
		}
		// 本地库已有该商品则直接显示，否则从网络获取
		if (merchantPayDiscountDBHelper.countPid(pid) >= 1) {
			setPayDiscountView();
		} else {
			mProgressDialog = SystemUtil.isDialog(this);
			// A true return is treated as a failure to start the request: the dialog closes, an
			// error toast shows and the screen finishes. A false return waits for contentHandler.
			if (RefreshDate.Handler("6", contentHandler, getApplicationContext(),
					currentUserDBHelper.getCurrentUid(), pid)) {
				mProgressDialog.dismiss();
				Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * 内容页面刷新
	 */
	Handler contentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog exists only on the network path, hence the null check.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			// Any what other than 1 counts as failure and closes the screen.
			if (msg.what == 1) {
				setPayDiscountView();
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};

	void setPayDiscountView() {
		// The record is read again each time the view is built, so a fetched row is picked up only
		// after it has been stored.
		merchantPayDiscount = merchantPayDiscountDBHelper.loadMerchantPayDiscountBypid(pid);
		setContentView(ActivityHeader.title(this, R.layout.header, R.layout.merchant_pay_discount_image));
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.merchant_pay_discount));

		((TextView) findViewById(R.id.pay_discount_productname)).setText(SystemUtil.isStrNull(merchantPayDiscount.getProductName()));
		((TextView) findViewById(R.id.pay_discount_price)).setText(SystemUtil.isStrNull(merchantPayDiscount.getPrice()) + getString(R.string.money));
		((TextView) findViewById(R.id.pay_discount_mname)).setText(SystemUtil.isStrNull(merchantPayDiscount.getMname()));
		((TextView) findViewById(R.id.pay_discount_tel)).setText(getString(R.string.merchant_tel) + SystemUtil.isStrNull(merchantPayDiscount.getRelationmobile()));
		((TextView) findViewById(R.id.pay_discount_address)).setText(SystemUtil.isStrNull(merchantPayDiscount.getLocation()));
		((TextView) findViewById(R.id.pay_discount_endtime)).setText(getString(R.string.end_time) + SystemUtil.getDateString(merchantPayDiscount.getExpirationDate()));
		((TextView) findViewById(R.id.pay_discount_description)).setText(SystemUtil.isStrNull(merchantPayDiscount.getDescription()));

		ImageView discountImg = (ImageView) findViewById(R.id.pay_discount_img);
		String url = merchantPayDiscount.getImgsrc();
		// A null or empty image URL goes straight to the default picture.
		if (url != null && !"".equals(url)) {
			// The last argument is the cache directory made by PicUtil.makeDirs. The callback
			// fills the same ImageView later and ignores a null bitmap.
			Bitmap bm = imageLoader.loadDrawable(url, discountImg, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageBitmap, ImageView imageView, String imageUrl) {
					if (imageBitmap != null) {
						imageView.setImageBitmap(imageBitmap);
					}
				}
			}, PicUtil.makeDirs(this, ".dwcache/").getAbsolutePath());
			// A non-null return is shown at once; otherwise the default picture stays until the
			// callback supplies one.
			if (bm != null) {
				discountImg.setImageBitmap(bm);
			} else {
				discountImg.setImageResource(R.drawable.default_discount);
			}
		} else {
			discountImg.setImageResource(R.drawable.default_discount);
		}

		// 支付宝购买
		Button alipayBtn = (Button) findViewById(R.id.pay_discount_alipay);
		alipayBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Alipay alipay = new Alipay(MerchantPayDiscountImageActivity.this);
				// Price and name pass through isStrNull, as in the text views, and the uid is sent
				// as a string.
				alipay.payOrder(SystemUtil.isStrNull(merchantPayDiscount.getPrice()),
						SystemUtil.isStrNull(merchantPayDiscount.getProductName()),
						String.valueOf(currentUserDBHelper.getCurrentUid()), pid, "1");
			}
		});
		// 银联购买
		Button uppayBtn = (Button) findViewById(R.id.pay_discount_uppay);
		uppayBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UpPay upPay = new UpPay(MerchantPayDiscountImageActivity.this);
				// UpPay receives the same order fields as Alipay, without the trailing "1"
				// argument.
				upPay.payOrder(SystemUtil.isStrNull(merchantPayDiscount.getPrice()),
						SystemUtil.isStrNull(merchantPayDiscount.getProductName()),
						String.valueOf(currentUserDBHelper.getCurrentUid()), pid);
			}
		});
	}
}
