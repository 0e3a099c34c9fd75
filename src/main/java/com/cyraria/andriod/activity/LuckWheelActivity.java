/*
 * Runs a merchant's lucky-draw wheel: the wheel shows that merchant's prizes, and a button spins
 * it to land on the prize the server draws. onCreate checks today's draw count against the
 * allowance from the intent, fills the wheel from local SQLite, and starts three XMPP requests: a
 * cache-time check whose reply triggers paged prize loading, a recent-winners list, and later a
 * draw on each click. Every request goes through a Handler subclass whose xmppCallback wraps the
 * reply packet in a Bundle and posts it, so handleMessage runs on the thread that created the
 * handler; all are created from onCreate, the click or other handlers. Each handleMessage saves
 * results to the database helpers, reloads the shared lists and updates the wheel or the list. A
 * draw runs mixWheel, then DrawPrizeHandler, then the scroll listener; the flags scrolling and
 * instopwheel and the fields pid, upid, prizeId and userprize carry state between these steps.
 */
package com.cyraria.andriod.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.db.helper.LastUpdateTimeDBHelper;
import com.cyraria.andriod.activity.db.helper.LotteryInfoDBHelper;
import com.cyraria.andriod.activity.db.helper.LuckWheelDBHelper;
import com.cyraria.andriod.activity.db.helper.MerchantPrizeDBHelper;
import com.cyraria.andriod.activity.db.helper.UserPrizeDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.model.LotteryNumber;
import com.cyraria.andriod.util.DWConstantVariable;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.PicUtil;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.CacheXMPPClient;
import com.cyraria.andriod.xmpp.DrawPrizeXMPPClient;
import com.cyraria.andriod.xmpp.MerchantLotteryXMPPClient;
import com.cyraria.andriod.xmpp.MerchantPrizeXMPPClient;
import com.cyraria.andriod.xmpp.UserPrizeXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.CacheListPacket;
import com.cyraria.andriod.xmpp.packet.DrawPrizeListPacket;
import com.cyraria.andriod.xmpp.packet.MerchantLotteryListPacket;
import com.cyraria.andriod.xmpp.packet.MerchantPrizeListPacket;
import com.cyraria.andriod.xmpp.packet.UserPrizeListPacket;
import com.cyraria.openfire.model.Prize;
import com.cyraria.openfire.model.UserCache;
import com.cyraria.openfire.model.UserPrize;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.WeakHashMap;
import java.util.concurrent.Semaphore;

import org.jivesoftware.smack.packet.Packet;

public class LuckWheelActivity extends Activity {
	Context context;
	private LayoutInflater layoutinflate;
	private LayoutInflater listlayout;
	ListView listView;
	SimpleAdapter adapter;
	int pageSize;
	Bundle extras;
	String mcid;
	/**
	 * Wheel items loaded from luckWheelDBHelper for this merchant; LoadMapList and GetMapList
	 * guard access with the semaphore, and the wheel adapter reads its size directly.
	 */
	ArrayList<WeakHashMap<String, Object>> mapList = new ArrayList<WeakHashMap<String, Object>>();
	/**
	 * Recent-winner rows shown by the SimpleAdapter through the "prizedesc" key; this list is
	 * rebuilt in place so the adapter keeps the same list object.
	 */
	ArrayList<WeakHashMap<String, Object>> lotteryList = new ArrayList<WeakHashMap<String, Object>>();
	ArrayList<WeakHashMap<String, Object>> prizeMapList = new ArrayList<WeakHashMap<String, Object>>();
	/**
	 * Set by DrawPrizeHandler only when the drawn prize has both ids, so they keep their previous
	 * values (at first -1) otherwise.
	 */
	int upid = -1;
	int pid = -1;
	/**
	 * prizeId is the wheel index the draw must stop on; index 0 is treated as the no-prize result
	 * in onScrollingFinished.
	 */
	int clientNum, uid, prizeId;
	LotteryInfoDBHelper lotteryInfoDBHelper;
	LuckWheelDBHelper luckWheelDBHelper;
	CurrentUserDBHelper currentUserDB;
	MerchantPrizeDBHelper merchantPrizeDBHelper;
	LastUpdateTimeDBHelper lastUpdateTimeDBHelper;
	UserPrizeDBHelper userPrizeDBHelper;
	UserPrize userprize;
	Button mix;
	String today;
	Timer whellTimer;
	/**
	 * Last bitmap set by the wheel adapter's image loading, shared by all wheel items; cleanCache
	 * recycles it.
	 */
	Bitmap draw_pic = null;

