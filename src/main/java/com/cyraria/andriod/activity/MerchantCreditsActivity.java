/*
 * Shows the merchant credit items for one card id (mcid) and opens a detail screen for a tapped
 * row. Rows are first loaded from a local SQLite helper into the base class's
 * merchantCreditsMapList, and a page is requested over XMPP only when nothing is stored.
 * CreditsHandler turns the XMPP callback into a Message on the thread that created it. There it
 * saves each received Merchant, reloads the whole list from the database and notifies the adapter,
 * so the screen always shows stored rows rather than the raw reply. Paging fields and the footer
 * and refresh calls belong to the base class.
 */
package com.cyraria.andriod.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.cyraria.andriod.activity.db.helper.MerchantCreditsDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.MerchantCreditsXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.MerchantCreditsListPacket;
import com.cyraria.openfire.model.Merchant;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.Packet;

/**
 * 商户积分兑换列表（会员卡模板 104 项）：先显示本地保存的，没有时向服务器取；点一行打开积分详情。
 */
public class MerchantCreditsActivity extends BaseMerchantCreditsListActivity {

	String mcid;
	SimpleAdapter adapter;
	MerchantCreditsDBHelper merchantCreditsDBHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle();
		Bundle extras = getIntent().getExtras();
		// mcid must hold an integer string, because refreshData passes it to Integer.parseInt.
		mcid = extras.getString("mcid");
		vip_name.setText(extras.getString("vname"));
		vip_integral.setText(extras.getString("integral"));
		// MerchantCreditsInfoActivity reads the rows back under the same name
		merchantCreditsDBHelper = new MerchantCreditsDBHelper(getApplicationContext(),
				"merchantCreditsDBHelper", null, DWConstants.SQLite_VERSION);
		// Fills the shared list in place before the adapter wraps it; the adapter keeps that same
		// list, so the later clear, loadAll and notifyDataSetChanged sequence redraws it.
		merchantCreditsDBHelper.loadAll(merchantCreditsMapList, mcid);
		adapter = new SimpleAdapter(this, merchantCreditsMapList, R.layout.merchant_credits,
				new String[] { "name", "points", "servicedetail" },
				new int[] { R.id.mer_name, R.id.mer_credits, R.id.mer_servicedetail });
		setListAdapter(adapter);
		// 本地没有数据，从服务器取
		if (merchantCreditsMapList.size() == 0) {
			refreshData();
		} else {
			addFooterViewByLocalData();
		}
	}

	@Override
	protected void refreshData() {
		super.refreshData();
		// The page bounds pageStart and pageEnd come from the base class; the reply arrives later
		// through CreditsHandler.xmppCallback.
		MerchantCreditsXMPPClient client = new MerchantCreditsXMPPClient(Integer.parseInt(mcid),
				pageStart, pageEnd, new CreditsHandler());
		// No request went out, so no callback will stop the spinner
		if (!client.handle(getApplicationContext())) {
			emptyView.setText(getString(R.string.internet_error));
			refreshComplete();
		}
	}

	@Override
	protected void clearData() {
		// Deletes every stored row for this mcid; it runs only after a pull refresh returns a
		// non-empty page, so a failed or empty refresh keeps the old rows.
		merchantCreditsDBHelper.deleteByUvid(mcid);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Map<?, ?> row = (Map<?, ?>) l.getItemAtPosition(position);
		Intent intent = new Intent(this, MerchantCreditsInfoActivity.class);
		intent.putExtra("pmcid", mcid);
		// the record is looked up by its img column and pmcid
		intent.putExtra("img", SystemUtil.isStrNull(row.get("img")));
		startActivity(intent);
	}

	/** Moves the XMPP reply onto the UI thread, saves the page and shows the list again from the database. */
	class CreditsHandler extends Handler implements XMPPCallbackInterface {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AndroidIQPacket iqPacket = (AndroidIQPacket) msg.obj;
			if (iqPacket.isSucceed()) {
				// The page is advanced before the rows are stored, whether or not the reply held
				// any rows.
				nextPage();
				List<Merchant> credits = ((MerchantCreditsListPacket) iqPacket).getMerchantList();
				// 下拉刷新时先清掉本地的旧数据
				if (credits.size() > 0 && isRefresh) {
					// Clearing the flag first means later pages of the same session never wipe the
					// table again.
					isRefresh = false;
					clearData();
				}
				for (Merchant merchant : credits) {
					merchantCreditsDBHelper.save(merchant, mcid);
				}
				// A full page suggests more may exist: with pageSize 10, 10 rows keep the "more"
				// footer, while 7 rows call noMoreData.
				if (credits.size() == pageSize) {
					footRefreshComplete();
				} else {
					noMoreData();
				}
				merchantCreditsMapList.clear();
				merchantCreditsDBHelper.loadAll(merchantCreditsMapList, mcid);
				adapter.notifyDataSetChanged();
			}
			// The empty text tells the two cases apart: a successful empty reply gives no_data,
			// and a failed reply gives internet_error.
			if (merchantCreditsMapList.size() == 0) {
				emptyView.setText(getString(iqPacket.isSucceed() ? R.string.no_data : R.string.internet_error));
			}
			// Runs on success and on failure, so the header spinner always stops.
			refreshComplete();
		}

		@Override
		public void xmppCallback(Packet packet) {
			// What is 0 and the packet rides in msg.obj, which handleMessage casts to
			// AndroidIQPacket and, on success, to MerchantCreditsListPacket.
			sendMessage(obtainMessage(0, packet));
		}
	}
}
