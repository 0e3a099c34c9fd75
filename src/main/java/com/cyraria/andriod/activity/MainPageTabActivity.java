/*
 * Hosts the app's main tab screen. Tab radio buttons and two pop-up menus send broadcasts whose
 * action names identify a screen, and the receiver registered here starts the matching child
 * activity and shows its window in a ViewFlipper. onCreate builds the views, the XMPP login
 * client, the screen-size values, a start-up record, an update check and the receiver, then
 * broadcasts "hotmerchant_tab" to show the first tab. onResume re-checks the XMPP connection and,
 * when it is down, starts a background re-login whose result goes to a handler that may reload the
 * hot-merchant list. It also reads the XMPPClient.isRestar flag to switch tabs. The receiver is
 * unregistered in onDestroy.
 */
package com.cyraria.andriod.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.db.helper.SystemStatsOperateDBHelper;
import com.cyraria.andriod.activity.setting.AccountBindingActivity;
import com.cyraria.andriod.activity.setting.AddFriendsActivity;
import com.cyraria.andriod.activity.setting.ChangePWDActivity;
import com.cyraria.andriod.activity.setting.SearchAccountAddFriendActivity;
import com.cyraria.andriod.activity.setting.SearchMAILFriendActivity;
import com.cyraria.andriod.activity.setting.SearchMSNFriendActivity;
import com.cyraria.andriod.activity.util.UpdateServiceUtil;
import com.cyraria.andriod.ui.PopMenuRadio;
import com.cyraria.andriod.util.DWConstantVariable;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.LoginXMPPClient;
import com.cyraria.andriod.xmpp.XMPPClient;

public class MainPageTabActivity extends BaseTabActivity {

	/**
	 * Set to the newest instance in onCreate and handed to LoginXMPPClient and UpdateServiceUtil.
	 */
	public static Context			context;
	/**
	 * Filled from TelephonyManager in onCreate; onResume turns a null value into an empty string.
	 */
	private String					userNumber;													// 用户识别号

	/**
	 * Holds only the current tab's window, because toActivity clears it before adding each new
	 * one.
	 */
	private ViewFlipper				mViewFlipper;

	RadioGroup						mRdioGropTab;
	RadioButton						hotMerhcnatBtn, merchantBtn, favoritesBtn,
			radiosettingBtn;
	private RadioButton				friendsBtn;

