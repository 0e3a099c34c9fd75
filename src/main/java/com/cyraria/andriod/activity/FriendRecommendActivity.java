/*
 * Shows the signed-in user's friend recommendations as a list cached in a local SQLite table.
 * Pages are fetched from the server over XMPP, and each row can be opened or deleted. LoadMapList
 * refills the inherited mapList from the database for the current uid. Server replies arrive
 * through FriendRecommendHandler, which saves the rows, reloads the list and, when rows exist,
 * starts a SaveRecommend thread that calls RefreshDate for each row. A one-permit semaphore guards
 * mapList between the main thread and those threads, and onDestroy quits their loopers.
 */
package com.cyraria.andriod.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.db.helper.FriendRecommendDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.activity.util.RefreshDate;
import com.cyraria.andriod.util.DWConstantVariable;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.DataDelXMPPClient;
import com.cyraria.andriod.xmpp.FriendRecommendXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.FriendRecommendPacket;
import com.cyraria.openfire.model.Recommend;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.Semaphore;

import org.jivesoftware.smack.packet.Packet;

/**
 * Relies on the parent list activity for mapList, the paging fields pageStart, pageEnd and
 * pageSize, isRefresh, emptyView and the refresh callbacks it calls.
 */
public class FriendRecommendActivity extends MerchantOutletListActivity {

	private NotificationManager mNM;
	FriendRecommendDBHelper friendRecommendDBHelper;
	ProgressDialog mProgressDialog;
	Bundle extras;
	String uid;
	CurrentUserDBHelper currentUserDB;
	Context context;
	WebPicAdapter adapter;
	/**
	 * One permit guards mapList: LoadMapList, GetMapList and the SaveRecommend copy each hold it,
	 * so a copy never sees the list cleared and only half refilled.
	 */
	Semaphore semaphore = new Semaphore(1);
	// The save threads' loopers, quit when the screen is destroyed.
	final ArrayList<Looper> saveLoopers = new ArrayList<Looper>();
	/**
	 * Set only in onDestroy and read only under the saveLoopers lock. A save thread therefore
	 * either registers its looper before onDestroy walks the list and gets quit, or sees the flag
	 * and returns.
	 */
	boolean destroyed;
	/**
	 * True while the screen is in delete mode; onListItemClick then opens the delete dialog
	 * instead of a detail screen.
	 */
	boolean deletefavorites;
	Button delBtn;

	/**
	 * Created when the activity is built, so it is bound to that thread's looper; its
	 * handleMessage only calls super, so messages it receives do nothing beyond the base Handler.
	 */
	Handler contentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DWConstantVariable.isKeyDown=false;
		DWConstantVariable.isClass = FriendRecommendActivity.class;
		context = getApplicationContext();
		friendRecommendDBHelper = new FriendRecommendDBHelper(
				getApplicationContext(), "friendrecommendDBHelper", null,
				DWConstants.SQLite_VERSION);
		currentUserDB = new CurrentUserDBHelper(getApplicationContext(),
				"currentUserDBHelper", null, DWConstants.SQLite_VERSION);

		delBtn = (Button) this.findViewById(R.id.friend_add);
		delBtn.setVisibility(Button.VISIBLE);
		delBtn.setText(getString(R.string.merchant_pay_delete1));
		
		merchantTitle.setText(getString(R.string.recommend));
		
		DWConstantVariable.favroitesDelButton = delBtn;

		// 获得NotificationManager引用
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Removes any shown notification posted under id 26.
		mNM.cancel(26);

		extras = getIntent().getExtras();
		// This uid keys both the local rows and the server request.
		uid = SystemUtil.convertString(currentUserDB.getCurrentUid());

		// The local table is read before the extras check, so the empty test below sees the cached
		// rows.
		LoadMapList();
		// The final isClass depends on how the screen was opened. With extras it stays
		// FriendRecommendActivity and refresh() runs. Without extras it becomes
		// MainPageTabActivity, and the server is asked only when the local table has no rows for
		// uid.
		if (extras != null) {
			DWConstantVariable.isClass = FriendRecommendActivity.class;
			refresh();
		} else {
			DWConstantVariable.isClass = MainPageTabActivity.class;
			if (mapList.size() == 0) {
				refreshData();
			} else {
				super.addFooterViewByLocalData();
			}
		}

