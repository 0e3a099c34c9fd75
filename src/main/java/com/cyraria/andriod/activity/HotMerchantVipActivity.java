/*
 * Shows the VIP entries of one collection, chosen by the "colloctionid" extra, in a
 * pull-to-refresh list under a header titled from "vname". Rows are read from
 * HotMerchantVipDBHelper into the inherited mapList and displayed by HotWebPicAdapter. An empty
 * cache or a pull starts a paged XMPP request that uses the inherited pageStart and pageEnd.
 * Replies are posted to HotMerchantVipHandler, which stores them and reloads the list from the
 * database. A non-empty reply during a refresh first deletes the collection's stored rows.
 */
package com.cyraria.andriod.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyraria.andriod.activity.db.helper.HotMerchantVipDBHelper;
import com.cyraria.andriod.activity.db.helper.MyVipDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.DWConstantVariable;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.PicUtil;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.HotMerchantVipXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.HotMerchantVipListPacket;
import com.cyraria.openfire.model.MerchantHotVip;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.jivesoftware.smack.packet.Packet;

public class HotMerchantVipActivity extends MerchantOutletListActivity {

	String colloctionId;

	Context context;

	HotMerchantVipDBHelper hotMerchantVipDHBelper;

	/**
	 * Table name passed to loadAll together with the collection id and the current user name.
	 */
	String magtab = "uservipDBHelper";

	HotWebPicAdapter adapter;

	EmptyView emptyView;
	
