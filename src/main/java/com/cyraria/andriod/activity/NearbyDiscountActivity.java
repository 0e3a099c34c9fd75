/*
 * Shows the discount list of one merchant. onCreate reads a merchant id (mcid), an optional second
 * id (pmcid) and the merchant source from the launching Intent, then fills mapList from the local
 * discount table. It also builds a header, a button bar and a pull-to-refresh list. When the local
 * table is empty, or the user pulls the list, refreshData asks the server through
 * MerchantDiscountXMPPClient; AllDiscountHandler saves each reply under mcid, reloads mapList from
 * the table and notifies the adapter. mapList is shared by the loader, the click lookup and the
 * callbacks, and a one-permit semaphore serializes its rewrites and reads.
 */
package com.cyraria.andriod.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.db.helper.FavoritesDBHelper;
import com.cyraria.andriod.activity.db.helper.HotDiscountDBHelper;
import com.cyraria.andriod.activity.db.helper.NearbyDiscountDBHelper;
import com.cyraria.andriod.activity.db.helper.NearbyMerchantDBHelper;
import com.cyraria.andriod.activity.db.helper.SystemStatsOperateDBHelper;
import com.cyraria.andriod.activity.db.helper.UserMerchantDBHelper;
import com.cyraria.andriod.activity.handler.MerchantHandler;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.activity.util.Statistics;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.MerchantDiscountXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.MerchantDiscountListPacket;
import com.cyraria.andriod.xmpp.packet.UserProfilePacket;
import com.cyraria.openfire.model.Merchant;
import com.cyraria.openfire.model.MerchantDiscount;
import com.cyraria.openfire.model.User;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.jivesoftware.smack.packet.Packet;

/**
 * 商户的折扣列表
 * 
 */
public class NearbyDiscountActivity extends BaseListActivity {
	/**
	 * Key for local discount rows and for the server request; it starts equal to omcid.
	 */
	String mcid;
	/**
	 * Same extra as mcid; used for every merchant record lookup and passed on to the detail
	 * screen.
	 */
	String omcid;// 商户ID
	/**
	 * Optional second merchant id. When it parses to a number above zero, each refresh also
	 * requests this merchant's discounts, and they are saved under mcid as well.
	 */
	String pmcid;// 商户ID
	/**
	 * One permit, so LoadMapList's clear-and-refill and GetMapList's reads of mapList do not
	 * interleave.
	 */
	Semaphore semaphore = new Semaphore(1);
	NearbyDiscountDBHelper nearbyDiscountDBHelper;
	NearbyMerchantDBHelper nearbyMerchantDBHelper;
	UserMerchantDBHelper userMerchantDBHelper;
	HotDiscountDBHelper hotDiscountDBHelper;// 热门商户
	LayoutInflater layoutinflate;
	LayoutInflater listlayout;
	/**
	 * Chooses the helper that supplies merchant: "merchant" uses userMerchantDBHelper, "hot" uses
	 * hotDiscountDBHelper, and any other value, null included, uses nearbyMerchantDBHelper. It is
	 * also forwarded to the detail screen.
	 */
	String ismerchant;// 商户来源（merchant/hot）

	/** 商家的底部功能 */
	Button addFavoriesBtn;
	Button merchantAddressBtn;
	Button makeCallFoodBtn;
	Button callMerchantBtn;
	/**
	 * The button actions run only while this record has a non-empty name.
	 */
	Merchant merchant;
	SystemStatsOperateDBHelper systemStatsOperateDBHelper;
	TextView textTitle;
	boolean isoutLine = false;
	/**
	 * With pmcid set, two replies arrive per refresh. This stays false until the first reply is
	 * handled, so the no-discount message waits for the second one.
	 */
	Boolean isHaveBack = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, hence before super.onCreate
		// and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		nearbyDiscountDBHelper = new NearbyDiscountDBHelper(getApplicationContext(), "nearbyDiscountDBHelper", null, DWConstants.SQLite_VERSION);
		nearbyMerchantDBHelper = new NearbyMerchantDBHelper(getApplicationContext(), "nearbyMerchantDBHelper", null, DWConstants.SQLite_VERSION);
		userMerchantDBHelper = new UserMerchantDBHelper(getApplicationContext(), "userMerchantDBHelper", null, DWConstants.SQLite_VERSION);
		hotDiscountDBHelper = new HotDiscountDBHelper(getApplicationContext(), "hotDiscountDBHelper", null, DWConstants.SQLite_VERSION);
		// Each mapList row is a map; the adapter copies the values under these five keys into the
		// five matching view ids of R.layout.discountlist.
		adapter = new WebPicAdapter(this, mapList, R.layout.discountlist, new String[] { "info", "discountimg", "discount", "endtime", "discountisnew" }, new int[] { R.id.info, R.id.discountimg, R.id.discount, R.id.endtime, R.id.discountisnew }, "merchantdiscountimg",R.drawable.default_discount);
		this.setListAdapter(adapter);
		CurrentUserDBHelper currentUserDBHelper =  new CurrentUserDBHelper(getApplicationContext(),"currentUserDBHelper", null, DWConstants.SQLite_VERSION);
		systemStatsOperateDBHelper = new SystemStatsOperateDBHelper(this, "SystemStatsOperateDBHelper", null,DWConstants.SQLite_VERSION); // 本地统计
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mcid = bundle.getString("mcid");// 商户ID
			omcid = bundle.getString("mcid");//记录传进的
			pmcid= bundle.getString("pmcid");//记录传进的
			