	LoginRefshHandler				handler;
	LoginXMPPClient					loginXMPPClient;
	/**
	 * Re-read from getIntent() in both onCreate and onResume.
	 */
	Bundle							extras							= null;
	// 定义一个广播接收器BroadcastReceiver
	private BroadcastReceiver		mBroadcastReceiver				= new BroadcastReceiver(){
																		@Override
																		public void onReceive(Context context, Intent intent) {
																			// Actions are matched by suffix, so the order of the
																			// checks matters. "hotmerchant_tab" also ends with
																			// "merchant_tab", so it must be tested first, or the
																			// hot tab would open MerchantGripViewActivity. Each
																			// branch passes the action name as the local
																			// activity id. An action with no branch changes
																			// nothing.
																			String action = intent.getAction();
																			if (action.endsWith("hotmerchant_tab")) {
																				toActivity("hotmerchant_tab", intent,HotRecommendTabActyivity.class);
																			} else if (action.endsWith("merchant_tab")) {
																				toActivity("merchant_tab", intent,MerchantGripViewActivity.class);
																			} else if (action.endsWith("friend_tab")) {
																				// "friend_tab" and "UserRostersTabBarActivity" start
																				// the same class under two ids, so the local
																				// activity manager keeps them as separate entries.
																				toActivity("friend_tab", intent,UserRostersTabBarActivity.class);
																			} else if (action.endsWith("register_tab")) {
			
																			} else if (action.endsWith("settings_tab")) {
																				toActivity("settings_tab", intent,UserSettingActivity.class);
																			} else if (action.endsWith("MyMerchantDiscountListActivity")) {
																				toActivity("MyMerchantDiscountListActivity", intent,MyMerchantDiscountListActivity.class);
																			} else if (action.endsWith("MyVipActivity")) {
																				toActivity("MyVipActivity", intent,MyVipActivity.class);
																			} else if (action.endsWith("PayDiscountTabBarActivity")) {
																				toActivity("PayDiscountTabBarActivity", intent,PayDiscountTabBarActivity.class);
																			} else if (action.endsWith("SpecialDiscountActivity")) {
																				toActivity("SpecialDiscountActivity", intent,SpecialDiscountActivity.class);
																			} else if (action.endsWith("HongKongActivity")) {
																				toActivity("HongKongActivity", intent,HongKongActivity.class);
																			} else if (action.endsWith("HongKongDetailViewActivity")) {
																				toActivity("HongKongDetailViewActivity",intent, HongKongDetailViewActivity.class);
																			} else if (action.endsWith("NearbyDiscountActivity")) {
																				toActivity("NearbyDiscountActivity", intent,NearbyDiscountActivity.class);
																			} else if (action.endsWith("AddressActivity")) {
																				toActivity("AddressActivity", intent,AddressActivity.class);
																			} else if (action.endsWith("SpecialDiscountDetailViewActivity")) {
																				toActivity("SpecialDiscountDetailViewActivity",
																						intent,SpecialDiscountDetailViewActivity.class);
																			} else if (action.endsWith("HotMerchantVipActivity")) {
																				toActivity("HotMerchantVipActivity", intent,HotMerchantVipActivity.class);
																			} else if (action.endsWith("NewsActivity")) {
																				toActivity("NewsActivity", intent,NewsActivity.class);
																			} else if (action.endsWith("NearbyNoticeActivity")) {
																				toActivity("NearbyNoticeActivity", intent,NearbyNoticeActivity.class);
																			} else if (action.endsWith("UserCheckinsActivity")) {
																				toActivity("UserCheckinsActivity", intent,UserCheckinsActivity.class);
																			} else if (action.endsWith("UserRostersTabBarActivity")) {
																				toActivity("UserRostersTabBarActivity", intent,UserRostersTabBarActivity.class);
																			} else if (action.endsWith("UserInfoActivity")) {
																				toActivity("UserInfoActivity", intent,UserInfoActivity.class);
																			} else if (action.endsWith("FeedBackActivity")) {
																				toActivity("FeedBackActivity", intent,FeedBackActivity.class);
																			} else if (action.endsWith("AboutUSActivity")) {
																				toActivity("AboutUSActivity", intent,AboutUSActivity.class);
																			} else if (action.endsWith("AddFriendsActivity")) {
																				toActivity("AddFriendsActivity", intent,AddFriendsActivity.class);
																			} else if (action.endsWith("SearchAccountAddFriendActivity")) {
																				toActivity("SearchAccountAddFriendActivity",intent, SearchAccountAddFriendActivity.class);
																			} else if (action.endsWith("SearchMSNFriendActivity")) {
																				toActivity("SearchMSNFriendActivity", intent,SearchMSNFriendActivity.class);
																			} else if (action.endsWith("SearchMAILFriendActivity")) {
																				toActivity("SearchMAILFriendActivity",intent, SearchMAILFriendActivity.class);
																			} else if (action.endsWith("AccountBindingActivity")) {
																				toActivity("AccountBindingActivity",intent, AccountBindingActivity.class);
																			} else if (action.endsWith("ChangePWDActivity")) {
																				toActivity("ChangePWDActivity", intent,ChangePWDActivity.class);
																			} else if (action.endsWith("FriendRecommendActivity")) {
																				toActivity("FriendRecommendActivity", intent,FriendRecommendActivity.class);
																			} else if (action.endsWith("MedalActivity")) {
																				toActivity("MedalActivity", intent, MedalActivity.class);
																			} else if (action.endsWith("UserManorActivity")) {
																				toActivity("UserManorActivity", intent, UserManorActivity.class);
																			} else if (action.endsWith("MerchantVIPImageActivity")) {
																				toActivity("MerchantVIPImageActivity", intent, MerchantVIPImageActivity.class);
																			} else if (action.endsWith("UserVIPImageActivity")) {
																				toActivity("UserVIPImageActivity", intent, UserVIPImageActivity.class);
																			} else if (action.endsWith("UserRosterChatActivity")) {
																				toActivity("UserRosterChatActivity", intent, UserRosterChatActivity.class);
																			    }else if (action.endsWith("MerchantVIPActivity")) {
																				toActivity("MerchantVIPActivity", intent,MerchantVIPActivity.class);
																			    }else if (action.endsWith("FavoritesDiscountActivity")) {
																				toActivity("FavoritesDiscountActivity", intent,FavoritesDiscountActivity.class);
																			    }else if (action.endsWith("PrizeListActivity")) {
																				toActivity("PrizeListActivity", intent,PrizeListActivity.class);
																			    }else if (action.endsWith("ApplyVIPActivity")) {
																				toActivity("ApplyVIPActivity", intent,ApplyVIPActivity.class);
																			    }

																		}
																	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this comes ahead of
		// setContentView; Android throws if it comes later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainpagetab);
		// toActivity needs this field set before the first tab broadcast below arrives.
		mViewFlipper = (ViewFlipper) findViewById(R.id.tab_content);
		/** context实例*/
		context = this;
		/** 初始化自动登录状态*/
		DWConstantVariable.isLogin = false;
		/** 初始化登录xmpp*/
		loginXMPPClient = new LoginXMPPClient(context);
		/** 获取intent 值*/
		extras = getIntent().getExtras();
		/** 初始化重新登录handler*/
		handler = new LoginRefshHandler();
		/** 初始化radio*/
		initRadio();
		/** 获取窗口高度*/
		DWConstantVariable.windowHeight = getWindowManager().getDefaultDisplay().getHeight();
		/** 获取窗口宽度*/
		DWConstantVariable.windowWidth = getWindowManager().getDefaultDisplay().getWidth();
		/** 新建sqlite数据链接Manager*/
		systemStatsOperateDBHelper = new SystemStatsOperateDBHelper(this,"SystemStatsOperateDBHelper", null, DWConstants.SQLite_VERSION);
		/**
		 * 保存系统情况-启动程序操作代码 = 8; 用户uid = currentUserDBHelper.getCurrentUid()
		 */
		systemStatsOperateDBHelper.save("8", "", SystemUtil.isStrNull(currentUserDBHelper.getCurrentUid()), "", "");
		/** 判断版本并更新 */
		UpdateServiceUtil version = new UpdateServiceUtil(context);
		// The update check starts during onCreate, so it runs once per creation of this activity,
		// not on every resume.
		version.updata();
		/** 获取手机的唯一识别符*/
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId can return null; onResume replaces null with an empty string.
		userNumber = tm.getDeviceId();
		// The receiver must be registered before the first broadcast is sent, or "hotmerchant_tab"
		// would match no filter and no tab would appear.
		registerBoradcastReceiver();
		setCurrentId(R.id.radio_hot);
		// The radio_hot id is marked current and the hot tab is opened through the same broadcast
		// path that the buttons use.
		sendBroadcast(new Intent("hotmerchant_tab"));
	}

