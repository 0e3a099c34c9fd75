/*
 * Shows the union merchants linked to the merchant id passed in the "mcid" intent extra, as a
 * paged list with dial and map actions. Rows always come from the local SQLite helper: onCreate
 * loads the cached rows and asks the server only when there are none. The XMPP reply goes from
 * xmppCallback through a Handler message to handleMessage, which saves the merchants, reloads the
 * list and updates paging state. merchantUnionMapList is refilled in place under the semaphore, so
 * the adapter built in onCreate keeps showing the current rows after notifyDataSetChanged.
 */
package com.cyraria.andriod.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.cyraria.andriod.activity.db.helper.MerchantUnionDBHelper;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.activity.util.BaiduMapUtil;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.MerchantUnionXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.MerchantUnionsListPacket;
import com.cyraria.openfire.model.Merchant;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.jivesoftware.smack.packet.Packet;

public class MerchantUnionActivity extends  BaseMerchantUnionListActivity{

	Context context;
	/**
	 * Read as a string from the intent and used as the key for stored rows; refreshData also
	 * parses it with Integer.parseInt, so it must be a decimal integer string or that call throws
	 * NumberFormatException.
	 */
	String mcid;
	WebPicAdapter adapter;
	MerchantUnionDBHelper merchantUnionDBHelper;
	Bundle extras;
	BDLocation myLocation;
	// Guards access to merchantUnionMapList
	Semaphore semaphore = new Semaphore(1);
	double latitude;
	double longitude;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		initTitle();
		
		// Read once from the static BaiduMapUtil.location and passed to every loadAll call, so
		// later location updates are not seen by this screen.
		myLocation = BaiduMapUtil.location;
		extras = getIntent().getExtras();
		this.mcid = extras.getString("mcid");
		merchantUnionDBHelper = new MerchantUnionDBHelper(getApplicationContext(), "merchantUnionDBHelper",
				null, DWConstants.SQLite_VERSION);
		// Loading before the size check lets the cache decide whether the server is asked at all.
		LoadMapList();
		// Nothing cached locally yet, so fetch from the server
		if (merchantUnionMapList.size() == 0) {
			refreshData();
		} else {
			addFooterViewByLocalData();
		}

