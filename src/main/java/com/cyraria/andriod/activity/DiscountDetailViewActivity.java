/*
 * Shows one discount coupon's details and lets the user recommend it, save it as a favorite, send
 * feedback or activate it. The coupon is read from local SQLite helpers into the shared `map`, and
 * the merchant into `merchant`. `onCreate` records a stats row and picks the merchant table from
 * the "ismerchant" extra. It then either reads the coupon locally, asking `MerchantHandler` for
 * merchant data when the name is empty, or hands off to `RefreshDate.Handler`, whose reply reaches
 * `contentHandler`. Each of these paths renders through `setContent`, which reads both `map` and
 * `merchant`, so both must be set first. Activation goes through an XMPP client whose reply
 * reaches `UserConsumeHandler`, and `finish` recycles the bitmaps the class holds.
 */
package com.cyraria.andriod.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.db.helper.DiscountFavoritesDBHelper;
import com.cyraria.andriod.activity.db.helper.HotDiscountDBHelper;
import com.cyraria.andriod.activity.db.helper.NearbyDiscountDBHelper;
import com.cyraria.andriod.activity.db.helper.SystemStatsOperateDBHelper;
import com.cyraria.andriod.activity.db.helper.UserMerchantDBHelper;
import com.cyraria.andriod.activity.handler.MerchantHandler;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.activity.util.RefreshDate;
import com.cyraria.andriod.activity.util.ShareHandler;
import com.cyraria.andriod.activity.util.Statistics;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.PicUtil;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.UserConsumeDiscountXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.UserDiscountListPacket;
import com.cyraria.openfire.model.Merchant;
import com.cyraria.openfire.model.MerchantDiscount;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.WeakHashMap;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;

/**
 * 优惠券详细界面
 * 
 */
public class DiscountDetailViewActivity extends BaseActivity {

	/**
	 * Application context, set in `onCreate`; `DiscountImgTask` uses it for the cache directory
	 * and `MerchantHandler` receives it.
	 */
	Context context;
	private LoginActivity mActivity;
	/**
	 * Loading dialog from `SystemUtil.isDialog`, dismissed when `setContent` runs.
	 */
	ProgressDialog mProgressDialog;
	File cacheDir = null;
	protected final List<Boolean> success = new ArrayList<Boolean>();
	boolean succeed = false;
	// 控件
	TextView titleView, name_merchant, by_date, discountName, activeTime;
	Button friend_recommend, discount_activation, discount_feedback,
			discount_deliver;
	// 接收传递过来的参数
	String mcid, type, usetime, pid, productname, activationtime, uid,
			originalprice, discountimg, barcodetype, code, url;
	/**
	 * `mcdid` is the coupon id used as the key for `loadByUdid`, for favorites lookups and for
	 * activation.
	 */
	String location, description, mcdid;
	/**
	 * `discountprice` is filled from `map` in `setContent` and sent with activation; `latitude`
	 * and `longitude` are only forwarded to `PartakeActivity`.
	 */
	String discountprice, latitude, longitude;
	// 应用数据库
	CurrentUserDBHelper currentUserDBHelper;
	UserMerchantDBHelper userMerchantDBHelper;
	NearbyDiscountDBHelper nearbyDiscountDBHelper;
	// 优惠券数据
	WeakHashMap<String, Object> map = null;
	/**
	 * Assigned from the activation reply bundle in `UserConsumeHandler`.
	 */
	ShareHandler shareHandler;
	/**
	 * Merchant row for `mcid`; `setContent` reads `getMsgdesc` and the click listeners read
	 * `getName`, so it must be loaded before either runs.
	 */
	Merchant merchant;
	DiscountFavoritesDBHelper discountFavoritesDBHelper;
	ImageView discountImg;
	TextView discountPrice, discountInfo, useTime, discount_merchant,
			discount_msgdesc, rulerequiredTxt, discountEndTime, barcodeText;
	ImageView barcode;
	/**
	 * Barcode container; `setContent` hides it by default and only an activated type-0 coupon with
	 * a code shows it again.
	 */
	LinearLayout barcodeOut;