	/**
	 * 
	 * 跳转页面，用于切换tab的标签页面
	 * 
	 * @param activityId
	 * @param intent
	 * @param destcls
	 */
	public void toActivity(String activityId, Intent intent, Class<?> destcls) {
		// The copy goes to setActivityInWitchTab, while the intent that was passed in is
		// retargeted to destcls and started.
		Intent mIntent =new Intent(intent);
		setActivityInWitchTab(mIntent);
		intent.setClass(this, destcls);
		// setFlags replaces any flags the broadcast intent carried, leaving only
		// FLAG_ACTIVITY_CLEAR_TOP.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The id keys the child in the local activity manager; getDecorView returns the root of
		// that child's window so it can be placed in the flipper.
		View view = getLocalActivityManager().startActivity(activityId, intent).getDecorView();
		// Removing all views and then adding one leaves a single child, so showNext stays on that
		// child and the flipper never holds old tab windows.
		mViewFlipper.removeAllViews();
		mViewFlipper.addView(view);
		mViewFlipper.showNext();
	}

	/**
	 * 装载初始对象
	 */
	@Override
	protected void onResume() {

		// Runs after onCreate on first launch and again on each return to the screen.
		super.onResume();
		/** 初始化sqlite*/
		currentUserDBHelper = new CurrentUserDBHelper(getApplicationContext(),"currentUserDBHelper", null, DWConstants.SQLite_VERSION);
		/** 判断连接状态*/
		if (XMPPClient.connection != null && XMPPClient.connection.isAuthenticated()&& XMPPClient.connection.isConnected()) {
			DWConstantVariable.isLogin = true;
		} else {
			// 重新登录
			new RestarLoginThread().start();
		}
		extras = getIntent().getExtras();
		// Below this, the friend tab shows only when SystemUtil.isDevicedLogin returns false and a
		// stored user name exists; in every other case it is hidden.
		if (userNumber == null)
			userNumber = "";
		/** 判断登录情况 isDevicedLogin */
		if (!SystemUtil.isDevicedLogin(context)) {
			/** 查看设备是否登录过 */
			if (currentUserDBHelper.getCurrentUserName() == null) {
				((RadioButton) findViewById(R.id.radio_friend)).setVisibility(View.GONE);
			} else {
				((RadioButton) findViewById(R.id.radio_friend)).setVisibility(View.VISIBLE);
			}
		} else {
			((RadioButton) findViewById(R.id.radio_friend)).setVisibility(View.GONE);
		}
		/** 设备重置*/
		if (XMPPClient.isRestar == 1) {
			// 重置刷周边对象
			hotMerhcnatBtn.setChecked(true);
			// An isRestar value of 1 checks the hot button and reopens the hot tab. Resetting the
			// flag to 0 stops the next resume from switching tabs again, and also stops the check
			// for 2 below from firing on the same pass.
			setCurrentId(R.id.radio_hot);
			sendBroadcast(new Intent("hotmerchant_tab"));
			XMPPClient.isRestar = 0;
		}
		/** 设备重置*/
		if (XMPPClient.isRestar == 2) {
			// An isRestar value of 2 checks the radio_register button and broadcasts
			// "register_tab".
			favoritesBtn.setChecked(true);
			setCurrentId(R.id.radio_register);
			sendBroadcast(new Intent("register_tab"));
			XMPPClient.isRestar = 0;
		}

		// Any exception from the collection request is logged, so onResume always finishes.
		try {
			System.gc();
		} catch (Exception e) {
			SystemUtil.Log(e);
		}

	}

