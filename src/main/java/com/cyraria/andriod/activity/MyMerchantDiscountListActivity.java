/*
 * Shows the current user's merchant discounts in a paged list, filtered by a category picked from
 * a dialog and by the search box text. A refresh sends a MerchantXMPPClient request with the user
 * id, trimmed search text, location, category index, city id and page bounds. The reply reaches
 * MerchantHandler, which saves the merchants through UserMerchantDBHelper and then rebuilds
 * mapList from that local store, so the list shows stored rows rather than the packet itself.
 * LoadMapList and GetMapList share a one-permit semaphore around mapList. Category names come from
 * MerchantCategoryDBHelper, and a MerchantCategoryHandler is messaged to fetch them when fewer
 * than two are stored.
 */
package com.cyraria.andriod.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyraria.andriod.activity.db.helper.MerchantCategoryDBHelper;
import com.cyraria.andriod.activity.db.helper.SystemDBhelper;
import com.cyraria.andriod.activity.db.helper.UserMerchantDBHelper;
import com.cyraria.andriod.activity.handler.MerchantCategoryHandler;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.activity.util.BaiduMapUtil;
import com.cyraria.andriod.activity.util.CityUtil;
import com.cyraria.andriod.activity.util.TimerRefresh;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.PicUtil;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.MerchantXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.MerchantListPacket;
import com.cyraria.andriod.xmpp.packet.UserProfilePacket;
import com.cyraria.openfire.model.Merchant;
import com.cyraria.openfire.model.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.Semaphore;

import org.jivesoftware.smack.packet.Packet;

public class MyMerchantDiscountListActivity extends MerchantDiscountBaseListActivity {