		// The key array and the view id array pair up by index, for example "distance" fills
		// R.id.mer_distance; onClick is handed over for the phone and image views.
		adapter = new WebPicAdapter(this, merchantUnionMapList,
				R.layout.merchant_union, new String[] { "name",
						"servicedetail", "location", "relationmobile",
						"distance" }, new int[] { R.id.mer_name,
						R.id.mer_servicedetail, R.id.mer_location,
						R.id.mer_tel, R.id.mer_distance }, "merchantUnion",
				onClick);
		setListAdapter(adapter);
	}

	@Override
	protected void refreshData() {
		super.refreshData();
		UnionRelationHandler unionRelationHandler = new UnionRelationHandler();
		// The page bounds come from the base class and move forward through nextPage in the
		// handler.
		MerchantUnionXMPPClient merchantMenuXMPPClient = new MerchantUnionXMPPClient(Integer.parseInt(this.mcid)
						,pageStart, pageEnd, unionRelationHandler);
		// When handle returns false, the error shows as a toast if rows are already shown, or in
		// the empty view otherwise, and the refresh state is ended here.
		if (!merchantMenuXMPPClient.handle(context)) {
			if (this.merchantUnionMapList.size() > 0) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.internet_error), Toast.LENGTH_SHORT)
						.show();
			} else {
				emptyView.setText(getString(R.string.internet_error));
			}

			refreshComplete();
		}
	}

	@Override
	protected void clearData() {
		// Removes every stored row for this mcid; the handler calls it only on a refresh whose
		// reply holds at least one merchant, so an empty reply keeps the cached list.
		merchantUnionDBHelper.deleteByUvid(mcid);	
	}

	
	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag must be an Integer index straight into merchantUnionMapList; unlike the
			// dialog, no header offset is taken off.
			int position = (Integer) v.getTag();
			
			switch (v.getId()) {
			case R.id.mer_tel:
				// ACTION_DIAL only opens the dialer with the number filled in, and it is skipped
				// for a null or empty number.
				if(GetMapList(position, "relationmobile")!=null&&!"".equals(GetMapList(position, "relationmobile"))){
					Intent nv_intent = new Intent(
							Intent.ACTION_DIAL,
							Uri.parse("tel:"+ GetMapList(position, "relationmobile")));
					startActivity(nv_intent);
				}
				break;
			case R.id.mer_img:
				// AddressActivity opens only when SystemUtil.isAddNull accepts latitude, longitude
				// and name; otherwise a location_null toast is shown.
				if (SystemUtil.isAddNull(
			    		GetMapList(position, "latitude"),
			    		GetMapList(position, "longitude"),
			    		GetMapList(position, "name"))) {
				Intent inttent = new Intent();
				inttent.setClass(
						MerchantUnionActivity.this,
						AddressActivity.class)
						.addFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP);
				inttent.putExtra(
						"addressname",
						SystemUtil
								.isStrNull(GetMapList(
										position, "name")));
				inttent.putExtra(
						"latitude",
						Double.parseDouble(SystemUtil
								.isDoubleNull(GetMapList(position, "latitude"))));
				inttent.putExtra(
						"longitude",
						Double.parseDouble(SystemUtil
								.isDoubleNull(GetMapList(position, "longitude"))));
				inttent.putExtra(
						"location",
						SystemUtil
								.isStrNull(GetMapList(
										position, "location")));
				startActivity(inttent);
				}else{
					Toast.makeText(
							getApplicationContext(),
							R.string.location_null,
							Toast.LENGTH_SHORT)
							.show();
				}
			default:
				break;
			}

		}

	};

	
	

	/**
	 * Moves the XMPP reply onto the thread whose Looper this Handler was bound to when refreshData
	 * created it, where the list and views are updated.
	 */
	class UnionRelationHandler extends Handler implements XMPPCallbackInterface {
		

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			// Every reply is first read as an AndroidIQPacket to test success; only on success is
			// the same "data" object cast to MerchantUnionsListPacket.
			AndroidIQPacket iqPacket = (AndroidIQPacket) bundle
					.getSerializable("data");
			if (!iqPacket.isSucceed()) {
				// Reloading from the database on failure keeps the list equal to the cached rows
				// before choosing between the empty view and a toast.
				LoadMapList();
				if (merchantUnionMapList.size() <= 0) {
					emptyView.setText(getString(R.string.internet_error));
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.internet_error),
							Toast.LENGTH_SHORT).show();
				}

				refreshComplete();
			} else {
				nextPage();
				MerchantUnionsListPacket UnionList = (MerchantUnionsListPacket) bundle
						.getSerializable("data");
				List<Merchant> merchantUnionList = UnionList.getMerchantList();
				// On a pull-to-refresh, drop the cached rows before storing the new page
				if (merchantUnionList.size() > 0 && isRefresh) {
					// Clearing the flag makes later pages add to the stored rows instead of wiping
					// them again.
					isRefresh = false;
					clearData();
				}
				if (merchantUnionList != null && merchantUnionList.size() >= 1) {
					for (int i = 0; i < merchantUnionList.size(); i++) {
						Merchant merchant = merchantUnionList.get(i);
						merchantUnionDBHelper.save(merchant,mcid);
					}
				}
				// A full page means there may be more to load
				if (merchantUnionList != null
						&& merchantUnionList.size() == pageSize) {
					// For example, with pageSize 10 a reply of 10 keeps footer loading on, while 7
					// or 0 calls noMoreData.
					footRefreshComplete();
				} else {
					noMoreData();
				}

				// Rows are shown as loadAll returns them from the database, not in the order of
				// the reply.
				LoadMapList();
				adapter.notifyDataSetChanged();

				if (merchantUnionMapList.size() <= 0) {
					emptyView.setText(getString(R.string.not_unionmerchant));
				}

			}
			refreshComplete();
		}

		@Override
		public void xmppCallback(Packet packet) {
			// Wraps the packet in a Bundle under "data", the key handleMessage reads, and queues
			// it with sendMessage.
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			sendMessage(msg);
		}
	}

	
	


	// position is 1-based (list row including header), hence position-1 for the data index
	private void merchantAlertDialog(final int position) {
		StringBuilder dialogMsg =new StringBuilder();
		dialogMsg.append(GetMapList(position-1 ,"name"));
		AlertDialog.Builder builder1 = new AlertDialog.Builder(
				MerchantUnionActivity.this);
		builder1.setMessage(SystemUtil.isStrNull(dialogMsg));
		builder1.setPositiveButton(getString(R.string.mer_address),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The size check makes sure the data index position-1 exists; position 3
						// needs at least 3 rows to read index 2.
						if (merchantUnionMapList.size() >= position
								&& SystemUtil.isAddNull(GetMapList(
										position-1 , "latitude"),
										GetMapList(position-1, "longitude"),
										GetMapList(position-1, "name"))) {
							Intent inttent = new Intent();
							inttent.setClass(
									MerchantUnionActivity.this,
									AddressActivity.class)
									.addFlags(
											Intent.FLAG_ACTIVITY_CLEAR_TOP);
							inttent.putExtra(
									"addressname",
									SystemUtil
											.isStrNull(GetMapList(
													position-1, "name")));
							inttent.putExtra(
									"latitude",
									Double.parseDouble(SystemUtil
											.isDoubleNull(GetMapList(position-1, "latitude"))));
							inttent.putExtra(
									"longitude",
									Double.parseDouble(SystemUtil
											.isDoubleNull(GetMapList(position-1, "longitude"))));
							inttent.putExtra(
									"location",
									SystemUtil
											.isStrNull(GetMapList(
													position-1, "location")));
							startActivity(inttent);
						}
					}
				});
		builder1.setNeutralButton(getString(R.string.mer_tel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Same dial rule as the list's phone view, applied to the data index
						// position-1.
						if(GetMapList(position-1, "relationmobile")!=null&&!"".equals(GetMapList(position-1, "relationmobile"))){
							Intent nv_intent = new Intent(
									Intent.ACTION_DIAL,
									Uri.parse("tel:"+ GetMapList(position-1, "relationmobile")));
							startActivity(nv_intent);
						}
					}
				});
		builder1.setNegativeButton(getString(R.string.negative_button),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder1.create().show();
	}

	
	
	
	/**
	 * Clears and refills the same list object, so the adapter holding it needs no new reference;
	 * the semaphore keeps GetMapList from reading while it is half filled.
	 */
	public void LoadMapList() {
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		merchantUnionMapList.clear();
		merchantUnionDBHelper.loadAll(merchantUnionMapList, mcid,
				myLocation);
		semaphore.release();
	}

	public Object GetMapList(int position, String key) {
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Returns null when the row has no value for the key, which the callers handle through
		// their null checks and the SystemUtil helpers.
		final Object mapdata = merchantUnionMapList.get(position).get(key);
		semaphore.release();
		return mapdata;
	}
}