	@Override
	protected void onDestroy() {
		
		// The receiver is registered once in onCreate, so this single unregister matches it, and
		// it runs before the base class tears down.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * 加载导航tab
	 */
	private void initRadio() {
		// favoritesBtn and registerRadio below refer to the same radio_register view, once typed
		// as RadioButton and once as PopMenuRadio.
		hotMerhcnatBtn = (RadioButton) findViewById(R.id.radio_hot);
		friendsBtn = (RadioButton) findViewById(R.id.radio_friend);
		radiosettingBtn = (RadioButton) findViewById(R.id.radio_setting);
		favoritesBtn = (RadioButton) findViewById(R.id.radio_register);
		// The friend, hot and setting buttons use this activity as their checked-change listener;
		// the register and merchant buttons open menus instead.
		friendsBtn.setOnCheckedChangeListener(this);

		hotMerhcnatBtn.setOnCheckedChangeListener(this);

		radiosettingBtn.setOnCheckedChangeListener(this);

		PopMenuRadio registerRadio = (PopMenuRadio) findViewById(R.id.radio_register);
		// Each of the four menu buttons sends one broadcast action. Every action sent here is in
		// the receiver's filter and has a branch in onReceive.
		registerRadio.InitMenu(R.layout.popmenu_1,new int[] { R.id.btn_1, R.id.btn_2, R.id.btn_3,R.id.btn_4 }, new PopMenuRadio.OnMenuClickListener() {
			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case R.id.btn_1:
					sendBroadcast(new Intent("FavoritesDiscountActivity"));
					break;
				case R.id.btn_2:
					sendBroadcast(new Intent("MyVipActivity"));
					break;
				case R.id.btn_3:
					sendBroadcast(new Intent("PrizeListActivity"));
					break;
				case R.id.btn_4:
					sendBroadcast(new Intent("FriendRecommendActivity"));
					break;
				default:
					break;
				}
			}
		});
		registerRadio.setDefaultRaioButton(hotMerhcnatBtn);

