/*
 * Lists the current user's pay discounts from a local table, refreshing from the server over XMPP
 * in pages. refreshData sends a UserPayDiscountXMPPClient request, and its reply reaches
 * UserPayDiscountHandler.xmppCallback, which posts it to handleMessage. handleMessage saves each
 * discount, then reloads mapList from the table. The shared
 * DWConstantVariable.paydisCountDelBoolean flag decides whether tapping a row opens its image
 * screen or asks to delete it. Deleting sends a DataDelXMPPClient request and removes the row
 * locally at once. onResume reloads the table and shows or hides a shared delete button to match.
 */
package com.cyraria.andriod.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.db.helper.UserPayDiscountDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.DWConstantVariable;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.DataDelXMPPClient;
import com.cyraria.andriod.xmpp.UserPayDiscountXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.UserPayDiscountPacket;
import com.cyraria.openfire.model.UserPayDiscount;

import java.io.Serializable;
import java.util.List;

import org.jivesoftware.smack.packet.Packet;

public class UserPayDiscountActivity extends PayDiscountBaseListActivity {
	UserPayDiscountDBHelper userPayDiscountDBHelper;

	CurrentUserDBHelper currentUserDBHelper;

	AlertDialog loginAlertDialog;

	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getApplicationContext();
		init();
		initAll();
	}

	void initAll() {

		userPayDiscountDBHelper = new UserPayDiscountDBHelper(this
				.getApplicationContext(), "userPayDiscountDBHelper", null,
				DWConstants.SQLite_VERSION);

		// Cleared first so that calling initAll again does not double the rows.
		mapList.clear();

		userPayDiscountDBHelper.loadAll(mapList);

		// Keys and view ids pair by index ("name" to R.id.name, "productname" to R.id.porductname,
		// and so on), so both arrays must keep the same length and order; deleteDataView repeats
		// the same pairs.
		adapter = new WebPicAdapter(UserPayDiscountActivity.this, mapList,
				R.layout.user_pay_discount, new String[] { "name",
						"productname", "price", "img", "paynum" }, new int[] {
						R.id.name, R.id.porductname, R.id.price, R.id.img,
						R.id.paynum }, "", R.drawable.default_discount);

		setListAdapter(adapter);

		// An empty cache triggers the first server fetch; otherwise the footer is set up from
		// local rows.
		if (mapList.size() == 0) {
			refreshData();
		} else {
			addFooterViewByLocalData();
		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Row positions are one ahead of mapList indexes; in normal mode the row's "mid" is passed
		// to the image screen, and in delete mode a confirmation dialog opens instead.
		if (!DWConstantVariable.paydisCountDelBoolean) {
			Intent intent = new Intent();
			intent.setClass(UserPayDiscountActivity.this,
					UserPayDiscountImageActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("mid", SystemUtil.isStrNull(mapList
					.get(position - 1).get("mid")));
			startActivity(intent);
		} else {
			deleteAlertDialog(position);
		}

	}

	@Override
	protected void clearData() {
		userPayDiscountDBHelper.deleteTable();
	}

	@Override
	protected void refreshData() {
		super.refreshData();
		UserPayDiscountHandler callbackHandler = new UserPayDiscountHandler();
		// The uid comes from a fresh CurrentUserDBHelper on each refresh, not from the
		// currentUserDBHelper field.
		UserPayDiscountXMPPClient userPayDiscountXMPPClient = new UserPayDiscountXMPPClient(
				"", new CurrentUserDBHelper(this, "currentUserDBHelper", null,
						DWConstants.SQLite_VERSION.intValue()).getCurrentUid(),
				pageStart, pageEnd, callbackHandler);
		if (!userPayDiscountXMPPClient.handle(context)) {
			if (mapList.size() <= 0) {
				emptyView.setText(getString(R.string.internet_error));
			} else {
				Toast.makeText(UserPayDiscountActivity.this,
						getString(R.string.internet_error), Toast.LENGTH_SHORT)
						.show();
			}
			refreshComplete();
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (adapter != null) {
			adapter.cleanCache();
		}
		this.listView = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adapter != null) {
			adapter.cleanCache();
		}
	}

	class UserPayDiscountHandler extends Handler implements XMPPCallbackInterface {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			AndroidIQPacket iqPacket = (AndroidIQPacket) bundle
					.getSerializable("data");
			// "data" is the same key that xmppCallback stores the packet under.
			if (iqPacket.isSucceed()) {
				nextPage();
				UserPayDiscountPacket userPayDiscountPacket = (UserPayDiscountPacket) bundle
						.getSerializable("data");
				List<UserPayDiscount> userPayDiscountList = userPayDiscountPacket
						.getUserPayDiscountList();

				// The table is wiped only when a refresh brings rows, so an empty or failed reply
				// keeps the cached list.
				if (userPayDiscountList.size() > 0 && isRefresh) {
					isRefresh = false;
					clearData();
				}

				for (int i = 0; i < userPayDiscountList.size(); i++) {
					UserPayDiscount userPayDiscount = userPayDiscountList
							.get(i);
					userPayDiscountDBHelper.save(userPayDiscount);
				}

				// A page equal to pageSize may have more behind it; a shorter one ends paging.
				if (userPayDiscountList.size() == pageSize) {
					// 还有数据，上拉还可以刷新
					footRefreshComplete();
				} else {
					noMoreData();
				}

				// Reloaded from the table so the list shows all saved pages.
				mapList.clear();
				userPayDiscountDBHelper.loadAll(mapList);
				adapter.notifyDataSetChanged();

				// 当得不到记录的时候显示的text
				emptyView.setText(getString(R.string.merchant_no_not));
			} else {
				if (mapList.size() <= 0) {
					emptyView.setText(getString(R.string.internet_error));
				} else {
					Toast.makeText(UserPayDiscountActivity.this,
							getString(R.string.internet_error),
							Toast.LENGTH_SHORT).show();
				}
			}
			// Called on both branches so the refresh state always ends.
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

	/**
	 * Rebuilds the adapter with the delete-mode row layout or the normal one, so every row is
	 * inflated again with the chosen layout.
	 */
	public void deleteDataView(boolean paydisCountDelBoolean) {
		int layout = R.layout.user_pay_discount;
		if (paydisCountDelBoolean) {
			layout = R.layout.user_pay_discount_del;
		}
		adapter = new WebPicAdapter(UserPayDiscountActivity.this, mapList,
				layout, new String[] { "name", "productname", "price", "img",
						"paynum" }, new int[] { R.id.name, R.id.porductname,
						R.id.price, R.id.img, R.id.paynum }, "",
				R.drawable.default_discount);

		setListAdapter(adapter);
	}

	/**
	 * The message reads delete string, colon string, then the row's name; the dialog uses
	 * getParent() as its context, so this screen is expected to run inside a parent activity.
	 */
	private void deleteAlertDialog(final int position) {
		final StringBuilder dialogMsg = new StringBuilder();
		dialogMsg.append(getString(R.string.delete).toString());
		dialogMsg.append(getString(R.string.everything_maohao).toString());
		dialogMsg.append(mapList.get(position - 1).get("name"));
		AlertDialog.Builder builder3 = new AlertDialog.Builder(getParent());
		builder3.setTitle(getString(R.string.user_pay_discount));
		builder3.setMessage(SystemUtil.isStrNull(dialogMsg));
		builder3.setPositiveButton(getString(R.string.positive_button)
				.toString(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The delete reply is routed to a new instance of the same handler class used for
				// list pages.
				UserPayDiscountHandler callbackHandler = new UserPayDiscountHandler();

				// The row's "mid" is normalised with isStringNull before parsing it as the server
				// id; "UserPayDiscount" names the kind of data to delete.
				DataDelXMPPClient dataDelXMPPClient = new DataDelXMPPClient(
						Integer.parseInt(SystemUtil.isStringNull(mapList.get(
								position - 1).get("mid"))), "UserPayDiscount",
						callbackHandler);

				// The local row is removed below whether or not the request went out, so the item
				// disappears from the list either way.
				if (!dataDelXMPPClient.handle(context)) {
					Toast.makeText(UserPayDiscountActivity.this,
							getString(R.string.internet_error),
							Toast.LENGTH_SHORT).show();
				}

				// 删除数据库中特定的行
				userPayDiscountDBHelper.cancel(SystemUtil.isStrNull(mapList.get(
						position - 1).get("mid")));
				mapList.clear();
				userPayDiscountDBHelper.loadAll(mapList);
				adapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});

		builder3.setNegativeButton(getString(R.string.negative_button)
				.toString(), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder3.create().show();
	}

	@Override
	protected void onResume() {
		// Reloaded on every resume so the list and the shared delete button match the table; the
		// button is hidden when there is nothing to delete.
		mapList.clear();
		userPayDiscountDBHelper.loadAll(mapList);

		if (mapList.size() == 0) {
			DWConstantVariable.payDiscountDelButton
					.setVisibility(View.GONE);
		} else {
			DWConstantVariable.payDiscountDelButton
					.setVisibility(View.VISIBLE);
		}
		super.onResume();
		// Runs after super.onResume so the adapter shows the freshly loaded rows.
		adapter.notifyDataSetChanged();
	}
}