	private AsyncImageLoader imageLoader = AsyncImageLoader.getIntance();

	/**
	 * Inclusive server page bounds for prize loading, which give pageSize = 9 - 0 + 1 = 10.
	 */
	int pageStart = 0, pageEnd = 9;
	/**
	 * Set when onCreate has already shown the no-draws-left dialog, so MerchantPrizeHandler skips
	 * its own no-lottery toast.
	 */
	private boolean ishave = false;
	/**
	 * Set only after a successful draw has started the final scroll toward the prize;
	 * onScrollingFinished shows the result when it is set and a network error when it is not.
	 */
	private boolean instopwheel = false;
	LotteryNumber lottery = new LotteryNumber();
	boolean inwheel = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = getApplicationContext();
		LinearLayout myLayout = new LinearLayout(this);
		myLayout.setOrientation(LinearLayout.VERTICAL);
		// 装载指定的布局文件
		layoutinflate = this.getLayoutInflater();
		listlayout = this.getLayoutInflater();
		View more = layoutinflate.inflate(R.layout.whell_header, null);
		View listv = listlayout.inflate(R.layout.cities_layout, null);
		myLayout.addView(more);
		myLayout.addView(listv);
		this.setContentView(myLayout);
		lotteryInfoDBHelper = new LotteryInfoDBHelper(getApplicationContext(),
				"lotteryInfoDBHelper", null,
				DWConstants.SQLite_VERSION);
		luckWheelDBHelper = new LuckWheelDBHelper(getApplicationContext(),
				"merchantPrizesDBHelper", null,
				DWConstants.SQLite_VERSION);
		currentUserDB = new CurrentUserDBHelper(getApplicationContext(),
				"currentUserDBHelper", null,
				DWConstants.SQLite_VERSION);
		merchantPrizeDBHelper = new MerchantPrizeDBHelper(
				getApplicationContext(), "winPrizeDBHelper", null,
				DWConstants.SQLite_VERSION);
		lastUpdateTimeDBHelper = new LastUpdateTimeDBHelper(
				getApplicationContext(), "lastUpdateTimeDBHelper", null,
				DWConstants.SQLite_VERSION);
		userPrizeDBHelper = new UserPrizeDBHelper(getApplicationContext(),
				"userPrizeDBHelper", null,
				DWConstants.SQLite_VERSION);
		// With the defaults this is 10, used as the page length for both prize paging and the
		// winners request.
		pageSize = pageEnd - pageStart + 1;
		listView = (ListView) findViewById(R.id.win_prize);
		// 获取传递数据
		extras = getIntent().getExtras();
		// extras must carry "mcid" as a numeric string, because the XMPP clients parse it with
		// Integer.parseInt, and "clientNum" as the daily draw allowance.
		mcid = extras.getString("mcid");
		clientNum = extras.getInt("clientNum");
		uid = currentUserDB.getCurrentUid();
		// The date string used as the per-day key for counting draws, together with uid and mcid.
		today = SystemUtil.date_formate7.format(new Date());
		mix = (Button) findViewById(R.id.btn_mix);
		// 判断是否有抽奖次数
		if (merchantPrizeDBHelper.getIndex(Integer.toString(uid), today, mcid) >= clientNum) {
			mix.setEnabled(true);
			nolotteryNumberAlertDialog();
			ishave = true;
		} else {
			mix.setEnabled(true);
		}
		// 刷新可抽奖品
		LoadMapList();
		// 发送XMPP请求,客户端向服务器发送请求,获得上次查询时间，用于条件条件查询。
		prizefreshDate();
		// 获取中奖信息
		lotteryList.clear();
		// Shows the cached winners right away; requestLottery replaces them when the server
		// replies.
		lotteryInfoDBHelper.loadAll(lotteryList);
		requestLottery();
		// The wheel is set up here from whatever LoadMapList read; MerchantPrizeHandler calls
		// initWheel again once fresh prizes are saved.
		initWheel(R.id.country);
		adapter = new SimpleAdapter(
				this,
				lotteryList,
				R.layout.merchant_prize,
				new String[] { "prizedesc" },
				new int[] { R.id.win_time });
		listView.setAdapter(adapter);
		mix.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mixWheel(R.id.country);
			}
		});
	}

	/** 滚轮无奖品dialog */
	private void noprizeAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(LuckWheelActivity.this);
		builder.setTitle(getString(R.string.prize_title));
		builder.setMessage(getString(R.string.no_prizes));
		builder.setNegativeButton(getString(R.string.negative_button),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/** 滚轮有奖品dialog */
	private void prizeAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(LuckWheelActivity.this);
		builder.setTitle(getString(R.string.prize_title));
		// The message is the prize name looked up by the pid from the last draw.
		builder.setMessage(luckWheelDBHelper.getName(Integer.toString(pid)));
		builder.setPositiveButton(getString(R.string.mer_view),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {						
							// userprize is cleared when a draw arrives and filled only by
							// UserPrizeHandler, so until that reply comes the view button just
							// closes the dialog.
							if (userprize == null) {
								return;
							}
							DWConstantVariable.isClass = LuckWheelActivity.class;
							Intent intent = new Intent();
							intent.putExtra("upid",
									SystemUtil.isStrNull(userprize.getUpid()));
							intent.putExtra("uid",
									SystemUtil.isStrNull(userprize.getUid()));
							intent.putExtra("pid",
									SystemUtil.isStrNull(userprize.getPid()));
							intent.putExtra("info",
									SystemUtil.isStrNull(userprize.getName()));
							intent.putExtra("barCodeType",
									SystemUtil.isStrNull(userprize.getBarcodetype()));
							intent.putExtra("code",
									SystemUtil.isStrNull(userprize.getCode()));
							// wintime is the full "yyyy-MM-dd HH:mm:ss" text from getEndTime;
							// endtime runs that text through getEndTime1 to keep only the date
							// part.
							intent.putExtra("wintime",getEndTime(userprize.getEffectivetime()));
							intent.putExtra("effectiveday",SystemUtil.isStrNull(userprize.getEffectiveday()));
							intent.putExtra("endtime",getEndTime1(getEndTime(userprize.getEffectivetime())));
							intent.putExtra("discountimg",
									SystemUtil.isStrNull(userprize.getImagesrc()));
							intent.putExtra("status",
									SystemUtil.isStrNull(userprize.getStatus()));
							intent.putExtra("activation", "0");
							intent.putExtra("activationtime", "");
							intent.putExtra("type", "0");
							intent.putExtra("productname",
									SystemUtil.isStrNull(userprize.getName()));
							intent.putExtra("longitude",
									SystemUtil.isStrNull(userprize.getLongitude()));// 经度
							intent.putExtra("latitude",
									SystemUtil.isStrNull(userprize.getLatitude()));// 维度
							intent.putExtra("location",
									userprize.getLocation());
							intent.putExtra("mname",
									userprize.getMname());
							intent.setClass(
									LuckWheelActivity.this,
									NearbyDiscountDetailViewActivity.class);
							startActivity(intent);
						}
				});
		builder.setNegativeButton(getString(R.string.negative_button),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/** 截取日期部分作为截止时间 **/
	private String getEndTime1(String s) {
		String endtime = "";
		if (s == null || "".equals(s) || "使用时间:无期限".equals(s)) {
		} else {
			// The first 10 characters of a "yyyy-MM-dd HH:mm:ss" string are the date, which gets
			// the end-time label in front. A shorter string makes substring throw, and the input
			// is returned unchanged; null, empty or the no-limit text gives "".
			try {
				// 如果截取出错 返回一开始接受的参数时间Default
				String end_time = s.substring(0, 10);
				endtime = getString(R.string.hk_end_time) + end_time;
			} catch (Exception e) {
				endtime = s;
			}
		}
		return endtime;
	}
	
	/** 初始化滚轮 */
	private void initWheel(int id) {
		WheelView wheel = getWheel(id);
		wheel.setViewAdapter(new CountryAdapter(this));
		// Starts on a random index from 0 to 9, whatever the number of items.
		wheel.setCurrentItem((int) (Math.random() * 10));
		wheel.addChangingListener(changedListener);
		wheel.addScrollingListener(scrolledListener);
		// Cyclic lets the very long scroll distances used in the draw wrap around the items.
		wheel.setCyclic(true);
		wheel.setInterpolator(new AnticipateOvershootInterpolator());
	}

	private WheelView getWheel(int id) {
		return (WheelView) findViewById(id);
	}

	/** 开始滚轮方法  **/
	private void mixWheel(int id) {
		mix.setEnabled(false);
		// The count is checked again on every click because each completed draw adds a saved
		// record for today.
		if (merchantPrizeDBHelper.getIndex(Integer.toString(uid), today, mcid) < clientNum) {
			request();
			WheelView wheel = getWheel(id);
			int n = mapList.size();
			int c = wheel.getCurrentItem();
			// The long spin runs while the draw request is pending. With n = 8 items and current
			// item 3, the distance is -8*500-3 = -4003, and the duration argument is 400*50 =
			// 20000.
			wheel.scroll(-n * 50 * 10 - c, 400 * 50);
			wheel.setEnabled(false);
			// Marks the spin as started by the button; onScrollingFinished ignores scroll ends
			// while this is false.
			scrolling = true;
		} else {
			mix.setEnabled(true);
			nolotteryNumberAlertDialog();
		}
	}

	/** 滚轮无抽奖次数dialog */
	private void nolotteryNumberAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(LuckWheelActivity.this);
		builder.setTitle(getString(R.string.user_setting_discount_alert));
		builder.setMessage(getString(R.string.no_lotterynum));
		builder.setNegativeButton(getString(R.string.negative_button),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	public void cleanCache() {
		new Thread() {
			@Override
			public void run() {
				// Runs on a new thread; the shared bitmap is recycled only if it is not already
				// recycled, and the field is then cleared.
				if (draw_pic != null && draw_pic.isRecycled() == false) {
					draw_pic.recycle();
					draw_pic = null;
				}
				imageLoader.clearCache();
			}
		}.start();
	}

	/** 请求周围中奖消息 */	
	protected void requestLottery() {
		MerchantLotteryHandler handler = new MerchantLotteryHandler();
		// Asks for winner entries 0 to pageSize-1 (0 to 9 by default). A false return means the
		// request was not sent, so no reply will come to the handler.
		MerchantLotteryXMPPClient xmppclient = new MerchantLotteryXMPPClient(
				0, pageSize - 1, handler);
		boolean ret = xmppclient.handle(context);
		if (ret == false) {
			Toast.makeText(this, getString(R.string.internet_error),
					Toast.LENGTH_LONG).show();
		}
	}

	// 发送XMPP请求,客户端向服务器发送请求,获得抽奖结果、
	protected void request() {
		DrawPrizeHandler handler = new DrawPrizeHandler();
		DrawPrizeXMPPClient xmppclient = new DrawPrizeXMPPClient(
				Integer.parseInt(mcid), uid, handler);
		boolean ret = xmppclient.handle(context);
		if (ret == false) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
		}
	}

	// 格式化有效时间
	private String getEndTime(Date date) {
		String endtime;
		// A null date gives the helper's text, or the "usage time: no end time" label when that
		// text is empty; other dates are formatted in full.
		if (date == null || "".equals(date)) {
			endtime = SystemUtil.getDateStringStr(date);
			if (endtime == null || "".equals(endtime)) {
				endtime = getString(R.string.usage_time_label) + ":"
						+ getString(R.string.hk_no_end_time);
			}
		} else {
			SimpleDateFormat date_formate1 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			endtime = date_formate1.format(date);
		}
		return endtime;
	}

	// 刷新数据
	protected void refreshData() {
		MerchantPrizeHandler handler = new MerchantPrizeHandler();
		MerchantPrizeXMPPClient xmppclient = new MerchantPrizeXMPPClient(Integer.parseInt(mcid), pageStart, pageEnd, handler);
		boolean ret = xmppclient.handle(context);
		if (ret == false) {
			// On a send failure, both branches show the error toast and disable the draw button;
			// the first one also empties the wheel items.
			if (mapList.size() > 0) {
				mapList.clear();			
				Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
				mix.setEnabled(false);
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
				mix.setEnabled(false);
			}
		}		
	}

	// 无消息提示进行退出.
	public void noprizesAlertDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(LuckWheelActivity.this);
		dialog.setTitle(getString(R.string.user_setting_discount_alert));
		dialog.setMessage(getString(R.string.no_lottery));
		dialog.setNegativeButton(getString(R.string.mer_exit),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		dialog.show();
	}

	// 更新商家缓存信息
	protected void prizefreshDate() {
		CacheHandler handler = new CacheHandler();
		// The reply goes to CacheHandler, which calls refreshData, so prize paging starts only
		// after this request succeeds.
		CacheXMPPClient xmppclient = new CacheXMPPClient(
				Integer.parseInt(mcid), 7, handler);
		boolean ret = xmppclient.handle(context);
		if (ret == false) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
		}
	}

	// 翻到下一页
	protected void nextPage() {
		// Moves the window forward one page: 0-9 becomes 10-19.
		pageStart += pageSize;
		pageEnd += pageSize;
	}

	/** 回退键监听 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Only the first back press finishes the activity; repeats and other keys return false and
		// are not consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			ret = true;
		} else
			ret = false;
		return ret;
	}

	public void LoadMapList() {
		try {
			// If the wait is interrupted, the code goes on without the permit and still releases
			// it afterwards.
			semaphore.acquire();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		mapList.clear();
		luckWheelDBHelper.loadAll(mapList, mcid);
		semaphore.release();
	}

	public String GetMapList(int pos, String key) {
		String mapdata;
		try {
			semaphore.acquire();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// Throws if pos is out of range; the adapter only asks for indexes below mapList.size().
		mapdata = SystemUtil.isStrNull(mapList.get(pos).get(key));
		semaphore.release();
		return mapdata;
	}

	/**
	 * A single permit, so LoadMapList and GetMapList never run at the same time. The field is set
	 * up during construction, before onCreate, even though it is declared lower down.
	 */
	Semaphore semaphore = new Semaphore(1);

	/** 滚轮结束监听 */
	private boolean scrolling = false;
	/**
	 * Completes a draw when the scroll stops. If the wheel is not on prizeId, one more short
	 * scroll moves it there, and the result dialog is shown right away.
	 */
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {
			if (scrolling) {
				if (instopwheel) {
					// 查询最近中奖消息
					requestLottery();
					int n = mapList.size();
					int c = wheel.getCurrentItem();
					// Index 0 means no prize, so it shows the no-prize dialog; any other index
					// shows the prize dialog, which is skipped here only if the activity is
					// finishing.
					if (prizeId == c) {
						if (prizeId == 0) {
							noprizeAlertDialog();
						} else {
							if (LuckWheelActivity.this.isFinishing() == false)
								prizeAlertDialog();
						}
						wheel.setEnabled(true);
						mix.setEnabled(true);
					} else {
						// Adds n*10 whole turns plus the step from c to prizeId. With n = 8, c = 2
						// and prizeId = 5, that is 80+5-2 = 83.
						wheel.scroll(n * 10 + prizeId - c, 100);
						if (prizeId == 0) {
							noprizeAlertDialog();
						} else {
							prizeAlertDialog();
						}
						wheel.setEnabled(true);
						mix.setEnabled(true);
					}
				} else {
					Toast.makeText(LuckWheelActivity.this,
							getString(R.string.internet_error), 3000).show();
					mix.setEnabled(true);
					wheel.setEnabled(true);
				}
			}
			// Clearing both flags here means the end of the correcting scroll above, or of any
			// later scroll not started by the button, does nothing.
			scrolling = false;
			instopwheel = false;
		}
	};

	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {

		}
	};

	/** adapter转换类 */
	private class CountryAdapter extends AbstractWheelTextAdapter {

		int defult_img = R.drawable.gift;
		private File cacheDir;

		// Constructor
		protected CountryAdapter(Context context) {
			super(context, R.layout.country_layout, NO_RESOURCE);
			// Picks the image cache directory once per adapter, which is once per initWheel call.
			makeDirs(context, ".dwcache/");
			setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			ImageView img = (ImageView) view.findViewById(R.id.flag);
			setViewImage(img, GetMapList(index, "img"));
			return view;
		}

		@Override
		public int getItemsCount() {
			return mapList.size();
		}

		// 设置奖品名称
		@Override
		protected CharSequence getItemText(int index) {
			return GetMapList(index, "name");
		}

		// 图片绑定设置
		public void setViewImage(ImageView v, String value) {
			try {
				// A numeric "img" value is used as a drawable resource id; any other text is
				// treated as an image URL.
				v.setImageResource(Integer.parseInt(value));
			} catch (NumberFormatException e) {
				displayImage(value, v);
			}
		}

		// 加载本地图片及网络缓存
		private void displayImage(String url, final ImageView imageView) {
			if (url != null && !"".equals(url)) {
				// loadDrawable may return a bitmap it already has. If it returns none, or a
				// recycled one, the gift drawable is shown until the callback sets the loaded
				// image.
				draw_pic = imageLoader.loadDrawable(url, imageView,
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Bitmap imageDrawable,
									ImageView imageView, String imageUrl) {
								if (imageDrawable != null
										&& imageDrawable.getWidth() > 0) {
									draw_pic = imageDrawable;
									imageView.setImageBitmap(draw_pic);
								}

							}
						}, cacheDir.getAbsolutePath());
				if (draw_pic != null && draw_pic.isRecycled() == false) {
					imageView.setImageBitmap(draw_pic);
				} else {
					draw_pic = PicUtil.readBitMap(context, defult_img);
					imageView.setImageBitmap(draw_pic);
				}
			}
		}

		// 选择图片缓存目录,优先使用SD卡
		private void makeDirs(Context paramContext, String paramString) {
			// Uses ".dwcache/" on external storage when it is mounted; otherwise the app cache
			// directory is used, and the name argument is not used.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED))
				this.cacheDir = new File(
						Environment.getExternalStorageDirectory(), paramString);
			else
				this.cacheDir = paramContext.getCacheDir();
			if (!this.cacheDir.exists())
				this.cacheDir.mkdirs();
		}

	}

	/** 中奖信息接受类 */
	class MerchantLotteryHandler extends Handler implements XMPPCallbackInterface {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			// The same object is cast to the list packet type below, once isSucceed reports
			// success.
			AndroidIQPacket info = (AndroidIQPacket) data.getSerializable("data");
			if (info.isSucceed() == false) {
				lotteryList.clear();
				lotteryInfoDBHelper.loadAll(lotteryList);
				if (lotteryList.size() > 0) {
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(LuckWheelActivity.this, getString(R.string.no_loterryinfo),Toast.LENGTH_SHORT).show();
				}
				Toast.makeText(LuckWheelActivity.this, getString(R.string.internet_error), 2000).show();
			} else {
				MerchantLotteryListPacket list = (MerchantLotteryListPacket) data.getSerializable("data");
				List<UserPrize> prizes = list.getaddUserPrize();
				// 数据整理
				if (lotteryList.size() > 0) {
					lotteryInfoDBHelper.deleteTable();
				}
				// On success, the stored winners are cleared first (only if the list had rows),
				// then replaced by the server's entries; an empty or null reply leaves the table
				// empty.
				if (prizes != null && prizes.size() > 0) {
					for (int i = 0; i < prizes.size(); i++) {
						UserPrize userprize = prizes.get(i);
						lotteryInfoDBHelper.save(userprize);
					}
				}
				lotteryList.clear();
				lotteryInfoDBHelper.loadAll(lotteryList);
				adapter.notifyDataSetChanged();
				if (lotteryList.size() <= 0) {
					Toast.makeText(getApplicationContext(),getString(R.string.no_loterryinfo), Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void xmppCallback(Packet result) {
			// Runs on the XMPP thread; sending a Message moves the packet to handleMessage on the
			// thread that created the handler.
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("data", (Serializable) result);
			msg.setData(data);
			this.sendMessage(msg);
		}
	}

	/** 抽中奖品信息类 */
	class DrawPrizeHandler extends Handler implements XMPPCallbackInterface {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			AndroidIQPacket info = (AndroidIQPacket) data.getSerializable("data");
			if (info.isSucceed() == false) {
				Toast toast = Toast.makeText(LuckWheelActivity.this,getString(R.string.internet_error), Toast.LENGTH_LONG);
				toast.show();
			} else {
				DrawPrizeListPacket list = (DrawPrizeListPacket) data.getSerializable("data");
				UserPrize userPrize = list.getUserPrize();
				// If either id is missing, upid and pid keep the values from the previous draw,
				// and the steps below use them.
				if (userPrize.getUpid() != null && userPrize.getPid() != null) {
					upid = userPrize.getUpid();
					pid = userPrize.getPid();
				}
				// Saving the draw is what makes getIndex count it against today's allowance.
				merchantPrizeDBHelper.save(Integer.toString(uid), userPrize, today, mcid);
				// Cleared so the prize dialog cannot open the details of a previous draw before
				// UserPrizeHandler stores the new one.
				userprize = null;
				UserPrizeHandler uphandler = new UserPrizeHandler();
				UserPrizeXMPPClient upxmppclient = new UserPrizeXMPPClient(Integer.toString(upid), currentUserDB.getCurrentUid(), uphandler);
				boolean upret = upxmppclient.handle(context);
				if (upret == true) {
					// The loop does not stop early, so prizeId becomes the last index whose "pid"
					// matches. If none matches, it keeps its earlier value (0 on the first draw).
					// Every "pid" must parse as an int.
					for (int j = 0; j < mapList.size(); j++) {
						int mapPid = Integer.parseInt(GetMapList(j, "pid"));
						if (pid == mapPid) {
							prizeId = j;
						}
					}
					WheelView wheel = getWheel(R.id.country);
					int n = mapList.size();
					int c = wheel.getCurrentItem();
					// n*500 whole turns plus prizeId - c. With n = 8, c = 3 and prizeId = 5, that
					// is 4000+2 = 4002, over a duration of 5000.
					wheel.scroll(n * 50 * 10 + prizeId - c, 5000);
					instopwheel = true;
				} else {
					Toast.makeText(getParent(),getString(R.string.internet_error),Toast.LENGTH_SHORT).show();
					mix.setEnabled(false);
				}
			}
		}

		@Override
		public void xmppCallback(Packet result) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("data", (Serializable) result);
			msg.setData(data);
			this.sendMessage(msg);
		}
	}

	/** 商家奖品信息接受类 */
	class MerchantPrizeHandler extends Handler implements XMPPCallbackInterface {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			AndroidIQPacket info = (AndroidIQPacket) data.getSerializable("data");
			// A failed prize load disables drawing but leaves the wheel with the items it already
			// has.
			if (info.isSucceed() == false) {
				mix.setEnabled(false);				
				Toast.makeText(LuckWheelActivity.this, getString(R.string.internet_error), Toast.LENGTH_LONG).show();
			} else {

				MerchantPrizeListPacket list = (MerchantPrizeListPacket) data.getSerializable("data");
				List<Prize> prizes = list.getPrizeList();
				// 数据整理
				if (mapList.size() > 0 && pageStart == 0) {
					// Runs only before saving the first page, and only when items were already
					// loaded, so later pages add to what the first page stored.
					luckWheelDBHelper.refresh(mcid);
				}
				if (prizes != null && prizes.size() >= 1) {
					for (int i = 0; i < prizes.size(); i++) {
						Prize prize = prizes.get(i);
						luckWheelDBHelper.save(prize, mcid);
					}
				}
				// A full page of pageSize items asks for the next page. For example, with 23
				// prizes the pages return 10, 10 and then 3, and the short page ends paging. If
				// the count is an exact multiple, the last request returns fewer items or null and
				// ends it the same way.
				if (prizes != null && prizes.size() == pageSize) {
					nextPage();
					refreshData();
				} else {
					LoadMapList();
					adapter.notifyDataSetChanged();
					initWheel(R.id.country);
					// One item or none is not enough to draw, unless the no-draws dialog was
					// already shown.
					if (mapList.size() <= 1 && ishave == false) {
						mix.setEnabled(false);
						Toast.makeText(LuckWheelActivity.this,getString(R.string.no_lottery), Toast.LENGTH_SHORT).show();
						ishave = false;
					}
				}
			}
		}

		@Override
		public void xmppCallback(Packet result) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("data", (Serializable) result);
			msg.setData(data);
			this.sendMessage(msg);
		}
	}

	/** 商家优惠券详情信息接受类 */
	class UserPrizeHandler extends Handler implements XMPPCallbackInterface {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			Boolean errorData = data.getBoolean("result");			
			if (errorData != null&&errorData == true) {
				Toast.makeText(LuckWheelActivity.this,getString(R.string.no_loterryinfo), Toast.LENGTH_SHORT).show();
			}
			AndroidIQPacket info = (AndroidIQPacket) data.getSerializable("data");
			// info is null when xmppCallback put only the "result" flag because the packet had an
			// error.
			if (info == null || info.isSucceed() == false) {
				Toast.makeText(LuckWheelActivity.this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
			} else {
				UserPrizeListPacket list = new UserPrizeListPacket();
				// 数据整理
				list = (UserPrizeListPacket) data.getSerializable("data");
				List<UserPrize> prizes = list.getaddUserPrize();
				// userprize ends as the last entry, which is what the prize dialog's view button
				// uses; with an empty list it stays null. Each entry is saved with status "0".
				for (int k = 0; k < prizes.size(); k++) {
					userprize = prizes.get(k);
					userPrizeDBHelper.save(userprize, currentUserDB.getCurrentUserName(), "0");
				}
			}
		}

		@Override
		public void xmppCallback(Packet result) {
			Message msg = new Message();
			Bundle data = new Bundle();
			// An error packet is not passed on; only "result" = false is set, so handleMessage
			// finds no "data".
			if (result.getError() != null) {
				data.putBoolean("result", false);
			} else {
				data.putSerializable("data", (Serializable) result);
			}
			msg.setData(data);
			this.sendMessage(msg);
		}
	}

	/** 商家缓存信息接受类 */
	class CacheHandler extends Handler implements XMPPCallbackInterface {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			// On success, every branch below calls refreshData. The stored last-load time is only
			// added or updated; comparing it with the server time does not decide whether prizes
			// are fetched.
			AndroidIQPacket info = (AndroidIQPacket) data.getSerializable("data");
			if (info.isSucceed() == false) {
				Toast.makeText(getApplicationContext(),getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
			} else {
				CacheListPacket list = (CacheListPacket) data.getSerializable("data");
				UserCache userCache = list.getUserCache();
				// 已有该商家的更新时间记录
				if (lastUpdateTimeDBHelper.getName(mcid)) {
					String time = SystemUtil.isStrNull(userCache.getLastLoadTime());
					if ("" == time || "".equals(time)) {
						refreshData();
					} else if (!time.equals(lastUpdateTimeDBHelper.selectTime(mcid))) {
						lastUpdateTimeDBHelper.lastUpdate(time, mcid);
						refreshData();
					} else {
						refreshData();
					}
				} else {
					// This is the first reply for this merchant: it stores the server time, using
					// "" if the time is null.
					lastUpdateTimeDBHelper.addLastUpdate(SystemUtil.isStrNull(userCache.getLastLoadTime()), mcid);
					refreshData();
				}
			}
		}

		@Override
		public void xmppCallback(Packet result) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("data", (Serializable) result);
			msg.setData(data);
			this.sendMessage(msg);
		}
	}
}