			ismerchant = bundle.getString("ismerchant");
			// Written before the mcid check, so this local statistic is saved even when no usable
			// id was passed.
			systemStatsOperateDBHelper.save("7", "", SystemUtil.isStrNull(currentUserDBHelper.getCurrentUid()), mcid, ""); // 本地统计
			// The extra can hold the literal text "null"; this guard keeps it out of the
			// Integer.parseInt calls below.
			if (mcid != null && !"null".equals(mcid)) {
				/** 统计开始 **/
				Statistics.statistics(this, SystemUtil.getUserStats(currentUserDBHelper.getCurrentUid(), Integer.parseInt(mcid), 7, "1"), this.getApplicationContext());
				/** 统计结束 **/

				LoadMapList();
				if (ismerchant != null && "merchant".equals(ismerchant)) {
					merchant = userMerchantDBHelper.queryMerchant(omcid);
				} else if (ismerchant != null && "hot".equals(ismerchant)) {
					merchant = hotDiscountDBHelper.queryMerchant(omcid);
				} else {
					merchant = nearbyMerchantDBHelper.queryMerchant(omcid);
				}
				/** 对于listview的头部分 **/
				LinearLayout myLayout = new LinearLayout(this);
				myLayout.setOrientation(LinearLayout.VERTICAL);
				layoutinflate = this.getLayoutInflater();
				listlayout = this.getLayoutInflater();
				// 商家功能导航设置dwon
				View more = layoutinflate.inflate(R.layout.nearby_header, null);
				View listv = listlayout.inflate(R.layout.merchant_pull_listview, null);
				// 商家功能导航设置up
				View title = layoutinflate.inflate(R.layout.header, null);
				myLayout.addView(title);

				// 设置popmenu
				int headhight =  (int)this.getResources().getDimension(R.dimen.pop_menu_magine); // 头部导航的高度
				// The button bar gets full width and a fixed height read from the pop_menu_magine
				// dimension.
				myLayout.addView(more, ViewGroup.LayoutParams.FILL_PARENT, headhight);
				myLayout.addView(listv);
				this.setContentView(myLayout);
				textTitle = (TextView) this.findViewById(R.id.title);
				// Placeholder title; it is replaced below by the merchant name, or later by
				// merchantHandler.
				textTitle.setText("热门商户");
				listView = (PullToRefreshListView) this.getListView();
				emptyView = new EmptyView(this, this.getString(R.string.loading));
				// Laid over the whole window and shown by the list while it has no rows, first
				// with the loading text and later with error or no-discount text.
				addContentView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				listView.setEmptyView(emptyView);
				// A pull at the top runs the base class refresh(); a pull at the bottom, set in
				// the next block, loads the next page through refreshData().
				listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						NearbyDiscountActivity.this.refresh();
					}
				});

				listView.setOnFootRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						NearbyDiscountActivity.this.refreshData();
					}
				});
				/** 商家的底部按钮 **/
				addFavoriesBtn = (Button) more.findViewById(R.id.user_discount_favories);
				merchantAddressBtn = (Button) more.findViewById(R.id.user_discount_address);
				makeCallFoodBtn = (Button) more.findViewById(R.id.user_discount_phone);
				addFavoriesBtn.setOnClickListener(new ButtonOnClickListener());
				merchantAddressBtn.setOnClickListener(new ButtonOnClickListener());
				makeCallFoodBtn.setOnClickListener(new ButtonOnClickListener());

				/** 设置商家信息 **/
				if (merchant.getName() != null && !"".equals(merchant.getName())) {// 对于没有商家信息
					textTitle.setText(merchant.getName());
					
				} else {
					// Fallback: a record with no name from the chosen table is read again from
					// userMerchantDBHelper.
					merchant = userMerchantDBHelper.queryMerchant(omcid);
					if (merchant.getName() != null && !"".equals(merchant.getName())) {// 对于没有商家信息
						textTitle.setText(merchant.getName());
					} else {
						// Still no name, so MerchantHandler is started with merchantHandler as its
						// reply target; that handler sets the title once the record is stored.
						new MerchantHandler(userMerchantDBHelper, Integer.parseInt(omcid), merchantHandler, context).sendEmptyMessage(0);
						
					}
				}

				/** 获取商户折扣信息 **/
				if(mapList.size() ==0){
					refreshData(mcid);
				}else{
					super.addFooterViewByLocalData();
				}
			}
		}
		// Runs even when no extras or no valid mcid were passed, so the list simply stays empty.
		adapter.notifyDataSetChanged(); // 通知listview 刷新数据

	}

	@Override
	protected void refreshData() {
		refreshData(mcid);
	}
	
	protected void refreshData(String mcid) {
		super.refreshData();
		AllDiscountHandler allDiscountHandler = new AllDiscountHandler();
		// Built before super.nextPage(), so it carries pageStart and pageEnd as they stood on
		// entry; the pmcid client below gets the same window.
		MerchantDiscountXMPPClient merchantDiscountXMPPClient = new MerchantDiscountXMPPClient(Integer.parseInt(mcid), pageStart, pageEnd, allDiscountHandler);

		if(pmcid!= null && !"".equals(pmcid) && Integer.parseInt(pmcid)>0){
			// Reset so that the first of the two replies only flips the flag back to true.
			isHaveBack =  false;
			AllDiscountHandler allDiscountHandlerPmcid = new AllDiscountHandler();
			MerchantDiscountXMPPClient merchantDiscountXMPPClientPmcid = new MerchantDiscountXMPPClient(Integer.parseInt(pmcid), pageStart, pageEnd, allDiscountHandlerPmcid);
			// A false result from handle is shown as a network error: in the empty view if nothing
			// is listed, otherwise as a toast. refreshComplete then stops the pull animation.
			if (!merchantDiscountXMPPClientPmcid.handle(context)) {
				if (mapList.size() <= 0) {
					emptyView.setText(this.getString(R.string.internet_error));
				} else {
					Toast.makeText(this.getApplicationContext(), this.getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
				}
				super.refreshComplete();
			}
		}
		super.nextPage();
		if (!merchantDiscountXMPPClient.handle(context)) {
			if (mapList.size() <= 0) {
				emptyView.setText(this.getString(R.string.internet_error));
			} else {
				Toast.makeText(this.getApplicationContext(), this.getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
			}
			super.refreshComplete();
		}
	}

	/**
	 * listview item 的点击事件，这儿是点击某个折扣信息<br>
	 * 直接进入{@link DiscountDetailViewActivity}的处理
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		try {
			// Positions count the list header, so position 1 maps to mapList index 0 inside
			// GetMapList.
			if (mapList.size() >= position) {
				Intent intent = new Intent();
				intent.setClass(this, DiscountDetailViewActivity.class);
				intent.putExtra("mcid", SystemUtil.isStrNull(omcid));
				intent.putExtra("mcdid", GetMapList(position, "mcdid"));// 折扣编号
				intent.putExtra("ismerchant", ismerchant);
				this.startActivity(intent);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}


	
	
	@Override
	protected void clearData() {
		// Called from AllDiscountHandler only when a pull-to-refresh reply holds at least one
		// discount, and before the new rows are saved.
		nearbyDiscountDBHelper.refresh(mcid);
	}

	

	/**
	 * 
	 * finish函数退出的时候，为对应的ListView的Adapter 清除缓存<br>
	 * 释放listView和其加载的数据
	 * 
	 */
	public void finish() {
		// After finishing, the adapter cache, listView and the list data are released.
		super.finish();
		if (adapter != null)
			adapter.cleanCache();
		listView = null;
		mapList.clear();
	}

	protected void onPause() {
		// The image cache is dropped on every pause, not only on finish.
		super.onPause();
		if (adapter != null)
			adapter.cleanCache();
	}


	/**
	 * 从本地数据库加载折扣列表
	 */
	public void LoadMapList() {
		try {
			// Held while mapList is cleared and refilled from the table rows stored under mcid.
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mapList.clear();
		nearbyDiscountDBHelper.loadAll(mapList, mcid);
		semaphore.release();
	}

	public String GetMapList(int position, String key) {
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		try {
			// position - 1 skips the header row. The finally block returns the permit even when
			// get throws.
			return SystemUtil.isStrNull(mapList.get(position - 1).get(key));
		} finally {
			semaphore.release();
		}
	}

	/**
	 * 这是回调函数，在请求服务器成功后调用，<br>
	 * 将得到的数据更新到listview中去
	 */
	class AllDiscountHandler extends Handler implements XMPPCallbackInterface {

		/**
		 * Runs on the looper of the thread that called refreshData. A reply with exactly pageSize
		 * items keeps footer loading on, and a shorter one calls noMoreData. For example, if
		 * pageSize were 10, a reply of 10 allows another page, while a reply of 4 ends paging.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle xmppPacket = msg.getData();

			AndroidIQPacket androidIQPacket = (AndroidIQPacket) xmppPacket.getSerializable("data");
			if (androidIQPacket.isSucceed()) {
				// The same Bundle entry is read again and cast to the list packet type to get the
				// discounts.
				MerchantDiscountListPacket merchantDiscountListPacket = (MerchantDiscountListPacket) xmppPacket.getSerializable("data");
				List<MerchantDiscount> merchantDiscountList = merchantDiscountListPacket.getMerchantDiscountList();

				// isRefresh marks a pull-to-refresh. Old rows are cleared once, and only when the
				// reply holds data, so an empty reply keeps the cache.
				if (merchantDiscountList.size() > 0 && isRefresh) {
					isRefresh = false;
					clearData();
				}
				for (int i = 0; i < merchantDiscountList.size(); i++) {
					MerchantDiscount merchantDiscount = merchantDiscountList.get(i);
					nearbyDiscountDBHelper.save(merchantDiscount, mcid);
				}
				if(merchantDiscountList.size() == pageSize){
					footRefreshComplete();
				}else{
					noMoreData();
				}
				
				LoadMapList();// 重新加载本地折扣
				adapter.notifyDataSetChanged(); // 通知listview 刷新数据
				// With pmcid, the no-discount message is shown only if isHaveBack says the other
				// reply already came back; the first reply just sets the flag.
				if(pmcid!= null && !"".equals(pmcid) && Integer.parseInt(pmcid)>0){
					if(isHaveBack){
						if (mapList.size() == 0) {
							emptyView.setText(NearbyDiscountActivity.this.getString(R.string.merchant_no_discount));
							listView.removeHeaderView();
							Toast.makeText(NearbyDiscountActivity.this, NearbyDiscountActivity.this.getString(R.string.merchant_no_discount), 
									Toast.LENGTH_SHORT).show();
						}
					}else{
						isHaveBack = true;
					}
					
				}else{
					if (mapList.size() == 0) {
						emptyView.setText(NearbyDiscountActivity.this.getString(R.string.merchant_no_discount));
						listView.removeHeaderView();
						Toast.makeText(NearbyDiscountActivity.this, NearbyDiscountActivity.this.getString(R.string.merchant_no_discount), 
								Toast.LENGTH_SHORT).show();
					}
				}
				
			} else {
				// A failed reply also counts as returned, so the remaining reply can still show
				// the no-discount message.
				isHaveBack = true;
				if (mapList.size() <= 0) {
					emptyView.setText(NearbyDiscountActivity.this.getString(R.string.internet_error));
				} else {
					Toast.makeText(getApplicationContext(), NearbyDiscountActivity.this.getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
				}
			}
			// Called for success and failure alike, so the pull animation always stops.
			refreshComplete();// 回调之后，listview停止刷新
			
		}

		@Override
		public void xmppCallback(Packet packet) {
			// The XMPP client calls this. The packet is wrapped in a Bundle under "data" and
			// posted, so the UI work in handleMessage runs on this Handler's looper rather than on
			// the caller's thread.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", (Serializable) packet);
			msg.setData(bundle);
			sendMessage(msg);

		}
	}

	/** 上面商家的响应事件 **/
	protected class ButtonOnClickListener implements Button.OnClickListener {
		public void onClick(View v) {
			// All three buttons need a merchant name; without one the user sees the
			// replay_merchant toast.
			if (merchant.getName() != null && !"".equals(merchant.getName())) {// 对于没有商家信息的情况
				if (v == addFavoriesBtn) {// 添加收藏
					FavoritesDBHelper favoritesDBHelper = new FavoritesDBHelper(getApplicationContext(), "favoritesDBHelper", null, DWConstants.SQLite_VERSION);
					boolean result = favoritesDBHelper.save(merchant, new CurrentUserDBHelper(getApplicationContext(), "currentUserDBHelper", null, DWConstants.SQLite_VERSION).getCurrentUid(), 1);
					// A false result from save is reported as the merchant already being in
					// favorites.
					if (result) {
						Toast.makeText(getApplicationContext(), getString(R.string.add_favorites_done), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.have_favorites), Toast.LENGTH_LONG).show();
					}
				} else if (v == merchantAddressBtn) {// 地址处理
					if (SystemUtil.isAddNull(merchant.getLatitude(), merchant.getLatitude(), merchant.getAddressName())) {
						Intent intent = new Intent();
						intent.setClass(NearbyDiscountActivity.this, AddressActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("aid", SystemUtil.isStrNull(merchant.getAid()));
						intent.putExtra("addressname", merchant.getAddressName());
						// Coordinates and location are attached only when both latitude and
						// longitude are non-null and non-zero; otherwise AddressActivity gets only
						// aid and the address name.
						if (merchant.getLatitude() != null && merchant.getLatitude().doubleValue() != 0.0 && merchant.getLongitude() != null && merchant.getLongitude().doubleValue() != 0.0) {
							intent.putExtra("latitude",merchant.getLatitude());
							intent.putExtra("longitude", merchant.getLongitude());
							intent.putExtra("location", merchant.getLocation());
						}
						startActivity(intent);
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.address_error), Toast.LENGTH_SHORT).show();
					}
				} else if (v == makeCallFoodBtn) {// 拨打电话
					if ("".equals(merchant.getTelphone()) || merchant.getTelphone() == null) {
						Toast.makeText(getApplicationContext(), getString(R.string.no_call), Toast.LENGTH_SHORT).show();
					} else {
						// ACTION_DIAL opens the dialer with the number filled in; it does not
						// place the call itself.
						Intent dialIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + SystemUtil.isStrNull(merchant.getTelphone())));
						dialIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(dialIntent);
					}
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.replay_merchant), Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.replay_merchant), Toast.LENGTH_SHORT).show();
			}
		}

	}

	/** 对于聊天 **/
	class GetUserUidHandler extends Handler implements XMPPCallbackInterface {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Casts the forwarded packet to UserProfilePacket, closes proDialog if it exists, and
			// opens UserRosterChatActivity with that user's username.
			Bundle xmppPacket = msg.getData();
			AndroidIQPacket androidIQPacket = (AndroidIQPacket) xmppPacket.getSerializable("data");
			UserProfilePacket userProfilePacket = (UserProfilePacket) androidIQPacket;

			User user = userProfilePacket.getUser();
			if (proDialog != null) {
				proDialog.dismiss();
			}
			Intent intent = new Intent();
			intent.setClass(NearbyDiscountActivity.this, UserRosterChatActivity.class);
			intent.putExtra("username", user.getUsername());
			startActivity(intent);
		}

		@Override
		public void xmppCallback(Packet packet) {
			// Only UserProfilePacket replies are forwarded, so the cast in handleMessage always
			// sees that type.
			if (packet instanceof UserProfilePacket) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", (Serializable) packet);
				msg.setData(bundle);
				sendMessage(msg);
			}

		}

	}

	/**
	 * 商家信息处理
	 */
	private ProgressDialog proDialog;
	Context context;
	/**
	 * Reply target for the MerchantHandler started in onCreate. A what of 0 rereads the record
	 * from userMerchantDBHelper and replaces merchant and the title; any other value is shown as a
	 * network error.
	 */
	Handler merchantHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int result = msg.what;
			if (result == 0) {
				Merchant merchantImg = userMerchantDBHelper.queryMerchant(omcid);
				merchant = merchantImg;
				textTitle.setText(merchant.getName());
			} else {
				Toast.makeText(getApplicationContext(), NearbyDiscountActivity.this.getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
			}
		}
	};
}