	/**
	 * Text on the category button; it starts as the all-discounts string and becomes the chosen
	 * dialog entry.
	 */
	private String merCategory;
	private Button categoryButton;
	private AutoCompleteTextView tv;
	private Button searchBtn;
	private MerchantCategoryDBHelper merchantCategoryDBHelper;
	/**
	 * Category rows from the local store; each map's "name" becomes one dialog entry, in the same
	 * order.
	 */
	private ArrayList<WeakHashMap<String, Object>> merchantCategoryMapList = new ArrayList<WeakHashMap<String, Object>>();
	UserMerchantDBHelper userMerchantDBHelper;
	int merchantSelected;
	/**
	 * Range passed to loadLocation when mapList is rebuilt.
	 */
	int merchantRange = 50;
	/**
	 * Index of the chosen category in the dialog, where 0 is the first entry; the same number goes
	 * into the request, the save and the delete calls.
	 */
	int merchantCid = 0;
	Context context;
	SystemDBhelper systemDBhelper;
	String citycode = "";
	/**
	 * Starts with one null slot, so the category dialog stays closed until setCategoryItems fills
	 * in more than one entry.
	 */
	private CharSequence[] categoryItems = new CharSequence[1];
	/**
	 * True when a stored current city exists and differs from CityUtil.city; sent with the request
	 * and used when loading stored rows.
	 */
	Boolean isConCity = false;
	Semaphore semaphore = new Semaphore(1);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		// initTitle must run first because initAll reads tv's text through LoadMapList and
		// refreshData.
		initTitle();
		initAll();
	}

	void initAll() {
		myLocation = BaiduMapUtil.location;
		String city = CityUtil.city;
		systemDBhelper = new SystemDBhelper(getApplicationContext(), "SystemDBhelper", null, DWConstants.SQLite_VERSION);
		String currentCity = systemDBhelper.selectValue("currentcity", "city");
		// For example, a stored city "A" against a located city "B" gives true, while an empty
		// stored value gives false.
		if (!"".equals(currentCity) && !currentCity.equals(city))
			isConCity = true;
		else
			isConCity = false;

		userMerchantDBHelper = new UserMerchantDBHelper(getApplicationContext(), "userMerchantDBHelper", null, DWConstants.SQLite_VERSION);
		// Fills mapList from the local store before the adapter exists, so rows cached earlier
		// appear before any network reply.
		LoadMapList();
		merchantCategoryDBHelper = new MerchantCategoryDBHelper(this, "merchantCategoryDBHelper", null, DWConstants.SQLite_VERSION);
		merchantCategoryDBHelper.loadAllCategory(merchantCategoryMapList);
		if (merchantCategoryMapList.size() > 1)
			setCategoryItems(merchantCategoryMapList);
		else {
			new Thread() {

				public void run() {
					// The handler is built on this new thread, which needs its own Looper;
					// Looper.loop keeps the thread alive to process the message.
					Looper.prepare();
					new MerchantCategoryHandler(merchantCategoryDBHelper, getApplicationContext()).sendEmptyMessage(0);
					Looper.loop();
				}

			}.start();

		}
		adapter = new WebPicAdapter(this, mapList, R.layout.merchant, new String[] { "name", "img", "distance" }, new int[] { R.id.name, R.id.img, R.id.mer_distance },
				"merchant", R.drawable.merchant);
		listView.setOnItemClickListener(merchantOnItemClickListener);
		listView.setAdapter(adapter);
		// TimerRefresh decides from the "md" key whether to fetch now or keep the cached rows.
		if (TimerRefresh.refresh(this, "md"))
			this.refreshData();

		listView.setDivider(PicUtil.CreateDilverBitMap(this));
		float high = context.getResources().getDimension(R.dimen.dilverhigh);
		// The divider height is truncated to a whole pixel count.
		listView.setDividerHeight(((int) high));

	}

	void initTitle() {
		merCategory = getString(R.string.all_c_discount);
		categoryButton = (Button) this.findViewById(R.id.top_range_new);
		title = (TextView) this.findViewById(R.id.vip_header_title);
		title.setText(R.string.my_favorable);
		tv = (AutoCompleteTextView) this.findViewById(R.id.searchTextView1);
		searchBtn = (Button) this.findViewById(R.id.searchBtn1);
		categoryButton.setText(merCategory);
		categoryButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				merchantCategoryMapList.clear();
				merchantCategoryDBHelper.loadAllCategory(merchantCategoryMapList);
				if (merchantCategoryMapList.size() > 1)
					setCategoryItems(merchantCategoryMapList);
				else {
					// The message is only posted here, and categoryItems is changed only by
					// setCategoryItems, so the dialog opens only when categoryItems already holds
					// more than one entry.
					new MerchantCategoryHandler(merchantCategoryDBHelper, getApplicationContext()).sendEmptyMessage(0);
					merchantCategoryMapList.clear();
					merchantCategoryDBHelper.loadAllCategory(merchantCategoryMapList);
				}
				if (categoryItems.length > 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MyMerchantDiscountListActivity.this);
					builder.setTitle(getString(R.string.merchant_category));
					builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setSingleChoiceItems(categoryItems, merchantCid, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int item) {
							merCategory = SystemUtil.isStrNull(categoryItems[item]);
							categoryButton.setText(merCategory);
							dialog.dismiss();
							// Choosing the current entry again only closes the dialog; a different
							// entry stores its index and reloads the list.
							if (item != merchantCid) {
								merchantCid = item;
								refresh();
							}
						}
					});
					builder.show();
				}
			}
		});

		searchBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) tv.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before refresh, and the refresh reads the search text
				// from tv.
				imm.hideSoftInputFromWindow(tv.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				refresh();
			}
		});

	}

	protected void onStart() {
		super.onStart();
		// An empty list triggers a network fetch; otherwise the footer is built from the rows
		// already loaded.
		if (mapList.size() == 0)
			refreshData();
		else
			addFooterViewByLocalData();
	}

	private void setCategoryItems(ArrayList<WeakHashMap<String, Object>> merchantCategoryMapList) {

		// Entries keep the map list's order, so a dialog index equals the map position and becomes
		// merchantCid.
		categoryItems = new CharSequence[merchantCategoryMapList.size()];
		for (int i = 0; i < merchantCategoryMapList.size(); i++)
			categoryItems[i] = SystemUtil.isStrNull(merchantCategoryMapList.get(i).get("name"));

	}

	@Override
	protected void refreshData() {
		super.refreshData();
		final int cityid = CityUtil.id;
		final MerchantHandler callbackHandler = new MerchantHandler();
		final MerchantXMPPClient merchantXMPPClient = new MerchantXMPPClient(currentUserDBHelper.getCurrentUid(), SystemUtil.isStrNull(tv.getText()).trim(), myLocation,
				merchantCid, cityid, isConCity, pageStart, pageEnd, "1.5", callbackHandler);
		// pageStart and pageEnd are read into the request before super.nextPage() runs, so the
		// request carries the bounds as they were before that call.
		super.nextPage();
		// A false return means no reply will come, so refreshComplete is called here; the error
		// goes to the empty view when there are no rows and to a toast otherwise.
		if (!merchantXMPPClient.handle(context)) {
			if (mapList.size() <= 0)
				emptyView.setText(getString(R.string.internet_error));
			else
				Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
			this.refreshComplete();
		}

	}

	/**
	 * xmppCallback wraps the packet in a Bundle, and sendMessage delivers it to handleMessage on
	 * the Looper of the thread that created the handler.
	 */
	class MerchantHandler extends Handler implements XMPPCallbackInterface {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			AndroidIQPacket merchantListPacket = (AndroidIQPacket) bundle.getSerializable("data");
			if (!merchantListPacket.isSucceed()) {
				if (mapList.size() <= 0)
					emptyView.setText(getString(R.string.internet_error));
				else
					Toast.makeText(MyMerchantDiscountListActivity.this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();

			} else {
				List<Merchant> merchantList = ((MerchantListPacket) bundle.getSerializable("data")).getMerchantList();
				boolean isClear = false;
				// Old rows are cleared once per refresh, and only when a non-empty list arrives,
				// so a failed or empty refresh keeps the previous rows.
				if (merchantList != null && merchantList.size() > 0 && isRefresh) {
					isRefresh = false;
					clearData();
					isClear = true;
				}
				if (merchantList != null && merchantList.size() >= 1) {
					for (int i = 0; i < merchantList.size(); i++) {
						Merchant merchant = merchantList.get(i);
						userMerchantDBHelper.save(merchant, merchantCid, isClear);
					}
				}

				// A full page means more may follow; if pageSize were 10, a reply of 7 merchants
				// would call noMoreData.
				if (merchantList != null && merchantList.size() == pageSize && merchantList.size() > 0)
					footRefreshComplete();
				else
					noMoreData();
				// The list is rebuilt from the local store, filtered by range, category and search
				// text, instead of from the packet.
				LoadMapList();
				if (mapList.size() == 0)
					emptyView.setText(getString(R.string.merchant_no_find));
				adapter.notifyDataSetChanged();
				isOnFootRefresh = false;
			}
			// Runs on both the success and the failure branch.
			refreshComplete();
		}

		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			sendMessage(msg);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adapter != null)
			adapter.cleanCache();

	}

	@Override
	public void finish() {
		super.finish();
		if (adapter != null)
			adapter.cleanCache();
		listView = null;
		merchantCategoryMapList.clear();
		mapList.clear();
	}

	@Override
	protected void clearData() {
		mapList.clear();
		userMerchantDBHelper.deleteByCid(merchantCid, SystemUtil.isStrNull(tv.getText()).trim());
	}

	public void LoadMapList() {
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mapList.clear();
		userMerchantDBHelper.loadLocation(mapList, merchantRange, myLocation, merchantCid, isConCity, SystemUtil.isStrNull(tv.getText()).trim());
		semaphore.release();
	}

	public String GetMapList(int position, String key) {
		String mapdata = "";
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The position is shifted by one, so position 1 reads mapList index 0.
		mapdata = SystemUtil.isStrNull(mapList.get(position - 1).get(key));
		semaphore.release();
		return mapdata;
	}

	AdapterView.OnItemClickListener merchantOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// With 5 rows, positions 1 to 5 pass and read indices 0 to 4; each GetMapList call
			// takes the semaphore separately.
			if (mapList.size() >= position)
				if (GetMapList(position, "mcid") != null) {
					// The chosen merchant is sent as a broadcast with the "NearbyDiscountActivity"
					// action instead of being opened directly.
					Intent intent = new Intent("NearbyDiscountActivity");
					intent.putExtra("pmcid", GetMapList(position, "pmcid"));
					intent.putExtra("mcid", GetMapList(position, "mcid"));
					intent.putExtra("ismerchant", "merchant");
					sendBroadcast(intent);
				}
		}
	};

	protected ProgressDialog proDialog;

	/**
	 * On a UserProfilePacket it dismisses proDialog and opens UserRosterChatActivity with that
	 * user's username; xmppCallback forwards no other packet type.
	 */
	class GetUserUidHandler extends Handler implements XMPPCallbackInterface {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UserProfilePacket userProfilePacket = (UserProfilePacket) msg.getData().getSerializable("data");
			User user = userProfilePacket.getUser();
			if (proDialog != null)
				proDialog.dismiss();
			Intent intent = new Intent();
			intent.setClass(MyMerchantDiscountListActivity.this, UserRosterChatActivity.class);
			intent.putExtra("username", user.getUsername());
			startActivity(intent);

		}

		public void xmppCallback(Packet packet) {

			if (packet instanceof UserProfilePacket) {
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putSerializable("data", (Serializable) packet);
				msg.setData(data);
				sendMessage(msg);
			}

		}
	}

}
