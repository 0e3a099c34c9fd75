/*
 * Shows one user prize, identified by the "upid" extra. It reads the prize from the local
 * user-prize table, or asks RefreshDate to fetch it and renders once contentHandler gets what 1.
 * setView fills the layout, starts an AsyncTask for the product picture and sends a
 * UserPrizeXMPPClient query whose UserPrizeHandler adds merchant detail and an address link.
 * Confirming activation stores the activation time, disables send and activate, draws a barcode
 * image on a worker thread and starts a one-second countdown from 24:00:00 on the main-thread
 * handler. After that, tapping the image switches between barcode and picture, and finish recycles
 * the held bitmaps.
 */
package com.cyraria.andriod.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.db.helper.UserPrizeActivationTimeDBHelper;
import com.cyraria.andriod.activity.db.helper.UserPrizeDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.activity.util.RefreshDate;
import com.cyraria.andriod.activity.util.Statistics;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.PicUtil;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.UserPrizeXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.UserPrizeListPacket;
import com.cyraria.openfire.model.UserPrize;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.WeakHashMap;

import org.jivesoftware.smack.packet.Packet;

/**
 * 卡劵 商家详细介绍面
 */
public class NearbyDiscountDetailViewActivity extends Activity {

	ArrayList<WeakHashMap<String, Object>> userprizeMapList = new ArrayList<WeakHashMap<String, Object>>();

	/**
	 * Progress dialog from SystemUtil.isDialog; setView dismisses it once the prize is on screen.
	 */
	ProgressDialog mProgressDialog;

	String description;

	String discountprice;

	String originalprice;

	String type;

	/**
	 * Prize read from the local table by setDate; setView and every click listener read it, so
	 * they assume setDate found a row.
	 */
	UserPrize userPrize;

	/**
	 * Barcode bitmap decoded by LoadImage; recycled on the next image tap before a new one is
	 * made.
	 */
	private Bitmap backBitmap;
	
	/**
	 * Last prize from the XMPP list in UserPrizeHandler; onAdd reads its location, and onAdd is
	 * attached only after this field is set.
	 */
	UserPrize userprize;
	
	CurrentUserDBHelper currentUserDBHelper;

	UserPrizeDBHelper userPrizeDBHelper;

	UserPrizeActivationTimeDBHelper userPrizeActivationTimeDBHelper;
	
	TextView titleView;

	TextView discountName;

	TextView discountInfo;

	TextView discountPrice;

	TextView discountEndTime;

	TextView discountUsetime;

	TextView discount_card;

	Context context;

	Button discount_deliver;

	Button discount_activation;

	/**
	 * Bitmap now shown in discountImg (barcode from showImg or raw download from DiscountImgTask);
	 * recycled on image tap and in finish.
	 */
	Bitmap bmp = null;
	
	TextView prise_info;
	
	// 详细
	TextView disocuntdetail;

	// 地址
	TextView disocuntAdd;

	TextView discount_card_name;
	
	Button discount_feedback;

	/**
	 * Resized product picture set by DiscountImgTask.onPostExecute; recycled in finish.
	 */
	Bitmap discountBmp = null;

	ImageView discountImg;

	/**
	 * Activation moment as "yyyy-MM-dd HH:mm:ss", saved on confirm or reloaded from the activation
	 * table.
	 */
	String activationtime;

	// 卡劵Id
	String upid;

	String mcdid;

	String neardydiscount;

	String usetime;

	LinearLayout linerlayout;

	LinearLayout LinearLayout03;

	TextView card;

	/**
	 * True while the product picture is shown, so the next image tap builds the barcode; showImg
	 * sets it false.
	 */
	boolean isImg = true;

	String new_tiem;

	LinearLayout linerlayout2;


	/**
	 * True only for the first countdown tick after an earlier activation is restored, telling the
	 * runnable to take time already elapsed into account.
	 */
	boolean istime;

	/**
	 * Target width for the product picture: display width minus 10 pixels.
	 */
	int imgwidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before any content view is set, and setContentView only runs later in setView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		mProgressDialog = SystemUtil.isDialog(this);
		//加载数据库初始化 Start
		currentUserDBHelper = new CurrentUserDBHelper(
				getApplicationContext(), "currentUserDBHelper", null,
				DWConstants.SQLite_VERSION);

