/*
 * Shows the merchant outlets of one category, named by the "mcid" extra, from a local SQLite cache
 * and fills that cache page by page over XMPP. onCreate loads the cached rows into the inherited
 * mapList. If none are cached it requests the first page; otherwise it moves the paging window
 * past them. MerchantOutletHandler saves each returned page, reloads mapList from the database and
 * notifies the adapter. A one-permit semaphore serialises clearing and reloading mapList with
 * single-value reads, and row clicks either dial the phone number or open AddressActivity.
 */
package com.cyraria.andriod.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.cyraria.andriod.activity.db.helper.MerchantOutletDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.activity.util.BaiduMapUtil;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.MerchantOutletXMPP;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.MerchantListPacket;
import com.cyraria.openfire.model.Merchant;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.jivesoftware.smack.packet.Packet;

public class MerchantOutletActivity extends MerchantOutletListActivity {
	
	Context context;
	Bundle extras;
	String mcid;
	MerchantOutletDBHelper merchantOutletDBHelper;

	/** 当前位置信息 */
	private BDLocation myLocation = null;
	int merchantRange = 50;
	/**
	 * One permit, so LoadMapList's clear-and-refill and GetMapList's reads never overlap.
	 */
	Semaphore semaphore = new Semaphore(1);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The application context is kept for the XMPP handle calls in refreshData.
		context = this.getApplicationContext();
		// 获得intent
		extras = getIntent().getExtras();
		// 位置信息
		myLocation = BaiduMapUtil.location;
		// 商家名称
		merchantTitle.setText(extras.getString("mname"));

		merchantOutletDBHelper = new MerchantOutletDBHelper(this.getApplicationContext(), "merchantOutletDBHelper", null, DWConstants.SQLite_VERSION);
		// 商家分类id
		mcid = extras.getString("mcid");
		// mapList must be filled before the adapter is built. Cached rows skip the network and set
		// the window after them; an empty cache triggers the first request.
		this.LoadMapList();
		if (mapList.size() == 0) {
			refreshData();
		} else {
			addFooterViewByLocalData();
		}
		// Binds the mname, location, telphone and distance keys to the four row views and passes
		// onClick for taps on views inside a row.
		adapter = new WebPicAdapter(this, mapList, R.layout.merchant_outlet,
				new String[] { "mname", "location", "telphone", "distance" },
				new int[] { R.id.mer_name, R.id.mer_address, R.id.mer_tel, R.id.mer_distance }, "merchantOutlet", onClick);
		
		listView.setAdapter(adapter);
	}
	
	/**
	 * mcid must parse as an int or the request cannot be built. When handle returns false the
	 * error goes to the empty view if nothing is listed, or to a toast if rows are already shown,
	 * and the refresh indicator stops.
	 */
	protected void refreshData() {
		super.refreshData();
		MerchantOutletHandler callbackHandler = new MerchantOutletHandler();
		MerchantOutletXMPP merchantOutletXMPP = new MerchantOutletXMPP(Integer
				.parseInt(mcid), myLocation, pageStart, pageEnd,
				callbackHandler);
		if (!merchantOutletXMPP.handle(context)) {
			if (mapList.size() <= 0) {
				emptyView.setText(getString(R.string.ftp_error));
			} else {
				Toast.makeText(this, getString(R.string.ftp_error), Toast.LENGTH_SHORT)
						.show();
			}
			refreshComplete();
		}
	}

	class MerchantOutletHandler extends Handler implements
			XMPPCallbackInterface {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			AndroidIQPacket iqPacket = (AndroidIQPacket) bundle
					.getSerializable("data");
			// On failure the list is reloaded from the local table, so cached rows stay visible.
			if (!iqPacket.isSucceed()) {
				LoadMapList();
				if (mapList.size() <= 0) {
					emptyView.setText(getString(R.string.not_merchant));
				} else {
					adapter.notifyDataSetChanged();
				}
				refreshComplete();
			} else {
				// Advances the window by one page, for example from 0–9 to 10–19.
				nextPage();
				MerchantListPacket merchantListPacket = (MerchantListPacket) bundle
						.getSerializable("data");

				List<Merchant> merchantList = merchantListPacket
						.getMerchantList();
				// 如果是下拉刷新，则需要先清空本地表中的数据
				if (merchantList.size() > 0 && isRefresh) {
					isRefresh = false;
					merchantOutletDBHelper.deleteByMcid(mcid);
				}

				if (merchantList != null && merchantList.size() >= 1) {
					for (int i = 0; i < merchantList.size(); i++) {
						Merchant merchant = merchantList.get(i);
						merchantOutletDBHelper.save(merchant);
					}

				}
				// A full page means more may follow. With pageSize 10, a reply of 10 keeps the
				// footer loader, and a reply of 7 ends paging.
				if (merchantList != null && merchantList.size() == pageSize) {
					footRefreshComplete();
				} else {
					noMoreData();
				}

				// The list is rebuilt from the database rather than the packet, so it holds every
				// page saved so far.
				LoadMapList();

				adapter.notifyDataSetChanged();
				if (mapList.size() <= 0) {
					emptyView.setText(getString(R.string.not_merchant));
				}

			}
			refreshComplete();
		}

		@Override
		public void xmppCallback(Packet packet) {
			// The packet goes through sendMessage, so handleMessage, which touches views, runs on
			// this handler's thread.
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			this.sendMessage(msg);
		}

	}
	
	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each clickable view carries its row index as an Integer tag.
			int position = ((Integer) v.getTag()).intValue();
			switch (v.getId()) {
			// 点击电话号码控件
			case R.id.mer_tel:

				if (GetMapList(position, "telphone") == null || "".equals(GetMapList(position, "telphone"))) {
				} else {
					// 创建一个可以拨打电话的的意图
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:"
									+ GetMapList(position, "telphone")));
					startActivity(intent);
				}

				break;
			case R.id.mer_img:
				// The map screen opens only when SystemUtil.isAddNull accepts latitude, longitude
				// and name; otherwise a location_null toast is shown.
				if(SystemUtil.isAddNull(GetMapList(position, "latitude"),GetMapList(position, "longitude"),GetMapList(position, "mname"))){
					Intent intent = new Intent();
					intent.setClass(MerchantOutletActivity.this, AddressActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("addressname", SystemUtil.isStrNull(GetMapList(position, "mname")));
					// Coordinates are stored as text and parsed to double after passing through
					// isDoubleNull.
					intent.putExtra("latitude", Double.parseDouble(SystemUtil.isDoubleNull(GetMapList(position, "latitude"))));
					intent.putExtra("longitude", Double.parseDouble(SystemUtil.isDoubleNull(GetMapList(position, "longitude"))));
					intent.putExtra("location", SystemUtil.isStrNull(GetMapList(position, "location")));
					startActivity(intent);
				} else {
					Toast.makeText(MerchantOutletActivity.this.getApplicationContext(), R.string.location_null, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}

		}

	};

	@Override
	public void finish() {
		super.finish();
	}
	
	/**
	 * Clears mapList in place and refills it from this category's rows, passing myLocation to the
	 * helper. The adapter holds the same list, so notifyDataSetChanged is enough afterwards.
	 */
	public void LoadMapList() {
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mapList.clear();
		merchantOutletDBHelper.loadAll(mapList, mcid, myLocation);
		semaphore.release();
	}
	
	public Object GetMapList(int position, String key) {
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Object mapdata = mapList.get(position).get(key);
		semaphore.release();
		return mapdata;
	}

}