		adapter = new WebPicAdapter(this, mapList, R.layout.friend_recommend,
				new String[] { "name", "imagesrc", "desc", "ousername", "type" },
				new int[] { R.id.name, R.id.img, R.id.recommend_discount, R.id.recommend_username, R.id.recommend_type }, "recommend",
				R.drawable.merchant);
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		// The shared flag FavroitesDelButton holds the mode. Pressing while it is true leaves
		// delete mode and shows the delete1 label; pressing while it is false enters delete mode
		// and shows delete2. deleteDataView then applies the new value.
		delBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(DWConstantVariable.FavroitesDelButton){
					delBtn.setText(getString(R.string.merchant_pay_delete1));
					DWConstantVariable.FavroitesDelButton=false;
				}else{
					delBtn.setText(getString(R.string.merchant_pay_delete2));
					DWConstantVariable.FavroitesDelButton=true;
				}
				deleteDataView(DWConstantVariable.FavroitesDelButton);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		DWConstantVariable.isKeyDown=false;
		LoadMapList();
		// The empty text is replaced only when the parent's isEmptyView is set.
		if (mapList.size() == 0 && isEmptyView) {
			emptyView.setText(getString(R.string.not_recommend));
		}
		adapter.notifyDataSetChanged();
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent;
		// Delete mode takes priority over navigation.
		if(deletefavorites){
			deleteDialog(position);
		}else if (SystemUtil.isNullJudge(GetMapList(position, "type"))) {
			intent = new Intent();
			if("0".equals(GetMapList(position, "type"))){
				intent.setClass(this, DiscountDetailViewActivity.class);
				intent.putExtra("mcdid", SystemUtil.isStrNull(GetMapList(position, "oid")));
				intent.putExtra("type", SystemUtil.isStrNull(GetMapList(position, "type")));
			}else if("1".equals(GetMapList(position, "type"))){
				intent.setClass(this, MerchantVIPImageActivity.class);
				intent.putExtra("vid", SystemUtil.isStrNull(GetMapList(position, "oid")));
				intent.putExtra("type", SystemUtil.isStrNull(GetMapList(position, "type")));
				intent.putExtra("vway", 0);
				intent.putExtra("ispopular", false);
				intent.putExtra("position", 0);
			}else if("2".equals(GetMapList(position, "type"))){
				intent.setClass(this, UserVIPImageActivity.class);
				intent.putExtra("uvid", SystemUtil.isStrNull(GetMapList(position, "oid")));
				intent.putExtra("type", SystemUtil.isStrNull(GetMapList(position, "type")));
				intent.putExtra("vipImageSrc", SystemUtil.isStrNull(GetMapList(position, "imagesrc")));
			}else if("3".equals(GetMapList(position, "type"))){
				intent.setClass(this, MerchantVIPImageActivity.class);
				intent.putExtra("vid", SystemUtil.isStrNull(GetMapList(position, "oid")));
				intent.putExtra("type", SystemUtil.isStrNull(GetMapList(position, "type")));
				intent.putExtra("vway", 0);
				intent.putExtra("ispopular", false);
				intent.putExtra("position", 0);
			}else if("4".equals(GetMapList(position, "type"))){
				intent.setClass(this, SpecialDiscountDetailViewActivity.class);
				intent.putExtra("sdid", SystemUtil.isStrNull(GetMapList(position, "oid")));
				intent.putExtra("type", SystemUtil.isStrNull(GetMapList(position, "type")));
			}else if("5".equals(GetMapList(position, "type"))){
				intent.setClass(this, MerchantVIPImageActivity.class);
				intent.putExtra("vid", SystemUtil.isStrNull(GetMapList(position, "oid")));
				intent.putExtra("type", SystemUtil.isStrNull(GetMapList(position, "type")));
				intent.putExtra("vway", 0);
				intent.putExtra("ispopular", false);
				intent.putExtra("position", 0);
			}else if("6".equals(GetMapList(position, "type"))){
				intent.setClass(this, MerchantPayDiscountImageActivity.class);
				intent.putExtra("pid", SystemUtil.isStrNull(GetMapList(position, "oid")));
				intent.putExtra("type", SystemUtil.isStrNull(GetMapList(position, "type")));
			}else if("7".equals(GetMapList(position, "type"))){
				intent.setClass(this, UserPayDiscountImageActivity.class);
				intent.putExtra("mid", SystemUtil.isStrNull(GetMapList(position, "oid")));
				intent.putExtra("type", SystemUtil.isStrNull(GetMapList(position, "type")));
			}else if("8".equals(GetMapList(position, "type"))){
				intent.setClass(this, NearbyDiscountDetailViewActivity.class);
				intent.putExtra("upid", SystemUtil.isStrNull(GetMapList(position, "oid")));
				intent.putExtra("type", SystemUtil.isStrNull(GetMapList(position, "type")));
			}else if("9".equals(GetMapList(position, "type"))){
				intent.setClass(this, UserVIPImageActivity.class);
				intent.putExtra("uvid", SystemUtil.isStrNull(GetMapList(position, "oid")));
				intent.putExtra("type", SystemUtil.isStrNull(GetMapList(position, "type")));
				intent.putExtra("vipImageSrc", SystemUtil.isStrNull(GetMapList(position, "imagesrc")));
			}else{
				// A type outside 0 to 9 starts nothing.
				return;
			}
			startActivity(intent);
		}
	}
	/**
	 * position is the list's 1-based position, passed straight to GetMapList.
	 */
	private void deleteDialog(final int position){
		AlertDialog.Builder builder = new AlertDialog.Builder(FriendRecommendActivity.this);
		StringBuilder dialogMsg = new StringBuilder();
		dialogMsg.append(GetMapList(position, "name"));
		builder.setTitle(getString(R.string.my_recommend));
		builder.setMessage(dialogMsg);
		builder.setPositiveButton(getString(R.string.delete).toString(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Checks the row at position-1, matching GetMapList's offset.
						if (mapList.get(position-1) != null) { 
							// The row's rid, parsed to an int, names the recommendation to delete
							// on the server.
							DataDelXMPPClient merchantXMPPC = new DataDelXMPPClient(
									SystemUtil.isIntNull(SystemUtil.convertString(GetMapList(
											position, "rid"))), "DeleteRecommend",null);
							// The local row is removed only after the server accepts the delete.
							// On failure the table is left as it was and a toast shows.
							if(merchantXMPPC.handle(context)){ // 删除服务器数据
								friendRecommendDBHelper.delById(SystemUtil.convertString(GetMapList(
										position, "rid")));  // 删除本地数据
							}else{
								Toast.makeText(FriendRecommendActivity.this,
										getString(R.string.classify_fail), Toast.LENGTH_SHORT).show();
							}
						}
						LoadMapList();
						// Paging restarts just after the rows still held: with 12 rows left and
						// pageSize 10, the next request asks for 12 to 21.
						pageStart = mapList.size();
						pageEnd = mapList.size() + pageSize - 1;
						adapter.notifyDataSetChanged();
						if (mapList.size() == 0) {
							emptyView.setText(getString(R.string.not_recommend));
						}
						refreshComplete();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(getString(R.string.negative_button)
				.toString(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	@Override
	protected void refreshData() {
		super.refreshData();
		FriendRecommendHandler recommendHandler = new FriendRecommendHandler();
		FriendRecommendXMPPClient recommendXMPPClien = new FriendRecommendXMPPClient(
				uid, pageStart, pageEnd, recommendHandler);
		if (!recommendXMPPClien.handle(context)) {
			// The error goes into the empty view when there is nothing to show, and into a toast
			// over the rows otherwise.
			if (mapList.size() <= 0) {
				emptyView.setText(getString(R.string.internet_error));
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.internet_error), Toast.LENGTH_SHORT)
						.show();
			}
			refreshComplete();
		}
	}

	/**
	 * Started from FriendRecommendHandler after each load that leaves rows. Each run walks a
	 * snapshot of mapList and passes every row's type and oid, with contentHandler and the current
	 * uid, to RefreshDate.Handler.
	 */
	class SaveRecommend extends Thread {
		@Override
		public void run() {
			// This background thread needs its own Looper for any Handler created during the
			// RefreshDate calls. Looper.loop blocks until onDestroy quits the looper.
			Looper.prepare();
			synchronized (saveLoopers) {
				if (destroyed) {
					return;
				}
				saveLoopers.add(Looper.myLooper());
			}
			// The rows are copied under the semaphore, so a reload on the main thread that clears
			// the list cannot end the loop past its end.
			semaphore.acquireUninterruptibly();
			ArrayList<WeakHashMap<String, Object>> rows = new ArrayList<WeakHashMap<String, Object>>(mapList);
			semaphore.release();
			for (int i = 0; i < rows.size(); i++) {
				RefreshDate.Handler(SystemUtil.isStrNull(rows.get(i).get(
						"type")), contentHandler, getApplicationContext(),
						currentUserDB.getCurrentUid(), SystemUtil.isStrNull(rows.get(
								i).get("oid")));
			}
			// The thread stays alive here until onDestroy quits this looper.
			Looper.loop();
		}
	}

	/**
	 * The XMPP client hands its reply to xmppCallback, which posts it to this handler.
	 * handleMessage then runs on the thread whose looper this handler was created on.
	 */
	class FriendRecommendHandler extends Handler implements
			XMPPCallbackInterface {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			AndroidIQPacket iqPacket = (AndroidIQPacket) bundle
					.getSerializable("data");
			// The same Bundle entry is read twice: first as AndroidIQPacket to test success, then
			// as FriendRecommendPacket for the rows.
			if (iqPacket.isSucceed()) {
				nextPage();
				FriendRecommendPacket recommendListPacket = (FriendRecommendPacket) bundle
						.getSerializable("data");
				List<Recommend> recommendList = recommendListPacket
						.getRecommendList();
				// Old rows for uid are cleared only on a refresh that returned rows, so a refresh
				// that returns none keeps the cached list. isRefresh is cleared so that later
				// pages append.
				if (recommendList.size() > 0 && isRefresh) {
					isRefresh = false;
					friendRecommendDBHelper.deleteALL(uid);
				}
				for (int i = 0; i < recommendList.size(); i++) {
					Recommend recommend = recommendList.get(i);
					friendRecommendDBHelper.save(recommend);
				}
				// A full page means more may follow: with pageSize 10, a reply of 10 rows keeps
				// paging open, while 7 rows calls noMoreData.
				if (recommendList.size() == pageSize) {
					footRefreshComplete();
				} else {
					noMoreData();
				}
				// The list is rebuilt from the database rather than from the packet, so it holds
				// every saved row for uid.
				LoadMapList();
				adapter.notifyDataSetChanged();
				if (mapList.size() == 0) {
					emptyView.setText(getString(R.string.not_recommend));
				} else {
					new SaveRecommend().start();
				}
			} else {
				if (mapList.size() <= 0) {
					emptyView.setText(getString(R.string.internet_error));
				} else {
					Toast.makeText(FriendRecommendActivity.this,
							getString(R.string.internet_error),
							Toast.LENGTH_SHORT).show();
				}
				refreshComplete();
			}
			refreshComplete();
		}

		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			// The packet is cast to Serializable to fit in the Bundle; handleMessage reads it back
			// under the key data.
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			sendMessage(msg);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adapter != null) {
			adapter.cleanCache();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting destroyed and quitting the loopers under the same lock the threads register with
		// means no thread can add a looper after this loop has run.
		synchronized (saveLoopers) {
			destroyed = true;
			for (Looper looper : saveLoopers) {
				looper.quit();
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (adapter != null) {
			adapter.cleanCache();
		}
		// isKeyDown is set true on leaving, and false again in onCreate and onResume.
		DWConstantVariable.isKeyDown=true;
		listView=null;
	}
	
	/*
	 * 删除按钮改变视图
	 */
	public void deleteDataView(boolean paydisCountDelBoolean) {
		deletefavorites=paydisCountDelBoolean;
		// getChildAt indexes only the row views that currently exist, so positions past them
		// return null and are skipped. The flag is also handed to the adapter through
		// setDeleteBoolean.
		for(int position = 0;position<getListView().getCount();position++){
			View view = getListView().getChildAt(position);
			if(view!=null){
				ImageView imgView = (ImageView) view.findViewById(R.id.img_favorites);
				ImageView type_img = (ImageView) view.findViewById(R.id.recommend_type_img);
				// Only row views that have the favorites image are switched. Delete mode hides the
				// type icon and shows that image, and leaving delete mode reverses this.
				if (imgView != null) {
					if(deletefavorites){
						type_img.setVisibility(View.GONE);
						imgView.setVisibility(View.VISIBLE);
					}else{
						type_img.setVisibility(View.VISIBLE);
						imgView.setVisibility(View.GONE);
					}
				}
			}
		}
		adapter.setDeleteBoolean(deletefavorites);
	}

	/**
	 * Clears and refills mapList from the database for uid while holding the semaphore. A
	 * SaveRecommend thread copying the list therefore waits until the refill is done.
	 */
	public void LoadMapList() {
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mapList.clear();
		friendRecommendDBHelper.loadAll(mapList, uid);
		semaphore.release();
	}

	// list positions are 1-based, mapList is 0-based
	public Object GetMapList(int position, String key) {
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Example: list position 3 reads mapList index 2.
		Object mapdata = mapList.get(position - 1).get(key);
		semaphore.release();
		return mapdata;
	}
}
