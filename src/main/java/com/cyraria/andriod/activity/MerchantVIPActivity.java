/*
 * Shows a paged list of merchant VIP offers, filled from a local table and refreshed over XMPP.
 * onCreate loads the cached categories and rows, then asks the server for data when the cache is
 * empty or a timed refresh is due. refreshData sends the request with the paging window, category
 * id and search text. The reply comes back through MerchantVipHandler, which saves the received
 * Vip records, reloads mapList from the table and updates the adapter. The semaphore keeps
 * GetMapList from reading mapList while LoadMapList is rebuilding it.
 */
package com.cyraria.andriod.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.Toast;

import com.cyraria.andriod.activity.db.helper.MerchantCategoryDBHelper;
import com.cyraria.andriod.activity.db.helper.MerchantVipBitDBHelper;
import com.cyraria.andriod.activity.db.helper.MyVipDBHelper;
import com.cyraria.andriod.activity.db.helper.SystemDBhelper;
import com.cyraria.andriod.activity.handler.MerchantCategoryHandler;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.activity.util.CityUtil;
import com.cyraria.andriod.activity.util.TimerRefresh;
import com.cyraria.andriod.util.DWConstantVariable;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.PicUtil;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.MerchantVipXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.MerchantVipListPacket;
import com.cyraria.openfire.model.Vip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.Semaphore;

import org.jivesoftware.smack.packet.Packet;

public class MerchantVIPActivity extends BaseListVipActivity {
	WebPicAdapter adapter;
	private Context context;
	private String merCategory;
	private MerchantCategoryDBHelper merchantCategoryDBHelper;
	/**
	 * Starts with one slot, and the category dialog opens only when setCategoryItems has filled it
	 * with more than one entry.
	 */
	private CharSequence[] categoryItems = new CharSequence[1];
	private ArrayList<WeakHashMap<String, Object>> merchantCategoryMapList = new ArrayList<WeakHashMap<String, Object>>();

	/**
	 * Index picked in the category dialog; 0 means all categories and maps to an empty vipCid.
	 */
	int merchantCid = 0;
	String vipCid = "";
	/**
	 * Passed to loadAll next to vipCid; it matches the name given to the MyVipDBHelper built in
	 * onCreate.
	 */
	String magtab = "uservipDBHelper";
	String sortId = "0";
	int selectid = 0;
	int sortItem = 0;

	// guards mapList between the UI and database reloads
	Semaphore semaphore = new Semaphore(1);
	/**
	 * Set when a row opens the detail screen and cleared in onStart; while it is set,
	 * MerchantVipHandler ignores server replies but still ends the refresh.
	 */
	Boolean isclickitem = false;

