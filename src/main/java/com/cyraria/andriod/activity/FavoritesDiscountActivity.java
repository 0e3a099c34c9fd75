/*
 * Shows the current user's saved discount favourites, read from a local SQLite helper, in the list
 * screen inherited from MerchantOutletListActivity. discountMapList is refilled in place on
 * create, on resume and after each deletion, and is then pushed to the adapter. A button shared
 * through DWConstantVariable toggles delete mode, which decides whether a tap opens the discount
 * detail or asks to remove the favourite. A one-permit semaphore serialises reloading the list and
 * reading from it.
 */
package com.cyraria.andriod.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyraria.andriod.activity.db.helper.DiscountFavoritesDBHelper;
import com.cyraria.andriod.util.DWConstantVariable;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;
import java.util.concurrent.Semaphore;

public class FavoritesDiscountActivity extends MerchantOutletListActivity {

	WebPicAdapter adapter;

	Context context;

	String userPrizeName;
	int selected;
	ArrayList<WeakHashMap<String, Object>> discountMapList = new ArrayList<WeakHashMap<String, Object>>();
	/**
	 * This holds the single cancel-favourite label, which is filled in onCreate.
	 */
	CharSequence[] items = new CharSequence[1];

	DiscountFavoritesDBHelper discountFavoritesDBHelper;
	/**
	 * This mode flag is read by onListItemClick, and only deleteDataView sets it.
	 */
	boolean deletefavorites;
	int deletecid;
	public boolean isRefresh = false;
	
