/*
 * Main grid menu of five entries, each with an icon, a label and a count. onCreate builds the grid
 * and then starts two looper threads: one sends a usage statistic, and the other resolves the
 * current city and, when it differs from the saved one, asks whether to switch. onResume rebuilds
 * the five entries and puts the count that MessageServiceDBHelper returns for type 1 on the MYVIP
 * entry. Tapping an entry sends a broadcast whose action is the matching name in functionClass,
 * and onDestroy quits both loopers so their threads end.
 */
package com.cyraria.andriod.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cyraria.andriod.activity.db.helper.MessageServiceDBHelper;
import com.cyraria.andriod.activity.db.helper.SystemDBhelper;
import com.cyraria.andriod.activity.util.BaiduMapUtil;
import com.cyraria.andriod.activity.util.CityUtil;
import com.cyraria.andriod.activity.util.Statistics;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class MerchantGripViewActivity extends BaseActivity {
  public static final int REFRESH = 0;
  GridView merchantGridview;
  GripViewAdapter adapter;
  /**
   * j carries the count for the entry being built in onResume and is reset to 0 after each entry;
   * k records the last type matched by Itemcount.
   */
  int j = 0;
  int k = 0;
  String username = "";
  String address = "";
  ArrayList<WeakHashMap<String,Object>> merchantItem = new ArrayList<WeakHashMap<String, Object>>();
  MessageServiceDBHelper messageServiceDBHelper;
  private volatile Looper cityLooper;
  private volatile Looper statisticsLooper;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
	LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	merchantGridview = (GridView)inflater.inflate(R.layout.gridview, null,false);
	merchantGridview.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_background));
	messageServiceDBHelper = new MessageServiceDBHelper(this.getApplicationContext(),
            "MessageServiceDBHelper", null,DWConstants.SQLite_VERSION);
    username = currentUserDBHelper.getCurrentUserName();
    
	// The first entries carry an empty count, and onResume replaces them with counted ones.
	for(int i=0;i<5;i++){
		WeakHashMap<String,Object> map = new WeakHashMap<String, Object>();
		map.put("ItemImage", image[i]);
		map.put("ItemText", getString(text[i]));
		map.put("counttext", "");
		merchantItem.add(map);
	}
    adapter = new GripViewAdapter(this,
  	      merchantItem,
          R.layout.mainpage_grid_item,
          new String[] {"ItemImage","ItemText","counttext"},
          new int[] {R.id.ItemImage,R.id.ItemText,R.id.countText});
	    merchantGridview.setAdapter(adapter);
	    merchantGridview.setOnItemClickListener(merchantItemClickListener);
	    setContentView(merchantGridview);
	    (new StatisticsServiceTask()).start();
	    new Thread() {
	    	public void run() {
	    		// The thread needs its own looper because cityselect may build an AlertDialog off
	    		// the main thread. The looper is stored so that onDestroy can stop the loop.
	    		Looper.prepare();
	    		cityLooper = Looper.myLooper();
	    		cityselect();
	    		Looper.loop();
	    	}
	    }.start();
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    // The same list object handed to the adapter is refilled here, and notifyDataSetChanged then
    // redraws the grid with the new counts.
    merchantItem.clear();
    for(int i= 0;i<5;i++){
		// Itemcount sets j only for index 1 (MYVIP); every other index leaves j at 0 from the
		// previous reset.
		Itemcount(i);
		WeakHashMap<String,Object> map = new WeakHashMap<String, Object>();
		map.put("ItemImage", image[i]);
		map.put("ItemText", getString(text[i]));
		map.put("countimg", "");
		map.put("counttext", j);
		merchantItem.add(map);
		j=0;
	}
    adapter.notifyDataSetChanged();
  }

  @Override
  protected void onDestroy() {
    if (cityLooper != null) {
      cityLooper.quit();
    }
    if (statisticsLooper != null) {
      statisticsLooper.quit();
    }
    super.onDestroy();
  }
 

  /**
   * This records a grid index's type constant in k; only the MYVIP case queries a count.
   */
  public void Itemcount(int i){
  		switch (i) {
  		case MERCHANT:
  			k=MERCHANT;
  		  break;
  		case MYVIP:
  			j=countsum(MYVIP);
  			k=MYVIP;
  		  break;
  		case PAYDISCOUNT:
  			k= PAYDISCOUNT;
  		  break;
  		case SPECIALDISCOUNT:
  			k=SPECIALDISCOUNT;
  		  break;
  		case HONGKONG:
  			k=HONGKONG;
  		  break;
  		}
  }

  public int countsum(int  i){
  	 // The count is taken for the current user name and the type number as a string, so type 1
  	 // becomes "1".
  	 return messageServiceDBHelper.count(currentUserDBHelper.getCurrentUserName(),Integer.toString(i));
  }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the first key-down event of a press opens the dialog and is consumed; repeats
			// and other keys return false.
			if (event.getRepeatCount() == 0) {
				dialog();
				result = true;
			}
		}
		return result;
	}
   private static final int MERCHANT = 0;
   private static final int MYVIP	 = 1;
   private static final int PAYDISCOUNT	 = 3;
   private static final int SPECIALDISCOUNT = 4;
   private static final int  HONGKONG = 5;
  
  private int[] image = {R.drawable.discountimg,R.drawable.card,R.drawable.sale,R.drawable.save,R.drawable.hongkong};
  private int[] text = {R.string.discountpage,R.string.vip,R.string.merchant_pay_discount,R.string.special_discount,R.string.hongkong}; 

  private String[] functionClass = new String[] {
	  "MyMerchantDiscountListActivity",
	  "MyVipActivity",
	  "PayDiscountTabBarActivity",
	  "SpecialDiscountActivity",
	  "HongKongActivity"
  };
  
  AdapterView.OnItemClickListener merchantItemClickListener = new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
			
			// position indexes functionClass directly, so the five names must stay in the same
			// order as image and text.
			if(functionClass[position] != null) {
				Intent intent = new Intent();
				intent.setAction(functionClass[position]);
				if(intent != null) {
					sendBroadcast(intent);
				}
			}
	    }
  };
	public  void cityselect(){
		 // Only a location with both coordinates above zero is treated as a usable fix; otherwise
		 // address keeps its previous value.
		 if (myLocation!=null && myLocation.getLatitude()>0 && myLocation.getLongitude()>0 ) {
			 address = BaiduMapUtil.getAdderssCity();
			 SystemDBhelper   systemDBhelper = new SystemDBhelper(this,"SystemDBhelper", null, DWConstants.SQLite_VERSION);	 
			 // An existing non-empty value under currentcity/city is overwritten, while an empty
			 // one leads to an insert.
			 if(!"".equals(systemDBhelper.selectValue("currentcity","city"))){
				 systemDBhelper.update(address,"currentcity","city");
			 }else{
				 systemDBhelper.insertsys(address,"currentcity","city");
			 }
	
		 }
			 if(address != "" && address != null)
			 {
					 // When the city matches the saved choice, its id is loaded without asking.
					 if(address.equals(CityUtil.selectCityValue(MerchantGripViewActivity.this))){
						 CityUtil.selectCityid(MerchantGripViewActivity.this);
					 }
					else{
						try {	
							if (!this.isFinishing()) {
								 // The dialog is attached to the parent activity, so this screen
								 // must be hosted inside one, and the dialog is skipped if this
								 // screen is already finishing.
								 AlertDialog.Builder builder =new AlertDialog.Builder(this.getParent());
						         builder.setMessage(getString(R.string.app_name) +getString(R.string.city_info)+ address +getString(R.string.ischangecity));
						         builder.setTitle(getString(R.string.title));
						         builder.setPositiveButton(getString(R.string.yes),new  android.content.DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int which) {
						        	   dialog.dismiss();
						        	   CityUtil.updateCityValue(MerchantGripViewActivity.this,address);
						        	   CityUtil.selectCityid(MerchantGripViewActivity.this);	
						          }
						         });
						         builder.setNegativeButton(getString(R.string.no), new  android.content.DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int which) {
						        	  dialog.dismiss();
						        	  CityUtil.selectCityid(MerchantGripViewActivity.this);	      
						          }
						         });
						         builder.create().show();
					       }
				       }catch(Exception e){
				    	   SystemUtil.Log(e);
				       }
					}
			 }else{
				 if(CityUtil.selectCityValue(MerchantGripViewActivity.this)!= null && !"".equals(CityUtil.selectCityValue(MerchantGripViewActivity.this))){
					 CityUtil.selectCityid(MerchantGripViewActivity.this);
				 }else{
					 // With neither a detected nor a saved city, a fixed default city is saved and
					 // then selected.
					 CityUtil.updateCityValue(MerchantGripViewActivity.this,"深圳");
					 CityUtil.selectCityid(MerchantGripViewActivity.this);
				 }
			 }
	 }
	 
	 public class  StatisticsServiceTask extends Thread{
		   public void run(){
			   Looper.prepare();
			   statisticsLooper = Looper.myLooper();
			   // The statistic is sent once at startup on this thread with fixed arguments for the
			   // current user id; onDestroy quits this thread's looper.
			   Statistics.statistics( MerchantGripViewActivity.this, SystemUtil.getUserStats(currentUserDBHelper.getCurrentUid(), 0,8, "1"), MerchantGripViewActivity.this.getApplicationContext());
			   Looper.loop();
		   }
		}
}
