/*
 * Lists merchant pay-discount entries from a local SQLite table and fetches more pages over XMPP,
 * using the paging state and views it inherits. initAll creates the database helper, loads the
 * cached rows into mapList and attaches the adapter. If no rows are cached it requests the first
 * page; otherwise it moves the window past them. MerchantPayDiscountHandler receives each reply on
 * its own thread, saves the entries, reloads mapList and updates the footer and empty text. A
 * one-permit semaphore serialises mapList reloads with reads, and tapping a row opens
 * MerchantPayDiscountImageActivity for that entry's pid.
 */
package com.cyraria.andriod.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.cyraria.andriod.activity.db.helper.MerchantPayDiscountDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.DWConstantVariable;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.MerchantPayDiscountXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.MerchantPayDiscountPacket;
import com.cyraria.openfire.model.MerchantPayDiscount;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.jivesoftware.smack.packet.Packet;

/**
 * 商家优惠券列表
 */
public class MerchantPayDiscountActivity extends PayDiscountBaseListActivity {

	Context context;

	MerchantPayDiscountDBHelper merchantPayDiscountDBHelper;

	/**
	 * Guards mapList so LoadMapList's clear-and-refill and GetMapList's reads do not overlap.
	 */
	Semaphore semaphore = new Semaphore(1);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getApplicationContext();
		init();
		initAll();
	}

	void initAll() {
		// The helper must exist before LoadMapList, which reads through it.
		merchantPayDiscountDBHelper = new MerchantPayDiscountDBHelper(this
				.getApplicationContext(), "merchantPayDiscountDBHelper", null,
				DWConstants.SQLite_VERSION);
		// 获取本地数据展示在页面上
		this.LoadMapList();
		// Binds name, productname, price, img and paynum to their views and also passes
		// R.drawable.default_discount to the adapter.
		adapter = new WebPicAdapter(this, mapList,
				R.layout.merchant_pay_discount, new String[] { "name",
						"productname", "price", "img", "paynum" }, new int[] {
						R.id.name, R.id.porductname, R.id.price, R.id.img,
						R.id.paynum }, "", R.drawable.default_discount);
		setListAdapter(adapter);
		// An empty cache triggers a fetch; cached rows instead set the paging window after
		// themselves.
		if (mapList.size() == 0) {
			refreshData();
		} else {
			addFooterViewByLocalData();
		}
	}
	
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	Intent intent = new Intent();
		intent.setClass(this,
				MerchantPayDiscountImageActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The pid is looked up with GetMapList, which shifts the list position past the header
		// row.
		intent.putExtra("pid", GetMapList(position, "pid"));
		this.startActivity(intent);
    }
    
	@Override
	protected void clearData() {
		// Drops every cached entry. It is reached only from a pull-to-refresh that returned a
		// non-empty page.
		merchantPayDiscountDBHelper.deleteTable();
	}

	@Override
	protected void refreshData() {
		super.refreshData();
		MerchantPayDiscountHandler callbackHandler = new MerchantPayDiscountHandler();

		MerchantPayDiscountXMPPClient merchantPayDiscountXMPPClient = new MerchantPayDiscountXMPPClient(
				pageStart, pageEnd, callbackHandler);
		// When handle returns false the refresh stops and the internet_error text goes to the
		// empty view, or to a toast if rows are shown.
		if (merchantPayDiscountXMPPClient.handle(context)) {
			
		} else {
			refreshComplete();
			if (mapList.size() <= 0) {
				emptyView.setText(getString(R.string.internet_error));
			} else {
				Toast.makeText(this,
						getString(R.string.internet_error),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The adapter's cache is cleared both here and in onPause.
		if (adapter != null) {
			adapter.cleanCache();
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

	@Override
	protected void onResume() {
		// The shared payDiscountDelButton is hidden whenever this screen comes back to the front,
		// if it has been set.
		if(DWConstantVariable.payDiscountDelButton != null) {
			DWConstantVariable.payDiscountDelButton.setVisibility(View.GONE);
		}
		super.onResume();
	}

	/**
	 * Reloads every cached entry with no filter, replacing mapList's contents in place.
	 */
	public void LoadMapList() {
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mapList.clear();
		merchantPayDiscountDBHelper.loadAll(mapList);
		semaphore.release();
	}

	public String GetMapList(int position, String key) {
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// 列表头部占一行，位置需减一
		String mapdata = SystemUtil.isStrNull(mapList
				.get(position - 1).get(key));
		semaphore.release();
		return mapdata;
	}

	class MerchantPayDiscountHandler extends Handler implements
			XMPPCallbackInterface {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			AndroidIQPacket iqPacket = (AndroidIQPacket) bundle
					.getSerializable("data");
			if (iqPacket.isSucceed()) {
				nextPage();
				MerchantPayDiscountPacket merchantPayDiscountPacket = (MerchantPayDiscountPacket) bundle
						.getSerializable("data");
				List<MerchantPayDiscount> merchantPayDiscountList = merchantPayDiscountPacket
						.getMerchantPayDiscountList();

				// 如果是下拉刷新，则需要先清空本地表中的数据
				if (merchantPayDiscountList.size() > 0 && isRefresh) {
					isRefresh = false;
					clearData();
				}

				for (int i = 0; i < merchantPayDiscountList.size(); i++) {
					MerchantPayDiscount merchantPayDiscount = merchantPayDiscountList
							.get(i);
					merchantPayDiscountDBHelper.save(merchantPayDiscount);
				}
				// A full page of pageSize entries keeps the footer loader; a shorter page ends
				// paging.
				if (merchantPayDiscountList.size() == pageSize) {
					footRefreshComplete();
				} else {
					noMoreData();
				}

				LoadMapList();
				
				adapter.notifyDataSetChanged();
				
				// This text appears only if the reloaded list is still empty.
				emptyView.setText(getString(R.string.merchant_pay_null));
			} else {
				// On failure, an empty list shows the error in the empty view; otherwise a toast
				// shows it over the existing rows.
				if(mapList.size() <=0){
					emptyView.setText(getString(R.string.internet_error));
				} else {
					Toast.makeText(
							MerchantPayDiscountActivity.this,
							getString(R.string.internet_error),
							Toast.LENGTH_SHORT).show();
				}
			}

			refreshComplete();
		}

		@Override
		public void xmppCallback(Packet packet) {
			// Wraps the packet in a Message so handleMessage processes it on this handler's
			// thread.
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			this.sendMessage(msg);
		}

	}
}
