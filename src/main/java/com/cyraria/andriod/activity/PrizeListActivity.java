/*
 * Lists the current user's prizes from a local database and refreshes them from the server over
 * XMPP. LoadMapList reads UserPrizeDBHelper into discountMapList under a one-permit semaphore, and
 * WebPicAdapter shows the rows. refreshData asks UserPrizeXMPPClient for a page, and the reply is
 * posted to UserPrizeHandler, saved to the database and reloaded into the list. A title-bar button
 * toggles a delete mode kept in the shared DWConstantVariable.prizelistDelButton flag; in that
 * mode a tapped row is deleted on the server, then locally.
 */
package com.cyraria.andriod.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyraria.andriod.activity.db.helper.UserPrizeActivationTimeDBHelper;
import com.cyraria.andriod.activity.db.helper.UserPrizeDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.DWConstantVariable;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.DataDelXMPPClient;
import com.cyraria.andriod.xmpp.UserPrizeXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.UserPrizeListPacket;
import com.cyraria.openfire.model.UserPrize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.Semaphore;

import org.jivesoftware.smack.packet.Packet;

/**
 * 用户奖项列表
 * */
public class PrizeListActivity extends MerchantOutletListActivity {

	private static NotificationManager mNM;

	WebPicAdapter adapter;

	Context context ;

	int selected ;
	
	String userPrizeName ;

	/**
	 * One map per prize, keyed by names such as info, discountimg, endtime and upid; this same
	 * list object goes to the adapter and is only cleared and refilled, never reassigned.
	 */
	ArrayList<WeakHashMap<String, Object>> discountMapList = new ArrayList<WeakHashMap<String, Object>>();

	CharSequence[] items = new CharSequence[1];

	UserPrizeDBHelper userPrizeDBHelper;
	/*用户中奖时间*/
	UserPrizeActivationTimeDBHelper userPrizeActivationTimeDBHelper;
	int deletecid ;

	/**
	 * True while delete mode is on; only deleteDataView sets it, and onListItemClick reads it.
	 */
	boolean deletefavorites ;

	/** 是否是刷新状态 */
	public boolean isRefresh = false;

	/**
	 * One permit keeps LoadMapList's clear-and-reload from interleaving with GetMapList's reads.
	 */
	Semaphore semaphore = new Semaphore(1);

	String uid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		items[0] = getString(R.string.cancel_favorites);
		userPrizeDBHelper = new UserPrizeDBHelper(getApplicationContext()
				,"userPrizeDBHelper", null, DWConstants.SQLite_VERSION);
		userPrizeActivationTimeDBHelper = new UserPrizeActivationTimeDBHelper(
				getApplicationContext(),"userPrizeActivationTimeDBHelper",
				null, DWConstants.SQLite_VERSION);
		