		// Works like the register menu but has three buttons; an id not listed in the switch does
		// nothing.
		PopMenuRadio merchantRadio = (PopMenuRadio) findViewById(R.id.radio_merchant);
		merchantRadio.InitMenu(
				R.layout.popmenu, new int[] { R.id.btn_1, R.id.btn_2,
						R.id.btn_3 }, new PopMenuRadio.OnMenuClickListener() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case R.id.btn_1:
							sendBroadcast(new Intent("MyMerchantDiscountListActivity"));
							break;
						case R.id.btn_2:
							sendBroadcast(new Intent("MerchantVIPActivity"));
							break;
						case R.id.btn_3:
							sendBroadcast(new Intent("SpecialDiscountActivity"));
							break;
						}
					}
				});
		merchantRadio.setDefaultRaioButton(hotMerhcnatBtn);

	}

	/**
	 * 注册接收器
	 * 
	 */
	public void registerBoradcastReceiver() {
		// Each action added here has a matching suffix branch in onReceive. A new screen needs
		// both an entry here and a branch there, or its broadcast is dropped or ignored.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("hotmerchant_tab");
		myIntentFilter.addAction("merchant_tab");
		myIntentFilter.addAction("friend_tab");
		myIntentFilter.addAction("register_tab");
		myIntentFilter.addAction("settings_tab");
		myIntentFilter.addAction("MyMerchantDiscountListActivity");
		myIntentFilter.addAction("MyVipActivity");
		myIntentFilter.addAction("PayDiscountTabBarActivity");
		myIntentFilter.addAction("SpecialDiscountActivity");
		myIntentFilter.addAction("HongKongActivity");
		myIntentFilter.addAction("HongKongDetailViewActivity");
		myIntentFilter.addAction("NearbyDiscountActivity");
		myIntentFilter.addAction("AddressActivity");
		myIntentFilter.addAction("SpecialDiscountDetailViewActivity");
		myIntentFilter.addAction("HotMerchantVipActivity");
		myIntentFilter.addAction("NewsActivity");
		myIntentFilter.addAction("NearbyNoticeActivity");
		myIntentFilter.addAction("UserCheckinsActivity");
		myIntentFilter.addAction("UserRostersTabBarActivity");
		myIntentFilter.addAction("UserInfoActivity");
		myIntentFilter.addAction("FeedBackActivity");
		myIntentFilter.addAction("AboutUSActivity");
		myIntentFilter.addAction("AddFriendsActivity");
		myIntentFilter.addAction("SearchAccountAddFriendActivity");
		myIntentFilter.addAction("SearchMSNFriendActivity");
		myIntentFilter.addAction("SearchMAILFriendActivity");
		myIntentFilter.addAction("AccountBindingActivity");
		myIntentFilter.addAction("ChangePWDActivity");
		myIntentFilter.addAction("FriendRecommendActivity");
		myIntentFilter.addAction("MedalActivity");
		myIntentFilter.addAction("UserManorActivity");
		myIntentFilter.addAction("MerchantVIPImageActivity");
		myIntentFilter.addAction("UserVIPImageActivity");
		myIntentFilter.addAction("UserRosterChatActivity");
		myIntentFilter.addAction("MerchantVIPActivity");
		myIntentFilter.addAction("FavoritesDiscountActivity");
		myIntentFilter.addAction("PrizeListActivity");
		myIntentFilter.addAction("ApplyVIPActivity");
		
		
		// Only senders holding the app's signature permission reach the tabs, so other apps
		// cannot open its screens with these plain action names.
		registerReceiver(mBroadcastReceiver, myIntentFilter,
				"com.cyraria.andriod.activity.permission.TAB", null);
	}

	/**
	 * 登录刷新handler
	 */
	private class LoginRefshHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// RestarLoginThread sends 0 after a successful re-login and 1 after a failed one; only
			// 0 is handled.
			if (msg.what == 0) {

				try {
					// Both casts succeed only when the hot tab is current and its own current
					// child is the discount list. With any other tab showing, the cast throws, the
					// exception is logged below and nothing is refreshed.
					HotRecommendTabActyivity hotMerchant = (HotRecommendTabActyivity) MainPageTabActivity.this.getLocalActivityManager().getCurrentActivity();

					HotMerchantDiscountAcitivyt hotDiscount =  (HotMerchantDiscountAcitivyt) hotMerchant.getLocalActivityManager().getCurrentActivity();
					// The data is reloaded only when the list is empty, so a list that already has
					// rows is left as it is.
					if (hotDiscount.mapList.size() == 0) {
						hotDiscount.refreshData();
					}

				} catch (Exception e) {
					SystemUtil.Log(e);
				}

			}
		}
	}

	/**
	 * 重新登录
	 * 
	 */
	class RestarLoginThread extends Thread {
		@Override
		public void run() {
			// The login runs off the main thread. The handler was created on the main thread in
			// onCreate, so its messages are handled there.
			boolean isLogin = loginXMPPClient.reStarLogin();
			if (isLogin) {
				handler.sendEmptyMessage(0);
			} else {
				handler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * 判断版本并更新
	 * 
	 */
	class VersionThread extends Thread {
		@Override
		public void run() {
			Intent serviceIntent = new Intent();
			// The update service is started by action name, with no explicit component.
			serviceIntent.setAction("com.cyraria.andriod.activity.service.UpdateService");
			startService(serviceIntent);
		}
	}
}