	Semaphore semaphore=new Semaphore(1);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getApplicationContext();
		items[0] = getString(R.string.cancel_favorites);
		discountFavoritesDBHelper = new DiscountFavoritesDBHelper(
				getApplicationContext(), "discountFavoritesDBHelper", null,
				DWConstants.SQLite_VERSION);
		// The adapter is bound to the same list object, so LoadMapList followed by
		// notifyDataSetChanged updates the screen without a new adapter.
		adapter = new WebPicAdapter(this, discountMapList,
				R.layout.favorites_pay_discount, new String[] { "info",
						"discountimg", "endtime", "activation" }, new int[] {
						R.id.info, R.id.discountimg, R.id.endtime,
						R.id.fav_isprize }, "favorites", R.drawable.merchant);		
		setListAdapter(adapter);
		LoadMapList();
		adapter.notifyDataSetChanged();
		TextView title = (TextView) findViewById(R.id.title); // 获取标题框
		title.setText(R.string.discountpage); // 设置标题
		DWConstantVariable.favroitesDelButton = (Button) findViewById(R.id.friend_add);
		DWConstantVariable.favroitesDelButton.setVisibility(View.VISIBLE);
		DWConstantVariable.favroitesDelButton.setText(getString(R.string.merchant_pay_delete1));
		DWConstantVariable.favroitesDelButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) { // 收藏编辑按钮
						// 切换按钮文字
						if (DWConstantVariable.favoriteslistDelButton) {
							DWConstantVariable.favroitesDelButton
									.setText(getString(R.string.merchant_pay_delete1));
							DWConstantVariable.favoriteslistDelButton = false;
						} else {
							DWConstantVariable.favroitesDelButton
									.setText(getString(R.string.merchant_pay_delete2));
							DWConstantVariable.favoriteslistDelButton = true;
						}
						// 更新列表删除图标
						deleteDataView(DWConstantVariable.favoriteslistDelButton);
					}

				});
		
		// Adds padinglar to the existing left and right padding, replaces the top padding with
		// padingtop and keeps the bottom padding.
		int padingTop=(int)context.getResources().getDimension(R.dimen.padingtop);
		int padinglar=(int)context.getResources().getDimension(R.dimen.padinglar);
		int PadingLeft=listView.getPaddingLeft()+padinglar;
		int PadingRight=listView.getPaddingRight()+padinglar;
		int PadingBottom=listView.getPaddingBottom();
		listView.setPadding(PadingLeft, padingTop, PadingRight,
				PadingBottom);		
		int pading=(int) context.getResources().getDimension(R.dimen.padingtop_list);
		listView.setDividerHeight(pading);
		listView.removeHeaderView();
	};

	@Override
	protected void onResume() {
		super.onRestart();
		LoadMapList();
		// The delete toggle is hidden when there are no favourites, and the empty view then shows
		// the no-discount message.
		if (discountMapList.size() > 0) {
			DWConstantVariable.favroitesDelButton.setVisibility(View.VISIBLE);
		} else {
			DWConstantVariable.favroitesDelButton.setVisibility(View.GONE);
			emptyView.setText(R.string.pack_no_discount);
		}
		adapter.notifyDataSetChanged();
	}

	private void deleteDialog(final int position) {
		// The dialog is skipped while the activity is finishing, because showing a dialog on a
		// closing window fails.
		if (!this.isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final StringBuilder dialogMsg=new StringBuilder();
			dialogMsg.append(GetMapList(position,"info"));
	        builder.setTitle(getString(R.string.merchant));      
	        builder.setMessage(dialogMsg);
	        builder.setPositiveButton(getString(R.string.positive_button).toString(),
	                new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	// The row's mcdid is handed to the helper's refresh, and the list is then
	            	// reloaded from the database. The position captured when the dialog opened is
	            	// not used after this.
	            	discountFavoritesDBHelper.refresh(
							SystemUtil.isStrNull(GetMapList(position, "mcdid")));
	            	LoadMapList();
					adapter.notifyDataSetChanged();
					if(discountMapList.size()==0){
						emptyView.setText(getString(R.string.pack_no_discount));
					}else{
						// The rows have just been rebound, so the delete icons are applied again
						// for the current mode.
						deleteDataView(DWConstantVariable.favoriteslistDelButton);
					}
	            }
	        });
	        builder.setNegativeButton(getString(R.string.negative_button).toString(),
	                new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	            }
	        });
	        AlertDialog alert = builder.create();
	        alert.show();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (deletefavorites) {
			deleteDialog(position);
		} else {
			// Opens the detail screen with the row's mcdid, its mcid and type "0".
			Intent intent = new Intent(FavoritesDiscountActivity.this,
					DiscountDetailViewActivity.class);
			intent.putExtra("mcdid",
					SystemUtil.isStrNull(GetMapList(position, "mcdid")));
			intent.putExtra("mcid",
					SystemUtil.isStrNull(GetMapList(position, "mcid")));
			intent.putExtra("type", "0");
			startActivity(intent);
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
	public void finish() {
		super.finish();
		if (adapter != null) {
			adapter.cleanCache();
			discountMapList.clear();
		}
		listView = null;
	}

	void deleteDataView(boolean paydisCountDelBoolean) {
		deletefavorites = paydisCountDelBoolean;
		// getChildAt only returns the visible rows, so indices past them give null and are
		// skipped. The adapter receives the same flag.
		for (int position = 0; position < getListView().getCount(); position++) {
			View view = getListView().getChildAt(position);
			if(view!= null){
				ImageView imgView = (ImageView) view
						.findViewById(R.id.img_favorites);
				if (imgView != null) {
					if (deletefavorites) {
						imgView.setVisibility(View.VISIBLE);
					} else {
						imgView.setVisibility(View.GONE);
					}
				}
			}
		}
		
		adapter.setDeleteBoolean(deletefavorites);
	}

	/**
	 * 收藏数据加载
	 */
	public void LoadMapList() {
		try {
			// The single permit is held while the list is cleared and refilled, so GetMapList
			// never reads a half-filled list.
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		discountMapList.clear();
		// Only the favourites stored for the current user's uid are loaded.
		discountFavoritesDBHelper.loadAll(discountMapList, currentUserDBHelper
				.getCurrentUid());
		semaphore.release();
	}
	
	public Object GetMapList(int position,String key) {		
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Returns null when the row has no entry under the key, and throws for a position outside
		// the list.
		Object mapdata=discountMapList.get(position).get(key);
		semaphore.release();
		return mapdata; 
	}
}