	String searchText;
	MerchantVipBitDBHelper merchantVipBitDBHelper;
	Location myLocation;
	SystemDBhelper systemDBhelper;
	int version;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DWConstantVariable.isKeyDown = false;
		context = getApplicationContext();
		merCategory = getString(R.string.all_c_discount);
		categoryButton.setText(merCategory);
		merchantCategoryDBHelper = new MerchantCategoryDBHelper(
				getApplicationContext(), "merchantCategoryDBHelper", null,
				DWConstants.SQLite_VERSION);
		merchantCategoryDBHelper.loadAllCategory(merchantCategoryMapList);
		systemDBhelper = new SystemDBhelper(getApplicationContext(),
				"SystemDBhelper", null, DWConstants.SQLite_VERSION);
		merchantVipBitDBHelper = new MerchantVipBitDBHelper(
				getApplicationContext(), "merchantVipBitDBHelper", null,
				DWConstants.SQLite_VERSION);
		new MyVipDBHelper(this, "uservipDBHelper", null,
				DWConstants.SQLite_VERSION);
		// Cached rows are loaded before the adapter is built, so stored offers show at once.
		LoadMapList();
		// With at most one cached category, a worker thread fetches them; Looper.prepare runs
		// before the handler is built so the thread has a message queue, and Looper.loop keeps the
		// thread alive to process the queued message.
		if (merchantCategoryMapList.size() > 1) {
			setCategoryItems(merchantCategoryMapList);
		} else {
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					MerchantCategoryHandler merCaHandler = new MerchantCategoryHandler(
							merchantCategoryDBHelper,
							MerchantVIPActivity.this.getApplicationContext());
					merCaHandler.sendEmptyMessage(0);
					Looper.loop();
				}
			}.start();
		}

		// Keys and view ids pair by position, e.g. "distance" fills R.id.merchant_dis and "uvid"
		// fills R.id.vip_new_text.
		adapter = new WebPicAdapter(this, mapList, R.layout.merchant_vip,
				new String[] { "vname", "name", "imageSrc", "advtitle",
						"istake", "distance", "uvid" }, new int[] {
						R.id.vip_name, R.id.name, R.id.img,
						R.id.merchant_vip_adv, R.id.supply_state,
						R.id.merchant_dis, R.id.vip_new_text }, "myvip");
		setListAdapter(adapter);
		// With no cached rows the server is asked at once; otherwise the footer for local data is
		// added.
		if (mapList.size() == 0) {
			refreshData();
		} else {
			super.addFooterViewByLocalData();
		}
		adapter.notifyDataSetChanged();

		categoryButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Categories are reloaded on each click, so ones stored by the worker thread after
				// onCreate still appear.
				merchantCategoryMapList.clear();
				merchantCategoryDBHelper
						.loadAllCategory(merchantCategoryMapList);
				if (merchantCategoryMapList.size() > 1) {
					setCategoryItems(merchantCategoryMapList);
				}
				if (categoryItems.length > 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							MerchantVIPActivity.this);
					builder.setTitle(getString(R.string.merchant_category));
					builder.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.setSingleChoiceItems(categoryItems, merchantCid,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int item) {
									searchText = SystemUtil.isStrNull(
											tv.getText()).trim();
									merCategory = SystemUtil
											.isStrNull(categoryItems[item]);
									categoryButton.setText(merCategory);
									dialog.dismiss();
									// The dialog index doubles as the category id: choosing item 3
									// sets merchantCid to 3 and vipCid to "3", and item 0 clears
									// the filter.
									if (item != 0) {
										merchantCid = item;
										vipCid = Integer.toString(merchantCid);
									} else {
										vipCid = "";
										merchantCid = 0;
									}
									refresh();
								}

							});
					builder.show();
				} else {
					// With one or no known category no dialog is shown and the button falls back
					// to the all-categories label.
					merCategory = getString(R.string.all_c_discount);
					categoryButton.setText(merCategory);
				}
			}
		});

		searchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				InputMethodManager imm = (InputMethodManager) tv.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Flag 2 is HIDE_NOT_ALWAYS.
				imm.hideSoftInputFromWindow(tv.getWindowToken(), 2);
				// A new search restarts paging at the first window, rows 0 to 9.
				pageStart = 0;
				pageEnd = 9;
				refreshData();
			}
		});

		// When TimerRefresh reports the "vip" list as due, a request is sent even if cached rows
		// are shown.
		if (TimerRefresh.refresh(this, "vip")) {
			refreshData();
		}
		listView.setDivider(PicUtil.CreateDilverBitMap(this));
		float high = context.getResources().getDimension(R.dimen.dilverhigh);
		listView.setDividerHeight((int) high);
	}

	/**
	 * Builds the dialog labels from each row's "name" value in list order, so a dialog index
	 * equals the row index.
	 */
	private void setCategoryItems(
			ArrayList<WeakHashMap<String, Object>> merchantCategoryMapList) {
		categoryItems = new CharSequence[merchantCategoryMapList.size()];
		for (int i = 0; i < merchantCategoryMapList.size(); i++) {
			categoryItems[i] = SystemUtil.isStrNull(merchantCategoryMapList
					.get(i).get("name"));
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		try {
			if (mapList.size() >= position) {
				isclickitem = true;
				Intent intent = new Intent();
				intent.setClass(this, MerchantVIPImageActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("vid",
						SystemUtil.isStrNull(GetMapList(position, "vid")));
				intent.putExtra("position", (position - 1));
				searchText = SystemUtil.isStrNull(tv.getText()).trim();
				intent.putExtra("tv", searchText);
				intent.putExtra("cid", vipCid);
				intent.putExtra("sortItem", sortId);
				intent.putExtra("vway", 0);
				intent.putExtra("ispopular", false);
				intent.putExtra("xmlpath",
						SystemUtil.convertString(GetMapList(position, "xmlpath")));
				startActivity(intent);
			}
		} catch (Exception e) {
			SystemUtil.Log("vip_error", e.getMessage(), "e");
		}
	}

	@Override
	protected void clearData() {
		// Empties the whole merchant VIP table through deleteTable.
		merchantVipBitDBHelper.deleteTable();
	}

	@Override
	protected void refreshData() {
		super.refreshData();
		if (merchantCid == 0) {
			vipCid = "";
		}
		MerchantVipHandler callbackHandler = new MerchantVipHandler();
		int citycode = CityUtil.id;
		MerchantVipXMPPClient merchantXMPPClient = new MerchantVipXMPPClient(
				currentUserDBHelper.getCurrentUid(), pageStart, pageEnd,
				"1.5", vipCid, citycode,
				SystemUtil.isStrNull(tv.getText()).trim(), callbackHandler);
		super.nextPage();
		if (!merchantXMPPClient.handle(context)) {
			searchText = "";
			if (mapList.size() > 0) {
				Toast.makeText(this, getString(R.string.internet_error),
						Toast.LENGTH_SHORT).show();
			} else {
				emptyView.setText(getString(R.string.internet_error));
			}
			refreshComplete();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (null != adapter) {
			adapter.cleanCache();
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (null != adapter) {
			// isKeyDown is set only when an adapter exists; onCreate resets it to false.
			DWConstantVariable.isKeyDown = true;
			adapter.cleanCache();
		}
		listView = null;
	}

	/**
	 * Clears and refills mapList from the table, filtered by vipCid, magtab, the current user name
	 * and the trimmed search text, and holds the semaphore for the whole reload.
	 */
	public void LoadMapList() {

		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mapList.clear();
		merchantVipBitDBHelper.loadAll(mapList, vipCid, magtab,
				currentUserDBHelper.getCurrentUserName(),
				SystemUtil.isStrNull(tv.getText()).trim());
		semaphore.release();
	}

	@Override
	protected void onStart() {
		super.onStart();
		isclickitem = false;
	}

	/**
	 * position is 1-based; the finally block releases the semaphore even when get throws for an
	 * index out of range.
	 */
	public Object GetMapList(int position, String key) {
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Object mapdata;
		try {
			mapdata = mapList.get(position - 1).get(key);
		} finally {
			semaphore.release();
		}
		return mapdata;
	}

	/**
	 * xmppCallback wraps each packet in a Message under the key "data" and posts it here, so
	 * handleMessage runs on the thread that built the handler in refreshData, not on the XMPP
	 * thread.
	 */
	class MerchantVipHandler extends Handler implements XMPPCallbackInterface {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isclickitem) {
				isclickitem = false;
				Bundle bundle = msg.getData();
				AndroidIQPacket iqPacket = (AndroidIQPacket) bundle
						.getSerializable("data");
				if (iqPacket.isSucceed()) {
					searchText = SystemUtil.isStrNull(tv.getText()).trim();
					MerchantVipListPacket myVipListPacket = (MerchantVipListPacket) bundle
							.getSerializable("data");
					List<Vip> vipList = myVipListPacket.getVipList();
					// The first non-empty page of a refresh deletes the stored rows for this
					// category before the new ones are saved; clearing isRefresh makes later pages
					// append.
					if (vipList.size() > 0 && isRefresh) {
						isRefresh = false;
						merchantVipBitDBHelper.deleteData(vipCid);
					}

					for (int i = 0; i < vipList.size(); i++) {
						Vip vip = vipList.get(i);
						merchantVipBitDBHelper.save(vip);
					}
					// A full page means more may follow; with pageSize 10 and 7 rows returned,
					// noMoreData ends paging.
					if (vipList.size() == pageSize) {
						footRefreshComplete();
					} else {
						noMoreData();
					}
					// mapList is rebuilt from the table, so the list shows stored rows plus the
					// ones just saved.
					LoadMapList();
					adapter.notifyDataSetChanged();
					if (mapList.size() == 0) {
						emptyView.setText(getString(R.string.vip_no_find));
					}
				} else {
					refreshComplete();
					if (mapList.size() > 0) {
						Toast.makeText(MerchantVIPActivity.this,
								getString(R.string.internet_error),
								Toast.LENGTH_SHORT).show();
					} else {
						emptyView.setText(getString(R.string.internet_error));
					}
				}
			}
			// Runs for every message, including replies ignored while isclickitem is set.
			refreshComplete();
		}

		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			// The cast requires the packet to be Serializable; handleMessage casts it back to
			// AndroidIQPacket and MerchantVipListPacket.
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			sendMessage(msg);
		}

	}
}