		userPrizeDBHelper = new UserPrizeDBHelper(
				getApplicationContext(), "userPrizeDBHelper", null,
				DWConstants.SQLite_VERSION);

		userPrizeActivationTimeDBHelper = new UserPrizeActivationTimeDBHelper(
				getApplicationContext(), "userPrizeActivationTimeDBHelper",
				null, DWConstants.SQLite_VERSION);
		//加载数据库初始化 End

		// 获取intent传递的参数
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			upid = extras.getString("upid");
			type = extras.getString("type");
			
			// A count of one or more means the prize is already stored for this user, so it is
			// rendered right away with no network request.
			if (userPrizeDBHelper.countUpid(upid, currentUserDBHelper.getCurrentUserName()) >= 1) {
				setDate();
				setView();
			} else {
				// 请求xmpp
				if (RefreshDate.Handler(type, contentHandler, getApplicationContext(), currentUserDBHelper.getCurrentUid(), upid)) {
					// A true result from RefreshDate.Handler closes the screen at once; otherwise
					// contentHandler renders the prize when the reply arrives.
					finish();
				}
			}

		}

			//当前时间大于生效时间时，无法激活二维码
			if (userPrize != null && (isEffectivetime() || (userPrize.getStatus() == 1))){
				// Runs only in onCreate, so it sees a prize only when it came from the local
				// table. A reached effective time, or status 1, disables activate and send.
				discount_activation.setTextColor(R.color.black);
				discount_activation.setEnabled(false);
				discount_deliver.setEnabled(false);
				discount_deliver.setTextColor(R.color.black);
			}

	}
	
	/**
	 * Needs userPrize to be non-null; onCreate checks that before calling.
	 */
	public boolean isEffectivetime(){
		
			Date date = new Date();
			// Returns true when the effective time is now or already past. An effective time equal
			// to the current moment counts as reached; a prize with none never reaches it.
			if (userPrize.getEffectivetime() != null && userPrize.getEffectivetime().compareTo(date)  <= 0) {
				// 当前时间大于生效时间
				return true;
			} else {
				return false;
			}
	}
 

	// 加载前Handler更新数据
	Handler contentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// what 1 means the prize is now stored locally and can be read and drawn; what 0
				// shows a network error and closes.
				if (msg.what == 1) {
					setDate();
					setView();
				} else if (msg.what == 0) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.internet_error), Toast.LENGTH_SHORT)
							.show();
					finish();
				}
			} catch (Exception e) {
				// Any failure while loading or drawing closes the activity instead of leaving a
				// half-filled screen.
				finish();
			}
		}
	};

	void setDate() {
		// The same upid and user-name lookup that onCreate counted; every field shown later comes
		// from this object.
		userPrize = userPrizeDBHelper.loadUpid(upid,currentUserDBHelper.getCurrentUserName());

	}

	void setView() {

		// The layout is inflated here, so every findViewById below depends on this line running
		// first.
		setContentView(R.layout.alldiscountinfo);

		// 标题
		titleView = (TextView) findViewById(R.id.title);
		// 二位码
		LinearLayout slayout = (LinearLayout) findViewById(R.id.discount_layout);
		slayout.setVisibility(View.VISIBLE);

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		// 送朋友
		discount_deliver = (Button) findViewById(R.id.discount_deliver);

		// 激活
		discount_activation = (Button) findViewById(R.id.discount_activation);

		// 投诉
		discount_feedback = (Button) findViewById(R.id.discount_feedback);
		
		// 二维码IMG
		discountImg = (ImageView) findViewById(R.id.discount_img);

		// 商品名
		discountName = (TextView) findViewById(R.id.discount_name);

		// 商品描述
		discountInfo = (TextView) findViewById(R.id.discount_info);

		// 过期时间
		discountEndTime = (TextView) findViewById(R.id.discount_endtime);

		// 使用时间
		discountUsetime = (TextView) findViewById(R.id.discount_usetime);

		linerlayout = (LinearLayout) findViewById(R.id.ListView01);

		linerlayout2 = (LinearLayout) findViewById(R.id.LinearLayout02);

		discount_card_name = (TextView) findViewById(R.id.discount_card_name);
		// 剩余时间

		discount_card = (TextView) findViewById(R.id.discount_card_time);

		prise_info = (TextView) findViewById(R.id.prise_info);

		// 地址布局
		LinearLayout03 = (LinearLayout) findViewById(R.id.LinearLayout03);
		// 地址
		disocuntAdd = (TextView) findViewById(R.id.discount_add);
		// 卡号

		card = (TextView) findViewById(R.id.discount_card);

		// 详细
		disocuntdetail = (TextView) findViewById(R.id.discount_detail);
		
		
		// Example: a 720-pixel-wide display gives 710, which DiscountImgTask uses to scale the
		// picture.
		imgwidth = getWindowManager().getDefaultDisplay().getWidth() - 10;
		
		// 加载图片url
		if(SystemUtil.isStrNull(userPrize.getImagesrc())!=null&&!"".equals(SystemUtil.isStrNull(userPrize.getImagesrc()))){
			// Placeholder stays visible until DiscountImgTask posts the downloaded picture.
			discountImg.setImageResource(R.drawable.default_discount);
			//开始加载图片
			new DiscountImgTask().execute(SystemUtil.isStrNull(userPrize.getImagesrc()));
		}
		
		// 加载商品名
		if (userPrize.getMname() != null
				&& !"".equals(userPrize.getMname())) {
			discountName.setVisibility(View.VISIBLE);
			discountName.setText(userPrize.getMname());
		} else {
			discountName.setVisibility(View.GONE);
		}
		
		if (userPrize.getDetail() != null
				&& !"".equals(userPrize.getDetail())&&!"null".equals(userPrize.getDetail())) {
			disocuntdetail.setVisibility(View.VISIBLE);
			disocuntdetail.setText(userPrize.getDetail());
		} else {
			disocuntdetail.setVisibility(View.GONE);
		}

		if (SystemUtil.isStrNull(userPrize.getName()) != null
				&& !"null".equals(SystemUtil.isStrNull(userPrize.getName()))) {
			titleView.setText(SystemUtil.isStrNull(userPrize.getName()));

			if (upid != null) {

				// Asks for more prize data over XMPP only when the prize has a usable name. The
				// reply reaches UserPrizeHandler, which reveals the address row.
				UserPrizeHandler userPrizeHandler = new UserPrizeHandler();
				UserPrizeXMPPClient userPrizeXMPPClient = new UserPrizeXMPPClient(
						SystemUtil.isStrNull(upid), currentUserDBHelper
								.getCurrentUid(), userPrizeHandler);
				// A false result from handle means the request was not sent; only a toast follows,
				// and the rest of the screen still renders.
				if (!userPrizeXMPPClient.handle(context)) {
					Toast.makeText(this,
							getString(R.string.internet_error),
							Toast.LENGTH_SHORT).show();

				}
			}

		}

		// 加载商品描述
		if (description != null && !"".equals(description)) {
			discountInfo.setVisibility(View.VISIBLE);
			discountInfo.setText(description);
		} else {
			discountInfo.setVisibility(View.GONE);
		}

		// 加载商品价格
		discountPrice = (TextView) findViewById(R.id.discount_price);
		
		// Price row is always hidden on this screen.
		discountPrice.setVisibility(View.GONE);
		// 过期时间
		if (getEndTime1(getEndTime(userPrize.getEffectivetime())) != null
				&& !"".equals(getEndTime1(getEndTime(userPrize
						.getEffectivetime())))&&!"使用时间:无期限".equals(getEndTime1(getEndTime(userPrize
								.getEffectivetime())))) {
			// getEndTime formats the date, and getEndTime1 keeps its first ten characters behind
			// the end-time label. The row is hidden when the result is empty or is the no-limit
			// text.
			discountEndTime.setVisibility(View.VISIBLE);
			discountEndTime.setText(getEndTime1(getEndTime(userPrize
					.getEffectivetime())));
		} else {
			discountEndTime.setVisibility(View.GONE);
		}

		if (usetime != null && !"".equals(usetime)) {
			discountUsetime.setVisibility(View.VISIBLE);
			discountUsetime.setText(usetime);
		} else {
			discountUsetime.setVisibility(View.GONE);
		}
			// 附近优惠券：隐藏卡号与激活信息
			if ((neardydiscount != null && "null" != neardydiscount)
			&& !"".equals(neardydiscount)) {
				// A non-empty neardydiscount hides the card number, countdown, address and
				// activation info, and logs a statistics event using the prize's uid parsed as an
				// int.
				linerlayout.setVisibility(View.GONE);
				linerlayout2.setVisibility(View.GONE);
				LinearLayout03.setVisibility(View.GONE);
				discount_card.setVisibility(View.GONE);
				card.setVisibility(View.GONE);
				discount_card_name.setVisibility(View.GONE);
				prise_info.setVisibility(View.GONE);
				
				Statistics.statistics(
						NearbyDiscountDetailViewActivity.this,
						SystemUtil.getUserStats(
								currentUserDBHelper.getCurrentUid(),
								Integer.parseInt(SystemUtil.isStrNull(userPrize
										.getUid())),
								1,
								"1"),
						getApplicationContext());

			} else {
				
				// A stored activation record means the prize was activated earlier, so the
				// activated state is restored rather than offering activation again.
				String activation = userPrizeActivationTimeDBHelper.loaActivation(currentUserDBHelper.getCurrentUserName(),upid);
				if(activation!=null&&!"".equals(activation)){
					activationtime = userPrizeActivationTimeDBHelper.loaActivationtiem(currentUserDBHelper.getCurrentUserName(), upid);
					
					discount_activation.setEnabled(false);
					
					// istime is set just below, but the runnable runs at least a second later on
					// this same main thread, so its first tick sees true.
					handler.postDelayed(runnable, 1000);
					
					discount_activation.setTextColor(R.color.black);
					
					discountImg.setOnClickListener(onClickImg);
					
					discount_deliver.setEnabled(false);
					discount_deliver.setTextColor(R.color.black);
					discount_feedback.setOnClickListener(onFeedback);
					card.setText(getString(R.string.discount_card)+SystemUtil.isStringNull(userPrize.getCode()));
					prise_info.setText(getString(R.string.discount_activation_1)+24+getString(R.string.discount_activation_2)+getString(R.string.discount_activation_3));
					istime = true;
				}else{
					// Not yet activated: card name and countdown stay hidden, and send, feedback
					// and activate are wired up.
					discount_card_name.setVisibility(View.GONE);
					linerlayout2.setVisibility(View.GONE);
					discount_deliver.setOnClickListener(onDeliver);
					discount_feedback.setOnClickListener(onFeedback);
					discount_activation.setOnClickListener(onClickListener);
					card.setText(getString(R.string.discount_card)+SystemUtil.isStringNull(userPrize.getCode()));
					prise_info.setText(getString(R.string.discount_activation_1)+24+getString(R.string.discount_activation_2)+getString(R.string.discount_activation_3));

				}

			}

	}
	
   /**
    * Countdown text in HH:mm:ss; starts at 24:00:00, matching the 24 in the activation message.
    */
   private String  recLen = "24:00:00";
	
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// First tick after a restore: SystemUtil.addtiem1 combines now with the stored time of
			// day, then addtiem combines the result with the full 24 hours. If activationtime is
			// empty, nothing is reposted and the countdown stops.
			if(istime){
				if(activationtime!=null&&!"null".equals(activationtime)&&!"".equals(activationtime)){
					Date curDate =    new    Date(System.currentTimeMillis()); 
					SimpleDateFormat   df   = new SimpleDateFormat("HH:mm:ss");
					new_tiem = df.format(curDate);
					// Keeps everything from the space on, so a "yyyy-MM-dd HH:mm:ss" value gives "
					// HH:mm:ss" with its leading space.
					String time = (String) activationtime.subSequence(activationtime.indexOf(" "), activationtime.length());
					String	countdown1 = SystemUtil.addtiem1(new_tiem,time);
					recLen = SystemUtil.addtiem(recLen,countdown1);
					discount_card.setText(recLen);		
					// Later ticks use the plain path below that passes only recLen to addtiem.
					istime = false;
					// Reaching 00:00:00 ends the loop by not reposting; removeCallbacks also drops
					// any other pending post.
					if("00:00:00".equals(recLen)){
						handler.removeCallbacks(runnable);
					}else{
						handler.postDelayed(this, 1000);
					}
					
				}
			}else{
				// The one-argument addtiem produces the next recLen each second; the text is
				// updated only while it is not 00:00:00.
				String	countdown1 = SystemUtil.addtiem(recLen);
				recLen = countdown1;
				if("00:00:00".equals(recLen)){
					handler.removeCallbacks(runnable);
				}else{
					discount_card.setText(recLen);
					handler.postDelayed(this, 1000);
				}
				
			}
		
		}
	};
	
	/**
	 * Opens the roster screen to send this prize to a contact, passing user name, upid, the
	 * prize's uid and type "8".
	 */
	View.OnClickListener onDeliver = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(NearbyDiscountDetailViewActivity.this,
					UserRostersTabBarActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("username", currentUserDBHelper.getCurrentUserName());
			intent.putExtra("isprise", "isprise");
			intent.putExtra("upid", upid);
			intent.putExtra("uid",SystemUtil.isStrNull(userPrize.getUid()));
			intent.putExtra("type","8");
			startActivity(intent);
		}
	};
	
	/**
	 * Example: a 19-character "yyyy-MM-dd HH:mm:ss" value keeps its first 10 characters, the date,
	 * behind hk_end_time. A value shorter than 10 makes substring throw, and it is returned
	 * unchanged. Empty, null or the no-limit literal give "".
	 */
	private String getEndTime1(String userprize){
		String endTime = "";
		if (userprize != null
				&& !"".equals(userprize)) {
			  if(!"使用时间:无期限".equals(userprize)){
				  try {
						String time = userprize.substring(0, 10);
						endTime = getString(R.string.hk_end_time)+time;
					} catch (Exception e) {
						endTime = userprize;
					}
				
			  }
			
		}
		return endTime;
	
	}
	
	
	
	
	// 格式化过期时间
	private String getEndTime(Date userprize) {
		// A non-null date is formatted as "yyyy-MM-dd HH:mm:ss". For null,
		// SystemUtil.getDateStringStr is tried, falling back to the usage-time label plus the
		// no-end-time text.
		String endTime;
		if (userprize != null
				&& !"".equals(userprize)) {
			SimpleDateFormat date_formate1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			endTime = date_formate1.format(userprize);
		

		} else {
			 endTime = SystemUtil.getDateStringStr(userprize);
			if(endTime == null || "".equals(endTime)){
				endTime = getString(R.string.usage_time_label)+":"+getString(R.string.hk_no_end_time);
			}
			
		}
		return endTime;

	}

	
	@Override
	protected void onDestroy() {
		// Removes the pending countdown so it cannot update views after the activity is gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	// 销毁Bitmap
	@Override
	public void finish() {
		super.finish();
		// The image view lets go of the bitmap before it is recycled, so it never draws a recycled
		// bitmap.
		if (discountImg != null) {
			discountImg.setImageBitmap(null);
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
				bmp = null;
			}
		}
		if (discountBmp != null && !discountBmp.isRecycled()) {
			discountBmp.recycle();
			discountBmp = null;
		}
		
	}

	View.OnClickListener onClickImg = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Shows the placeholder first, so the view holds no bitmap while backBitmap and bmp
			// are recycled.
			discountImg.setImageResource(R.drawable.default_discount);
			if (backBitmap != null && !backBitmap.isRecycled()) {
				backBitmap.recycle();
				backBitmap = null;
			}
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
				bmp = null;
			}
			// isImg true builds the barcode on a worker thread; false reloads the product picture,
			// and isImg is set back to true at once.
			if (isImg) {
				new LoadImage().start();
			} else {
				new DiscountImgTask().execute(SystemUtil.isStrNull(userPrize.getImagesrc()));
				isImg = true;
			}
		}
	};
	
	View.OnClickListener onAdd = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Opens the map screen only when SystemUtil.isAddNull accepts the coordinates and
			// location. The coordinates come from userPrize and the place name from the XMPP
			// prize.
			if (SystemUtil.isAddNull(userPrize.getLatitude(),userPrize.getLongitude(),SystemUtil.isStrNull(userprize.getLocation()))) {
				Intent intent = new Intent();
				intent.setClass(NearbyDiscountDetailViewActivity.this, AddressActivity.class);
				intent.putExtra("latitude", Double.parseDouble(SystemUtil.isStrNull(userPrize.getLatitude())));
				intent.putExtra("longitude", Double.parseDouble(SystemUtil.isStrNull(userPrize.getLongitude())));
				intent.putExtra("addressname", SystemUtil.isStrNull(userprize.getLocation()));
				startActivity(intent);
			}
		}
	}; 

	/**
	 * Worker thread that makes the barcode image file if needed, decodes it, and hands the bitmap
	 * to showImg for display on the main thread.
	 */
	public class LoadImage extends Thread {

		@Override
		public void run() {
			try {
				String []s=SystemUtil.isStrNull(userPrize.getImagesrc()).split("/static/");
				
				File cacheDir = new File(Environment.getExternalStorageDirectory(),".dwcache/");
				
				String[] ss = s[1].split("/");
				// Example: if the part after "/static/" is "a/b.png", the cache file is
				// .dwcache/a/ followed by "backBit", the upid and "b.png".
				File backBitFile = new File(cacheDir + "/" + ss[0]+ "/" +"backBit"+upid+ss[1]);
				// The barcode card is drawn only once per cache file; later taps just decode the
				// stored file.
				if(!backBitFile.exists()) {
					 PicUtil.drawTextAndBarcodeAtBitmapUserPrize(PicUtil.readBitMap(NearbyDiscountDetailViewActivity.this, R.drawable.barcode_card),SystemUtil.isStringNull(userPrize.getCode()),SystemUtil.isStringNull(userPrize.getCode()),SystemUtil.isStringNull(userPrize.getBarcodetype()),
							 backBitFile);
				}
				FileInputStream is = new FileInputStream(backBitFile);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = false;
				// A sample size of 3 decodes at one third of the width and height, which keeps the
				// bitmap small.
				opts.inSampleSize = 3;

				// 用缓冲器读入图像数据
				BufferedInputStream bIs = new BufferedInputStream(is);

				backBitmap = BitmapFactory.decodeStream(bIs, null, opts);
				is.close();
				Message message = showImg.obtainMessage(0,
						backBitmap);
				showImg.sendMessage(message);
			} catch (Exception e) {
				// If a step fails, for example the source has no "/static/" part, no message is
				// sent and the placeholder stays.
				SystemUtil.Log(e);
			}
		}
	}

	/**
	 * Created on the main thread, so the decoded barcode is set on the view from there; keeping it
	 * in bmp lets later taps and finish recycle it.
	 */
	Handler showImg = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			bmp = (Bitmap) msg.obj;
			if (bmp != null && !bmp.isRecycled()) {
				discountImg.setImageBitmap(bmp);

				isImg = false;
			}
		}

	};

	/**
	 * Activation needs confirmation in a dialog; cancel only closes it.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(NearbyDiscountDetailViewActivity.this);
				builder.setMessage(getString(R.string.discount_activation_1)+24+getString(R.string.discount_activation_2));
				builder.setTitle(getString(R.string.title));
				builder.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The countdown starts from recLen with istime false, so it goes
								// down from the full 24 hours.
								handler.postDelayed(runnable, 1000);
							
								Date curDate =    new    Date(System.currentTimeMillis()); 
								SimpleDateFormat   df   = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								activationtime  = df.format(curDate); 
								// Saving the time with flag "1" makes setView restore the
								// activated state next time this prize is opened.
								userPrizeActivationTimeDBHelper.save(currentUserDBHelper.getCurrentUserName(),upid,activationtime,"1");
								discount_activation.setTextColor(R.color.black);
								discount_activation.setEnabled(false);
								discount_deliver.setEnabled(false);
								discount_deliver.setTextColor(R.color.black);
								
								new LoadImage().start();
								
								istime = false;
								
								discountImg.setOnClickListener(onClickImg);
								
								linerlayout2.setVisibility(View.VISIBLE);
								discount_card_name.setVisibility(View.VISIBLE);
							}
						});
				builder.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				builder.create().show();
			} catch (Exception e) {
				
				SystemUtil.Log(e);
			}
		}
	};
	
	View.OnClickListener onFeedback = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			Intent newIntent = new Intent();

			newIntent.setClass(NearbyDiscountDetailViewActivity.this, FeedBackActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			newIntent.putExtra("msn", SystemUtil.isStrNull(userPrize.getName()));
			startActivity(newIntent);
			
		}
	};

	/**
	 * XMPP callback that moves the reply onto this handler's thread, then shows merchant name,
	 * detail and the address link.
	 */
	class UserPrizeHandler extends Handler implements XMPPCallbackInterface {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();

			AndroidIQPacket iqPacket = (AndroidIQPacket) bundle
					.getSerializable("data");
			// On success the same serialized object is read again as a UserPrizeListPacket.
			if (iqPacket.isSucceed()) {
				new UserPrizeListPacket();
				UserPrizeListPacket prizeList = (UserPrizeListPacket) bundle
						.getSerializable("data");
				List<UserPrize> userPrize = prizeList.getaddUserPrize();
				for (int i = 0; i < userPrize.size(); i++) {
					
					userprize  = userPrize.get(i);
					
					// Only prizes with a longitude fill name and detail and show the tappable
					// address row; after the loop, userprize holds the last list entry.
					if(userprize.getLongitude()!=null){
						// 商品名称
						if (SystemUtil.isStrNull(userprize.getMname()) != null
								&& !"".equals(SystemUtil.isStrNull(userprize
										.getMname()))) {
							discountName.setVisibility(View.VISIBLE);
							discountName.setText(SystemUtil.isStrNull(userprize.getMname()));
						}
						
						if (SystemUtil.isStrNull(userprize.getDetail()) != null
								&& !"".equals(SystemUtil.isStrNull(userprize
										.getDetail()))&&!"null".equals(SystemUtil.isStrNull(userprize
												.getDetail()))) {
							disocuntdetail.setVisibility(View.VISIBLE);
							disocuntdetail.setText(SystemUtil.isStrNull(userprize.getDetail()));
						}
						
						disocuntAdd.setOnClickListener(onAdd);
						
						LinearLayout03.setVisibility(View.VISIBLE);
					}
					
				}

			} else {
				// Failed replies only show a network-error toast; the rest of the screen stays as
				// it is.
				Toast.makeText(getParent(),
						getString(R.string.internet_error),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void xmppCallback(Packet packet) {
			// May run on the XMPP client's thread. The packet is wrapped in a Bundle under "data"
			// and posted here, so view changes happen in handleMessage.
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			sendMessage(msg);

		}

	}

		/**
		 * Downloads the product picture in the background, then scales it to the screen width on
		 * the main thread.
		 */
		private class DiscountImgTask extends AsyncTask<Object, Object, Bitmap> {

			@Override
			protected Bitmap doInBackground(Object... params) {
				// 获取地址
				String url = (String) params[0];
				String cacheDir = PicUtil.makeDirs(context, ".dwcache/").getAbsolutePath();
				// The raw download is also kept in bmp so an image tap or finish can recycle it.
				bmp = PicUtil.loadImageUrl(cacheDir, url);
				return bmp;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if (result != null && !result.isRecycled()) {
					
					// Keeps the aspect ratio: with imgwidth 710 and a 355x200 image, the scale is
					// 2.0 and the height becomes 400.
					double imgscale = (double)imgwidth / (double)result.getWidth();
					
					int imgheight = (int)((double)result.getHeight() * imgscale);
					
					discountBmp = PicUtil.resizeImage(result, imgwidth, imgheight);
					discountImg.setImageBitmap(discountBmp);
				}
			}

		}


}