	// 背景图宽度
	int imgwidth;
	// 优惠券图片
	Bitmap bitmap;
	// 优惠券描述生效时间
	String neardydiscount, effectiveday, activation, endtime, barcodeStr,
			barCodeType, usserTime;
	SystemStatsOperateDBHelper systemStatsOperateDBHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this precedes
		// `setContentView`.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mProgressDialog = SystemUtil.isDialog(this);
		setContentView(R.layout.discountinfo);
		context = getApplicationContext();
		Bundle bundle = getIntent().getExtras();
		mActivity = new LoginActivity();
		titleView = (TextView) findViewById(R.id.dis_title);
		Display display = getWindowManager().getDefaultDisplay();
		// Target width for the coupon image; for example, a 480-pixel-wide display gives 470, and
		// `DiscountImgTask` scales the height by the same ratio.
		imgwidth = display.getWidth() - 10;

		// Without extras nothing is loaded and the layout stays as inflated, with the progress
		// dialog open.
		if (null != bundle) {
			mcid = bundle.getString("mcid");
			type = bundle.getString("type");
			mcdid = bundle.getString("mcdid");
			// 来源："merchant" 或 "hot"，决定从哪个数据库读取商户
			String ismerchant = bundle.getString("ismerchant");
			nearbyDiscountDBHelper = new NearbyDiscountDBHelper(
					getApplicationContext(), "nearbyDiscountDBHelper", null,
					DWConstants.SQLite_VERSION);
			userMerchantDBHelper = new UserMerchantDBHelper(
					getApplicationContext(), "userMerchantDBHelper", null,
					DWConstants.SQLite_VERSION);
			HotDiscountDBHelper hotDiscountDBHelper = new HotDiscountDBHelper(
					getApplicationContext(), "hotDiscountDBHelper", null,
					DWConstants.SQLite_VERSION);
			currentUserDBHelper = new CurrentUserDBHelper(
					getApplicationContext(), "currentUserDBHelper", null,
					DWConstants.SQLite_VERSION);

			discountFavoritesDBHelper = new DiscountFavoritesDBHelper(
					getApplicationContext(), "discountFavoritesDBHelper", null,
					DWConstants.SQLite_VERSION);

			systemStatsOperateDBHelper = new SystemStatsOperateDBHelper(this,
					"SystemStatsOperateDBHelper", null,
					DWConstants.SQLite_VERSION);
			// Writes a stats row on every open with "1", the coupon id, the current uid passed
			// through `isStrNull`, and the merchant id.
			systemStatsOperateDBHelper.save("1", mcdid, SystemUtil
					.isStrNull(currentUserDBHelper.getCurrentUid()), mcid, "");

			// Only "hot" reads from the hot-discount table; "merchant", any other value or a
			// missing extra reads from `userMerchantDBHelper`.
			if (null != ismerchant && "merchant".equals(ismerchant)) {
				merchant = userMerchantDBHelper.queryMerchant(mcid);
			} else if (null != ismerchant && "hot".equals(ismerchant)) {
				merchant = hotDiscountDBHelper.queryMerchant(mcid);
			} else {
				merchant = userMerchantDBHelper.queryMerchant(mcid);
			}
			// A type that is null, empty or the text "null" means the coupon is read from the
			// local nearby-discount table; any other value goes to `RefreshDate.Handler`.
			if (null == type || "".equals(type) || "null".equals(type)) {
				// type为空时从本地数据库读取优惠券，商户信息缺失则向服务器请求
				if (merchant.getName() == null || "".equals(merchant.getName())) {
					// `mcid` is parsed as an int here, so it must be numeric. The result arrives
					// at `merchantHandler`, whose what 0 reloads the merchant and calls
					// `setContent`, so rendering can happen twice: once below and once on that
					// message.
					MerchantHandler merchantHandler = new MerchantHandler(
							userMerchantDBHelper, Integer.parseInt(mcid),
							this.merchantHandler, context);
					merchantHandler.sendEmptyMessage(0);
				}
				// When the map is null or has no "type", `setContent` is skipped and the screen
				// keeps its progress dialog.
				map = nearbyDiscountDBHelper.loadByUdid(mcdid);
				if (map != null && map.get("type") != null) {
					try {
						// Statistics failures are caught and printed so the details still render.
						Statistics.statistics(this, SystemUtil.getUserStats(
								currentUserDBHelper.getCurrentUid(), SystemUtil
										.isIntNull(SystemUtil
												.isStringNull(map.get("mcdid"))),
								1, "1"), getApplicationContext());
					} catch (Exception e) {
						e.printStackTrace();
					}
					setContent();
				}

			} else {
				// A true return closes the activity at once; otherwise the result arrives later
				// through `contentHandler`.
				if (RefreshDate.Handler(type, contentHandler,
						getApplicationContext(),
						currentUserDBHelper.getCurrentUid(), mcdid)) {
					finish();
				}
			}

		}

	}

	/**
	 * Fills every view from `map` and `merchant`; both must be non-null, and map's "type" must
	 * parse as an int. It looks views up again on each call, so repeated calls from the handlers
	 * redraw the same screen.
	 */
	void setContent() {
		((LinearLayout) findViewById(R.id.discount_setView))
				.setVisibility(View.VISIBLE);
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		barcode = (ImageView) findViewById(R.id.barcode);
		barcodeText = (TextView) findViewById(R.id.barcode_text);
		name_merchant = (TextView) findViewById(R.id.merchant_name);
		friend_recommend = (Button) findViewById(R.id.friends_recommend);
		by_date = (TextView) findViewById(R.id.by_date);
		discount_activation = (Button) findViewById(R.id.discount_activation);
		discount_deliver = (Button) findViewById(R.id.discount_deliver);
		discount_feedback = (Button) findViewById(R.id.discount_feedback);
		discountPrice = (TextView) findViewById(R.id.discount_price);
		activeTime = (TextView) findViewById(R.id.activetime);
		friend_recommend.setOnClickListener(recommendButton);
		discount_deliver.setOnClickListener(ButtOnonclike);
		discount_feedback.setOnClickListener(feedbackButton);
		barcodeOut = (LinearLayout) findViewById(R.id.dis_barcode_img);
		discount_msgdesc = (TextView) findViewById(R.id.discount_msgdesc);
		// 没有所属信息时隐藏
		if (null == merchant.getMsgdesc() || "".equals(merchant.getMsgdesc())
				|| "null".equals(merchant.getMsgdesc())) {
			discount_msgdesc.setVisibility(View.GONE);
		} else {
			discount_msgdesc.setText(getString(R.string.discount_msgdesc)
					+ merchant.getMsgdesc());
		}

		discount_merchant = (TextView) findViewById(R.id.discount_merchant);
		discount_merchant.setOnClickListener(merchantClickListene);

		discountName = (TextView) findViewById(R.id.discount_name);

		if (null != productname && !"".equals(productname)) {
			discountName.setVisibility(View.VISIBLE);
			productname = SystemUtil.isStrNull(map.get("info"));
			discountName.setText(productname);
		} else {
			discountName.setVisibility(View.GONE);
		}

		// The merchant-name label shows the coupon's "info" value after the couponsname text.
		name_merchant.setText(getString(R.string.couponsname)
				+ SystemUtil.isStrNull(map.get("info")));

		// 优惠券有效时间
		String endtime = SystemUtil.isStrNull(map.get("endtime"));
		if (null != endtime && !"".equals(endtime)) {
			by_date.setVisibility(View.VISIBLE);
			by_date.setText(endtime);
		} else {
			by_date.setVisibility(View.GONE);
		}

		titleView.setText(getString(R.string.details));

		// The barcode area starts hidden; only the activated branch below shows it again.
		this.barcodeOut.setVisibility(View.GONE);

		// Type 0 coupons get price, activation time and barcode handling; any other type hides
		// these views and disables activation. `parseInt` throws if the stored type is not
		// numeric.
		if (Integer.parseInt(SystemUtil.isStrNull(map.get("type"))) == 0) {
			discountprice = SystemUtil.isStrNull(map.get("discountprice"));
			String originalprice = SystemUtil.isStrNull(map
					.get("originalprice"));
			// Prices show only when both parse to positive numbers. For example, original "20" and
			// discount "15" give the old-price text with 20 and the new-price text with 15, while
			// "0" in either hides the line. A non-numeric value makes `parseDouble` throw.
			if (null == discountprice || "".equals(discountprice)
					|| Double.parseDouble(discountprice) <= 0
					|| null == originalprice || "".equals(originalprice)
					|| Double.parseDouble(originalprice) <= 0) {
				discountPrice.setVisibility(View.GONE);
			} else {
				discountPrice.setVisibility(View.VISIBLE);
				discountPrice
						.setText(getString(R.string.discount_old_price)
								+ originalprice + getString(R.string.money)
								+ "," + getString(R.string.discount_new_price)
								+ discountprice + getString(R.string.money));
			}

			String activeTimeStr = SystemUtil.isStrNull(map.get("activetime"));
			if (null == activeTimeStr || "".equals(activeTimeStr)) {
				activeTime.setVisibility(View.GONE);
			} else {
				activeTime.setVisibility(View.VISIBLE);
				activeTime.setText(getString(R.string.discount_actived_time)
						+ activeTimeStr);
			}

			barcodetype = SystemUtil.isStrNull(map.get("barcodetype"));
			barcodeStr = SystemUtil.isStrNull(map.get("code"));

			String isactived = (String) map.get("isactived");
			// `isactived` is cast directly to String, so the stored value must be a String. "1"
			// means already activated: the activation button is disabled and the barcode is built
			// from the stored type and code.
			if (null != isactived && "1".equals(isactived)) {
				if (null != barcodeStr && !"".equals(barcodeStr)) {
					barcodeText.setVisibility(View.VISIBLE);
					barcodeText.setText(barcodeStr);
					barcodeOut.setVisibility(View.VISIBLE);
					discount_activation.setEnabled(false);
					discount_activation.setTextColor(R.color.black);
				} else {
					barcodeText.setVisibility(View.GONE);
					barcodeOut.setVisibility(View.GONE);
					discount_activation.setEnabled(false);
					discount_activation.setTextColor(R.color.black);
				}
				// Built at 500 by 100 even when the code is empty; the bitmap is kept in
				// `discountImgbitmap` so `finish` can recycle it.
				this.discountImgbitmap = PicUtil.getBarCodeBitMap(barcodetype,
						barcodeStr, 500, 100);
				barcode.setImageBitmap(discountImgbitmap);
				barcode.setVisibility(View.VISIBLE);
			} else {
				// Not yet activated: the barcode is hidden and the activation, favorites and
				// feedback buttons are shown.
				barcode.setVisibility(View.GONE);
				barcodeText.setVisibility(View.GONE);
				barcodeOut.setVisibility(View.GONE);
				discount_activation.setVisibility(View.VISIBLE);
				discount_deliver.setVisibility(View.VISIBLE);
				discount_feedback.setVisibility(View.VISIBLE);
			}
			// Only type-0 coupons get the activation confirm dialog.
			discount_activation.setOnClickListener(addressClickListene);
		} else {
			barcode.setVisibility(View.GONE);
			barcodeText.setVisibility(View.GONE);
			discountPrice.setVisibility(View.GONE);
			activeTime.setVisibility(View.GONE);
			discount_activation.setEnabled(false);
			discount_activation.setTextColor(R.color.black);
		}

		discountImg = (ImageView) findViewById(R.id.discount_img);
		discountimg = SystemUtil.isStrNull(map.get("discountimg"));
		// `indexOf` greater than 0 matches only when the fixed host text appears after the first
		// character of the URL; then a logo overlay is shown.
		if (discountimg.indexOf("timg.ddmap.com") > 0) {
			((ImageView) findViewById(R.id.dingdinglogo))
					.setVisibility(View.VISIBLE);
		}
		// A default drawable is shown at once and replaced when `DiscountImgTask` completes.
		if (discountimg != null && !"".equals(discountimg)) {
			discountBmp = PicUtil.readBitMap(this, R.drawable.default_discount);
			discountImg.setImageBitmap(discountBmp);
			new DiscountImgTask().execute(discountimg);
		}
		discountInfo = (TextView) findViewById(R.id.discount_info);

		String description = SystemUtil.isStrNull(map.get("description"));
		if (null == description || "".equals(description)) {
			discountInfo.setVisibility(View.GONE);
		} else {
			discountInfo.setVisibility(View.VISIBLE);
			discountInfo.setText(description);
		}

		usserTime = SystemUtil.isStrNull(map.get("usetime"));
		useTime = (TextView) findViewById(R.id.discount_usetime);
		if (null == usserTime || "".equals(usserTime)) {
			useTime.setVisibility(View.GONE);
		} else {
			useTime.setVisibility(View.VISIBLE);
			useTime.setText(usserTime);
		}

		// Disables the favorites button when this coupon is already saved for the current user.
		selectFavorites();

	}

	/**
	 * Raw downloaded image, written by `DiscountImgTask` on its worker thread and recycled in
	 * `finish`.
	 */
	Bitmap bmp = null;
	Bitmap sinabmp = null;

	/**
	 * Downloads the coupon image through a cache directory off the UI thread, then scales it to
	 * `imgwidth` and shows it on the UI thread.
	 */
	private class DiscountImgTask
			extends
				AsyncTask<Object, Object, Bitmap> {
		@Override
		protected Bitmap doInBackground(Object... params) {
			String url = (String) params[0];

			// The ".dwcache/" directory is created under the activity's context, and its absolute
			// path is passed to `loadImageUrl` as the cache location.
			File cacheDirFile = PicUtil
					.makeDirs(DiscountDetailViewActivity.this.context,
							".dwcache/");
			String cacheDir = cacheDirFile.getAbsolutePath();
			bmp = PicUtil.loadImageUrl(cacheDir, url);

			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A failed load, or a bitmap already recycled by `finish`, leaves the default image in
			// place.
			if (result == null || result.isRecycled()) {
				return;
			}

			// The height keeps the aspect ratio: a 300x150 image with `imgwidth` 470 gives a scale
			// of about 1.567 and a height of 235.
			double scale = (double) imgwidth / result.getWidth();
			int imgheight = (int) (result.getHeight() * scale);

			// Stored in `discountBmp` so `finish` can recycle it.
			discountBmp = PicUtil.resizeImage(result, imgwidth, imgheight);

			discountImg.setImageBitmap(discountBmp);
		}

	}
	/**
	 * Receives `MerchantHandler`'s result. What 0 reloads the merchant from the local table and
	 * renders; what 1 shows a network error and closes. Any exception while rendering also closes
	 * the screen.
	 */
	Handler merchantHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if (msg.what == 0) {
					merchant = userMerchantDBHelper.queryMerchant(mcid);
					setContent();
				} else if (msg.what == 1) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.internet_error),
							Toast.LENGTH_SHORT).show();
					finish();
				}
			} catch (Exception e) {
				finish();
			}
		}
	};
	/**
	 * Receives `RefreshDate.Handler`'s result, with codes opposite to `merchantHandler`: what 1 is
	 * success and reloads coupon and merchant, what 0 is a network error. Exceptions close the
	 * screen.
	 */
	Handler contentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if (msg.what == 1) {
					map = nearbyDiscountDBHelper.loadByUdid(mcdid);

					// `mcid` is replaced by the coupon's own merchant id before the merchant
					// lookup.
					mcid = SystemUtil.isStrNull(map.get("mcid"));
					merchant = userMerchantDBHelper.queryMerchant(mcid);
					if (null == map || map.get("type") == null) {
						finish();
					} else {
						setContent();
					}

				} else if (msg.what == 0) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.internet_error),
							Toast.LENGTH_SHORT).show();
					finish();
				}
			} catch (Exception e) {
				finish();
			}

		}
	};

	/**
	 * 优惠券去除相同
	 * 
	 * @param list
	 * @return
	 */
	private List<MerchantDiscount> removeDuplicate(List<MerchantDiscount> list) {
		// Removes in place every later entry whose `mcdid` equals an earlier one, keeping the
		// first. The inner loop runs backwards so removals never shift indices it has yet to
		// visit. For example, ids [5,7,5,5] become [5,7]. A null `mcdid` throws on `intValue`.
		for (int i = 0; i < list.size() - 1; i++) {
			for (int j = list.size() - 1; j > i; j--) {
				if (list.get(j).getMcdid().intValue() == list.get(i).getMcdid().intValue()) {
					list.remove(j);
				}
			}
		}
		return list;
	}

	/**
	 * Opens `PartakeActivity` with coupon fields from `map`; type and share are fixed at "0".
	 */
	View.OnClickListener recommendButton = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), PartakeActivity.class);
			intent.putExtra("type", "0");
			intent.putExtra("merchantName", merchant.getName());
			intent.putExtra("share", "0");
			intent.putExtra("uid", SystemUtil.isStrNull(map.get("uid")));
			intent.putExtra("upid", SystemUtil.isStrNull(map.get("mcdid")));
			intent.putExtra("mcid", SystemUtil.isStrNull(map.get("mcid")));
			intent.putExtra("endtime", SystemUtil.isStrNull(map.get("endtime")));
			intent.putExtra("merchantinfo",
					SystemUtil.isStrNull(map.get("info")));
			intent.putExtra("url",
					SystemUtil.isStrNull(map.get("discountimg")));
			intent.putExtra("latitude", SystemUtil.isStrNull(latitude));
			intent.putExtra("longitude", SystemUtil.isStrNull(longitude));
			startActivity(intent);
		}
	};

	/**
	 * Opens feedback with the coupon's "info" text and the current `mcid`.
	 */
	View.OnClickListener feedbackButton = new View.OnClickListener() {
		public void onClick(View arg0) {
			Intent newIntent = new Intent();
			newIntent.setClass(DiscountDetailViewActivity.this,
					FeedBackActivity.class);
			newIntent.putExtra("msn", SystemUtil.isStrNull(map.get("info")));
			newIntent.putExtra("mcid", mcid);
			DiscountDetailViewActivity.this.startActivity(newIntent);
		}
	};
	/**
	 * `REORDER_TO_FRONT` brings an existing `MerchantOutletActivity` in the task to the top
	 * instead of starting another one.
	 */
	View.OnClickListener merchantClickListene = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.putExtra("mcid", SystemUtil.isStrNull(map.get("mcid")));
			intent.putExtra("mname", merchant.getName());
			intent.setClass(DiscountDetailViewActivity.this,
					MerchantOutletActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	};

	/**
	 * Favorites button: "0" makes `addFavorites` show toasts and disable the button.
	 */
	View.OnClickListener ButtOnonclike = new View.OnClickListener() {

		public void onClick(View arg0) {
			addFavorites("0");

		}
	};
	// 打开好友列表转送优惠券
	View.OnClickListener discountdeliver = new View.OnClickListener() {
		public void onClick(View v) {
			// `CLEAR_TOP` removes activities above an existing roster activity in the task; uvid
			// comes from the coupon map.
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),
					UserRostersTabBarActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("uvid", SystemUtil.isStrNull(map.get("uvid")));
			intent.putExtra("username", currentUserDBHelper.getCurrentUserName());
			startActivity(intent);

		}
	};

	/**
	 * Asks for confirmation before activating. On confirm, an XMPP client is built with the
	 * current uid, the numeric `mcdid`, `mcid` and `discountprice`, and its reply goes to a new
	 * `UserConsumeHandler`.
	 */
	View.OnClickListener addressClickListene = new View.OnClickListener() {

		public void onClick(View v) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(
					DiscountDetailViewActivity.this)
					.setTitle(getString(R.string.discount_active))
					.setMessage(getString(R.string.discount_active_q));
			dialog.setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface arg0, int arg1) {
							UserConsumeHandler userConsumeHandler = new UserConsumeHandler();
						
							// `Integer.parseInt` throws here if `mcdid` is not numeric.
							UserConsumeDiscountXMPPClient ucd = new UserConsumeDiscountXMPPClient(currentUserDBHelper.getCurrentUid(), Integer.parseInt(mcdid),
									SystemUtil.isStrNull(mcid), discountprice, userConsumeHandler);

							// A false return from `handle` shows a network error at once;
							// otherwise the outcome arrives later through the handler.
							if (!ucd.handle()) {
								Toast.makeText(getApplicationContext(),
										getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
							}
							arg0.dismiss();
						}
					});
			dialog.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog.show();

		}

	};

	/**
	 * Looks up the favorite by coupon id and current uid. Concatenating with "" turns a null uid
	 * into the text "null".
	 */
	void selectFavorites() {
		if (discountFavoritesDBHelper.selectFavorites(
				SystemUtil.isStrNull(map.get("mcdid")), new CurrentUserDBHelper(
						getApplicationContext(), "currentUserDBHelper", null,
						DWConstants.SQLite_VERSION.intValue()).getCurrentUid()
						+ "")) {
			discount_deliver.setEnabled(false);
			discount_deliver.setTextColor(R.color.black);
		}
	}

	/**
	 * Builds a `MerchantDiscount` from `map` and saves it for `mcid` and the current uid with "1".
	 * With `topnause` "0", the button path, a true save shows a done toast and disables the
	 * button, and false shows the already-saved message; any other value is silent and touches no
	 * view.
	 */
	private void addFavorites(String topnause) {
		DiscountFavoritesDBHelper favoritesDBHelper = new DiscountFavoritesDBHelper(
				getApplicationContext(), "discountFavoritesDBHelper", null,
				DWConstants.SQLite_VERSION);
		MerchantDiscount merchantDiscount = new MerchantDiscount();
		merchantDiscount.setMcid(SystemUtil.convertInt(SystemUtil
				.isStringNull(map.get("mcid"))));
		merchantDiscount.setMcdid(SystemUtil.convertInt(SystemUtil
				.isStringNull(map.get("mcdid"))));
		merchantDiscount.setUseEndTimeStr(SystemUtil.isStrNull(map
				.get("endtime")));
		merchantDiscount.setProductName(SystemUtil.isStrNull(map.get("info")));
		merchantDiscount.setOriginalPrice(SystemUtil.isDouble(SystemUtil
				.isDoubleNull(map.get("originalprice"))));
		merchantDiscount.setDiscountPrice(SystemUtil.isDouble(SystemUtil
				.isDoubleNull(map.get("discountprice"))));
		merchantDiscount.setImageSrc(SystemUtil.isStrNull(map.get("discountimg")));
		merchantDiscount.setRuleRequired(SystemUtil.isStrNull(map
				.get("ruleRequired")));
		// The stored type must parse as an int here, as in `setContent`.
		merchantDiscount.setType(Integer.parseInt(SystemUtil
				.isStringNull(map.get("type"))));
		merchantDiscount.setDescription(SystemUtil.isStrNull(map
				.get("description")));
		if (favoritesDBHelper.save(merchantDiscount, mcid, new CurrentUserDBHelper(getApplicationContext(), "currentUserDBHelper", null, DWConstants.SQLite_VERSION.intValue()).getCurrentUid() + "", "1")) {
			if ("0".equals(topnause)) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.add_favorites_done),
						Toast.LENGTH_LONG).show();
				discount_deliver.setEnabled(false);
				discount_deliver.setTextColor(R.color.black);
			}
		} else {
			if ("0".equals(topnause)) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.have_dicount_favorites),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Saves the favorite off the UI thread; `Looper.prepare` gives the thread its own looper
	 * before the save runs.
	 */
	class addFavoritesThead extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			addFavorites("1");
			Looper.loop();
		}
	}
	
	/**
	 * Turns an XMPP reply carrying a coupon list into local rows. `xmppCallback` wraps the packet
	 * in a Bundle and posts it, so `handleMessage` runs on the handler's thread. A failed reply or
	 * an empty list shows a network error and closes.
	 */
	class UserDiscountHandler extends Handler implements XMPPCallbackInterface {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			AndroidIQPacket androidIQPacket = (AndroidIQPacket) bundle.getSerializable("data");
			if (!androidIQPacket.isSucceed()) {
				// 获取优惠券列表失败
				Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			
			// The same "data" object is read again as a list packet, so a successful reply must be
			// a `UserDiscountListPacket`.
			UserDiscountListPacket userDiscountListPacket = (UserDiscountListPacket) bundle.getSerializable("data");
			List<MerchantDiscount> list = userDiscountListPacket.getUserDiscountList();		
			
			// 去除重复的优惠券
			removeDuplicate(list);
			
			MerchantDiscount merchantDiscount = null;
			// Each coupon is saved under `mcid`; then the last one's `mcdid` is reloaded and
			// shown, so ids [5,7] display coupon 7.
			if(list.size() > 0){
				for (int i = 0; i < list.size(); i++) {
					merchantDiscount = list.get(i);
					nearbyDiscountDBHelper.save(merchantDiscount, mcid);
				}
				String mcdid = SystemUtil.isStringNull(merchantDiscount.getMcdid());
				map = nearbyDiscountDBHelper.loadByUdid(mcdid);
				setContent();
			}else{
				// 获取优惠券列表为空
				Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
				finish();
			}
		
		}

		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			// The packet must be Serializable to travel through the Bundle.
			bundle.putSerializable("data", (Serializable) packet);
			
			msg.setData(bundle);
			sendMessage(msg);
		}
	
	}

	/**
	 * 用户消费优惠券Handler
	 *
	 */
	class UserConsumeHandler extends Handler implements XMPPCallbackInterface {

		/**
		 * Runs on the UI thread, since the handler is created inside a click listener. A failed
		 * packet is ignored; an "error" flag from `xmppCallback` shows a failure toast; otherwise
		 * the coupon is marked active on screen and locally.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			AndroidIQPacket androidIQPacket = (AndroidIQPacket) bundle.getSerializable("data");
			
			if (!androidIQPacket.isSucceed()) {						
				return;
			}
			
			if ("error".equals(bundle.getString("error"))) {
				Toast.makeText(DiscountDetailViewActivity.this,
						getString(R.string.discount_actived_fail),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(DiscountDetailViewActivity.this,
						getString(R.string.discount_actived_succeed),
						Toast.LENGTH_LONG).show();
				shareHandler = ShareHandler.getInstance(
						DiscountDetailViewActivity.this, bundle, 0);
				// The favorite is saved on a worker thread with `topnause` "1", so it shows no
				// toast and touches no view; the buttons are disabled here instead.
				addFavoritesThead favoritesThead = new addFavoritesThead();
				favoritesThead.start();
				
				discount_deliver.setEnabled(false);
				discount_deliver.setTextColor(R.color.black);
				discount_activation.setEnabled(false);
				discount_activation.setTextColor(R.color.black);

				activeTime
						.setText(getString(R.string.discount_actived_time)
								+SystemUtil.getDateString((new Date())) );
				activeTime.setVisibility(View.VISIBLE);
				// Rebuilt at 500 by 80 from the barcode type and code that `setContent` stored; a
				// null bitmap keeps the barcode area hidden.
				discountImgbitmap = PicUtil
						.getBarCodeBitMap(barcodetype, barcodeStr, 500,
								80);
				if (null != discountImgbitmap) {
					barcode.setImageBitmap(discountImgbitmap);
					barcode.setVisibility(View.VISIBLE);
					barcodeOut.setVisibility(View.VISIBLE);
				}
				if (null != barcodeStr && !"".equals(barcodeStr)) {
					barcodeText.setText(barcodeStr);
					barcodeText.setVisibility(View.VISIBLE);
				}

				// Records the consumption in the local nearby-discount table.
				nearbyDiscountDBHelper.userConsume(mcdid);
			}
		}

		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			// Any `XMPPError` adds the "error" flag; the packet is still sent so `handleMessage`
			// checks `isSucceed` first.
			XMPPError xmppError =  packet.getError();
			bundle.putSerializable("data", (Serializable) packet);
			if(xmppError != null){
				bundle.putString("error", "error");
			}
			msg.setData(bundle);
			sendMessage(msg);
		}
	
	}
	
	/**
	 * Releases image memory on close. Views drop their bitmaps before recycling so a recycled
	 * bitmap is not drawn, and each field is nulled so a repeated `finish` from the handlers skips
	 * it.
	 */
	@Override
	public void finish() {
		super.finish();
		if (null != discountImg) {
			discountImg.setImageBitmap(null);
		}
		if (null != bmp && !bmp.isRecycled()) {
			bmp.recycle();
			bmp = null;
		}
		if (null != barcode) {
			barcode.setImageBitmap(null);
			if (null != discountImgbitmap && !discountImgbitmap.isRecycled()) {
				discountImgbitmap.recycle();
				discountImgbitmap = null;
			}
		}
		if (null != discountBmp && !discountBmp.isRecycled()) {
			discountBmp.recycle();
			discountBmp = null;
		}
	}

	/**
	 * Barcode bitmap, written by `setContent` and `UserConsumeHandler`.
	 */
	Bitmap discountImgbitmap = null;
	/**
	 * Bitmap shown in the coupon image view: first the default drawable, then the resized
	 * download.
	 */
	Bitmap discountBmp = null;
}