		adapter = new WebPicAdapter(this, discountMapList,
				R.layout.favorites_pay_discount, new String[] { "info",
						"discountimg", "endtime", "activation" }, new int[] {
						R.id.info, R.id.discountimg, R.id.endtime,
						R.id.fav_isprize }, "isprize", R.drawable.merchant);
		setListAdapter(adapter);
		uid = Integer.toString(currentUserDBHelper.getCurrentUid());
		refreshlist();
		// With no rows loaded, the first page is requested from the server; if rows are present,
		// only the footer for local data is added.
		if(discountMapList.size() == 0){
			refreshData();
		}else{
			super.addFooterViewByLocalData();
		}
		adapter.notifyDataSetChanged();
		// 清除之前的通知栏
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNM.cancel(18);
		mNM.cancel(19);
		mNM.cancel(20);
		mNM.cancel(21);
		mNM.cancel(22);
		// 设置title
		((TextView) findViewById(R.id.title)).setText(R.string.prize_title);
		// The button sits in a static field shared beyond this instance; its label follows delete
		// mode, merchant_pay_delete1 when off and merchant_pay_delete2 when on.
		DWConstantVariable.favroitesDelButton_1 = (Button)findViewById(R.id.friend_add);
		DWConstantVariable.favroitesDelButton_1.setVisibility(View.VISIBLE);
		DWConstantVariable.favroitesDelButton_1.setText(
				getString(R.string.merchant_pay_delete1));
		DWConstantVariable.favroitesDelButton_1.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Each tap flips the shared flag and passes the new state to deleteDataView, which
    			// shows or hides the row delete icons.
    			if(DWConstantVariable.prizelistDelButton){
    				//删除按钮的设置
    				DWConstantVariable.favroitesDelButton_1.setText(
    						getString(R.string.merchant_pay_delete1));
    				DWConstantVariable.prizelistDelButton=false;
    			}else{
    				//完成和两个按钮的设置
    				DWConstantVariable.favroitesDelButton_1.setText(
    						getString(R.string.merchant_pay_delete2));
    				DWConstantVariable.prizelistDelButton=true;
    			}
    			deleteDataView(DWConstantVariable.prizelistDelButton);
    		}
	 	});
		int pading = (int) context.getResources().getDimension(R.dimen.padingtop_list);
		listView.setDividerHeight(pading);
	}

	@Override
	protected void onResume() {
		super.onRestart();
		// uid and the rows are reloaded on every return; with no rows the delete button is hidden
		// and the empty message is set.
		uid = Integer.toString(currentUserDBHelper.getCurrentUid());
		LoadMapList();
		if(discountMapList.size() >0){
			DWConstantVariable.favroitesDelButton_1.setVisibility(View.VISIBLE);
		}else{
			DWConstantVariable.favroitesDelButton_1.setVisibility(View.GONE);
			emptyView.setText(R.string.peize_no_discount);
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * Takes an index into discountMapList that the caller has already shifted, and shows that
	 * row's info text as the message.
	 */
	private void deleteDialog(final int position){
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			StringBuilder dialogMsg = new StringBuilder();
			dialogMsg.append(GetMapList(position,"info"));
			builder.setTitle((getString(R.string.discount_userprize_3)));
			builder.setMessage(dialogMsg);
			builder.setPositiveButton((getString(R.string.positive_button)).toString(), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The server delete comes first, and the local row is removed only when handle
					// returns true; otherwise a network-error toast is shown. upid must parse as
					// an int, or parseInt throws.
					DataDelXMPPClient merchantXMPPC = new DataDelXMPPClient(
							Integer.parseInt(SystemUtil.isStringNull(
									GetMapList(position
											, "upid"))), "DeleteUserPrize",null);
							if(merchantXMPPC.handle(context)){
							//删除本地
							userPrizeDBHelper.deleteByupid(currentUserDBHelper.getCurrentUserName()
									, SystemUtil.isStrNull(GetMapList(position, "upid")));
							}else{
							Toast.makeText(PrizeListActivity.this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
							}
					// The list is reloaded either way; when rows remain, delete mode is applied
					// again so the visible rows keep their icons.
					LoadMapList();
					adapter.notifyDataSetChanged();
					if(discountMapList.size() == 0){
						emptyView.setText(getString(R.string.peize_no_discount));
					}else{
						deleteDataView(DWConstantVariable.prizelistDelButton);
					}
				}
			});
			builder.setNegativeButton((getString(R.string.negative_button)).toString(), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// List positions run one ahead of discountMapList indices, so row 1 maps to index 0;
		// outside delete mode the detail screen opens only for a non-empty upid.
		if(deletefavorites){
			deleteDialog(position-1);
		}else{
			if(!"".equals(SystemUtil.isStrNull(GetMapList(position-1, "upid")))){
				Intent intent = new Intent(this,NearbyDiscountDetailViewActivity.class);
				intent.putExtra("upid", SystemUtil.isStrNull(GetMapList(position-1, "upid")));
				startActivity(intent);
			}
		}
	}
	@Override
	protected void refreshData() {
		super.refreshData();
		// 刷新用户奖项(1)
		UserPrizeHandler userPrizeHandler = new UserPrizeHandler();
		// pageStart and pageEnd are inherited fields that select the page to fetch.
		UserPrizeXMPPClient userPrizeXMPPClient = new UserPrizeXMPPClient(uid,
				pageStart,pageEnd, userPrizeHandler);
		Boolean result = userPrizeXMPPClient.handle(context);
		
		// On false this method calls refreshComplete itself; on true
		// UserPrizeHandler.handleMessage calls it once the reply is handled.
		if (!result) {
			// 网络出现问题
			if (discountMapList.size() <= 0) {
				// 网络出错必须更新已经加载的数据时
				emptyView.setText(getString(R.string.internet_error));
			} else {
				// 网络出错可以不更新已经加载的数据，提示用户网络出错，历史数据仍
				// 可用
				Toast.makeText(this, getString(R.string.internet_error),
						Toast.LENGTH_SHORT).show();
			}	
			// 刷新完成
			refreshComplete();
		}
	}
	
	void refreshs(){
		userPrizeDBHelper = new UserPrizeDBHelper(getApplicationContext()
				,"userPrizeDBHelper", null, DWConstants.SQLite_VERSION);
		LoadMapList();
		if(discountMapList.size() == 0){
			emptyView.setText(getString(R.string.peize_no_discount));
		}
		adapter.notifyDataSetChanged();
	}
	
	
	
	void refreshlist() {
		// slelect gives a prize name for the current user name; a non-empty name opens the prize
		// dialog, and null or empty shows nothing.
		String name = userPrizeDBHelper.slelect(currentUserDBHelper.getCurrentUserName());
		if(name != null && !"".equals(name)){
			dialog(name);
			 
		}
	}
	
	void dialog(String name){
		//如果activity已经推出则不再执行
		if(!super.isFinishing()){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String pagetwo = getString(R.string.discount_userprize_1) + currentUserDBHelper.getCurrentUserName() 
					+ getString(R.string.discount_userprize_2) + getString(R.string.discount_userprize_3) + name
					+getString(R.string.discount_userprize_4);
			builder.setMessage(pagetwo);
			builder.setTitle(getString(R.string.title));
			 builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				 }
			 });
					
			builder.create().show();
		}
	}
	
	
	@Override
	public void finish() {
		super.finish();
		// 清空优惠券缓存
		if (adapter != null) {
			adapter.cleanCache();
			discountMapList.clear();
		}
		listView = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adapter != null) {
			adapter.cleanCache();
		}
		
	}
	void deleteDataView(boolean paydisCountDelBoolean){
		
		boolean paydisCountDelBoolean1;
		paydisCountDelBoolean1 = paydisCountDelBoolean;
		deletefavorites = paydisCountDelBoolean1;
		
		// getChildAt returns only rows on screen, indexed from the first visible one, so higher
		// indices give null and are skipped; with 20 items and 8 visible, i from 8 to 19 does
		// nothing. Rows drawn later take their state from adapter.setDeleteBoolean.
		for (int i = 0; i < this.getListView().getCount(); i++) {
			View vList = null;
			ImageView imgView = null;
			vList = getListView().getChildAt(i);
			if (vList != null) {
				imgView = (ImageView) vList.findViewById(R.id.img_favorites);
				if (imgView != null) {
					if(deletefavorites){
						imgView.setVisibility(View.VISIBLE);
					}else{
						imgView.setVisibility(View.GONE);
					}
				}
			}
		}
		adapter.setDeleteBoolean(deletefavorites);
	}
	
	/**
	 * 加载list
	 */
	public void LoadMapList() {
		try {
			semaphore.acquire();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// Rows are replaced wholesale from the database for the current user name, not merged.
		discountMapList.clear();
		userPrizeDBHelper.loadAll(discountMapList,currentUserDBHelper.getCurrentUserName());
		semaphore.release();
	}
	/**
	 * 获取list
	 * @param index 下标
	 * @param key 键值
	 * @return 获取到的数据
	 */
	public Object GetMapList(int index, String key){
		Object mapdata;
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Returns null when the row has no value for key; index must lie within the list.
		mapdata = discountMapList.get(index).get(key);  
		semaphore.release(); 
		return mapdata;
	}
	/**
	 * Carries XMPP replies to the thread that built the handler: xmppCallback puts the packet in a
	 * Bundle under data and posts it, and handleMessage saves and shows it there. refreshData
	 * builds it, so UI calls here run on that method's thread.
	 */
	class UserPrizeHandler extends Handler implements XMPPCallbackInterface {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			AndroidIQPacket result = (AndroidIQPacket) data.getSerializable("data");
			// The same packet is read as AndroidIQPacket for the success flag, then as
			// UserPrizeListPacket for the prizes.
			if (result.isSucceed()) {
				// 刷新成功
				UserPrizeListPacket userPrizeList = new UserPrizeListPacket();
				userPrizeList = (UserPrizeListPacket) data.getSerializable("data");
				List<UserPrize> userPrize = userPrizeList.getaddUserPrize();
				if(userPrize.size() > 0){
					isRefresh = false;
					LoadMapList();
				}
				for(int i=0 ; i<userPrize.size() ; i++){
					UserPrize userprize = userPrize.get(i);
					userPrizeDBHelper.save(userprize, currentUserDBHelper.getCurrentUserName(),"0");
				}
				// A batch larger than pageSize keeps paging open; with pageSize 10, a batch of 11
				// calls footRefreshComplete, and a batch of 10 or fewer calls noMoreData.
				if (userPrize != null&& userPrize.size() > pageSize) {
					footRefreshComplete();
				} else {
					noMoreData();
				}
				LoadMapList();
				if(discountMapList.size() == 0){
					emptyView.setText(getString(R.string.peize_no_discount));
				}
				adapter.notifyDataSetChanged();
			} else {
				// 刷新失败
				if (discountMapList.size() <= 0) {
					// 网络出错必须更新已经加载的数据时
					Toast.makeText(PrizeListActivity.this,
							getString(R.string.internet_error),
							Toast.LENGTH_SHORT).show();
				} else {
					// 网络出错可以不更新已经加载的数据，提示用户网络出错，历史数据仍
					// 可用
					Toast.makeText(PrizeListActivity.this,
							getString(R.string.internet_error),
							Toast.LENGTH_SHORT).show();
				}	  
				emptyView.setText(getString(R.string.peize_no_discount));
			}
			// 刷新完成
			refreshComplete();
		}

		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("data",(Serializable) packet);
			msg.setData(data);
			this.sendMessage(msg);
		}

	}
	
	
	
}