	Semaphore semaphore = new Semaphore(1);

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DWConstantVariable.isKeyDown = false;
		context = getApplicationContext();
		new MyVipDBHelper(this, "uservipDBHelper", null,
				DWConstants.SQLite_VERSION);

		
		hotMerchantVipDHBelper = new HotMerchantVipDBHelper(
				getApplicationContext(), "hotMerchantVipDBHelper", null,
				DWConstants.SQLite_VERSION);
		
		
		String vName = "";
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			colloctionId = extras.getString("colloctionid");
			vName = extras.getString("vname");
		}
		// The header and the pull-to-refresh list are stacked vertically in code instead of in a
		// single layout file.
		LinearLayout myLayout = new LinearLayout(this);
		myLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater layoutinflate = getLayoutInflater();
		LayoutInflater listlayout = getLayoutInflater();
		View topHead = layoutinflate.inflate(R.layout.header, null);
		View list = listlayout.inflate(
				R.layout.merchantoutlet_pull_to_refresh, null);
		myLayout.addView(topHead);
		myLayout.addView(list);
		setContentView(myLayout);
		
		titleText = (TextView) findViewById(R.id.title);
		titleText.setText(vName);
		
		LoadMapList();
		// The four keys vname, name, imageSrc and advtitle map, in order, to the four view ids of
		// each row.
		adapter = new HotWebPicAdapter(this, mapList,
				R.layout.hot_merchant_vip, new String[] { "vname",
						"name", "imageSrc", "advtitle" }, new int[] {
						R.id.vip_name, R.id.name, R.id.img,
						R.id.merchant_vip_adv });
		setListAdapter(adapter);
		// With cached rows, the footer is added from local data and no request is sent.
		if (mapList.size() == 0) {
			refreshData();
		}else{
			addFooterViewByLocalData();
		}
		adapter.notifyDataSetChanged();
		listView = (PullToRefreshListView) getListView();
		
		// The empty view shows the loading text until a reply arrives; it is changed to the no-VIP
		// message if the reply leaves the list empty.
		emptyView = new EmptyView(this, getString(R.string.loading));
		addContentView(emptyView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		listView.setEmptyView(emptyView);
		
		listView.setDivider(PicUtil.CreateDilverBitMap(this));
        float high = context.getResources().getDimension(R.dimen.dilverhigh);
        listView.setDividerHeight(((int)high));
        
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		try {
			Intent intent = new Intent();
			intent.setAction("MerchantVIPImageActivity");
			// List positions count the header row, and GetMapList subtracts one, so position 1
			// reads mapList index 0. A tap on the header gives index -1; the exception that
			// follows is caught here, and nothing is broadcast.
			intent.putExtra("vid", GetMapList(position, "vid"));
			intent.putExtra("url", GetMapList(position, "imageSrc"));
			// Sent as a data index, so it matches the row used for vid and url.
			intent.putExtra("position", position - 1);
			intent.putExtra("colloctionId", colloctionId);
			intent.putExtra("vway", 0);
			intent.putExtra("ispopular", true);
			sendBroadcast(intent);
		} catch (Exception e) {
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Only when an adapter exists are isKeyDown set back to true and the image cache cleared.
		if (adapter != null) {
			DWConstantVariable.isKeyDown = true;
			adapter.cleanCache();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adapter != null)
			adapter.cleanCache();
	}

	protected void refreshData() {
		super.refreshData();
		HotMerchantVipHandler hotMerchantVipHandler = new HotMerchantVipHandler();
		HotMerchantVipXMPPClient hotMerchantVipXMPPClient = new HotMerchantVipXMPPClient(colloctionId,pageStart,pageEnd, hotMerchantVipHandler);
		boolean isSucceed = hotMerchantVipXMPPClient.handle(context);
		if(!isSucceed){
			// On a failed request, the toast appears only when rows are already shown; otherwise
			// the empty view stays as it is.
			if(mapList.size() > 0){
				Toast.makeText(this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
			}
			refreshComplete();
		}
	}

	class HotMerchantVipHandler extends Handler implements XMPPCallbackInterface {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			AndroidIQPacket iqPacket = (AndroidIQPacket) bundle
					.getSerializable("data");
			if(iqPacket.isSucceed()){
				// The page window is advanced before the rows are saved, so the next request asks
				// for the following page.
				nextPage();
				HotMerchantVipListPacket hotMerchantVipPacket = (HotMerchantVipListPacket) bundle
						.getSerializable("data");
				List<MerchantHotVip> hotMerchantVipList = hotMerchantVipPacket.getHotMerchantVipList();
				// Old rows are deleted only when the reply is non-empty, so an empty reply to a
				// refresh keeps the cached list.
				if(hotMerchantVipList.size() > 0 && isRefresh){
					isRefresh = false;
					hotMerchantVipDHBelper.deleteData(colloctionId);
				}
				for(int i = 0 ; i < hotMerchantVipList.size() ; i++){
					MerchantHotVip merchantHotVip = hotMerchantVipList.get(i);
					hotMerchantVipDHBelper.save(merchantHotVip);
				}
				// A full page suggests more rows may exist; a shorter one, such as 7 rows with a
				// pageSize of 10, ends paging through noMoreData.
				if(hotMerchantVipList.size() == pageSize){
					footRefreshComplete();
				}else{
					noMoreData();
				}
				LoadMapList();
				adapter.notifyDataSetChanged();
				// The reloaded list can still be empty, since it is read from the database for
				// this collection and user; in that case the header is removed and the no-VIP
				// message shown.
				if (mapList.size() == 0) {
					listView.removeHeaderView();
					emptyView.setText(getString(R.string.no_hot_merchant_vip));
					Toast.makeText(HotMerchantVipActivity.this, getString(R.string.no_hot_merchant_vip), Toast.LENGTH_SHORT).show();
				}
			}else{
				if(mapList.size() > 0){
					Toast.makeText(HotMerchantVipActivity.this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
				}
				refreshComplete();
			}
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
	};
	
	public void LoadMapList() {
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mapList.clear();
		// The list is rebuilt for this collection and the current user only.
		hotMerchantVipDHBelper.loadAll(mapList,magtab, colloctionId,currentUserDBHelper.getCurrentUserName());
		semaphore.release();
	}
	
	public String GetMapList(int position, String key) {
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		String mapdata;
		try {
			// The position is shifted by one to skip the list header, and the finally block
			// releases the permit even when the index is out of range.
			mapdata = SystemUtil.isStrNull(mapList.get(position-1).get(key));
		} finally {
			semaphore.release();
		}
		return mapdata;
	}

}
