/*
 * Shows a swipeable gallery of merchant VIP cards and, for the selected card, its name, apply and
 * bind buttons, a promotion banner and a module view built from a downloaded XML config. onCreate
 * picks the card list from intent extras (popular collection, friend recommendation by type, or
 * merchant list by sort) and records a view statistic; setSmallVipView then wires the gallery so
 * that each selection runs loadUserVipInfo. loadUserVipInfo uses the local merchant VIP tables
 * when the card is cached and otherwise calls requestData, whose VipInfoHandler saves the server
 * reply and rebuilds the same views. The steps share vid, vip, userVip, selected, file, moduleBtn,
 * moduleDef and tredns, and must run in order: vip and userVip before xmlInfo, and xmlInfo's parse
 * before showGroup.
 */
package com.cyraria.andriod.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.db.helper.FriendRecommendDBHelper;
import com.cyraria.andriod.activity.db.helper.HotMerchantVipDBHelper;
import com.cyraria.andriod.activity.db.helper.MerchantPromotionDBHelper;
import com.cyraria.andriod.activity.db.helper.MerchantVipBitDBHelper;
import com.cyraria.andriod.activity.db.helper.MerchantVipDBHelper;
import com.cyraria.andriod.activity.db.helper.MyVipDBHelper;
import com.cyraria.andriod.activity.db.helper.StatisticsDBHelper;
import com.cyraria.andriod.activity.db.helper.SystemStatsOperateDBHelper;
import com.cyraria.andriod.activity.handler.MerchantPromotionHandler;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.activity.util.TimerRefresh;
import com.cyraria.andriod.util.DWConstantVariable;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SetUrlXmlUtil;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.ApplyVipXMPPClient;
import com.cyraria.andriod.xmpp.StatisticsXMPPClient;
import com.cyraria.andriod.xmpp.VipInfoXMPPClient;
import com.cyraria.andriod.xmpp.packet.AndroidIQPacket;
import com.cyraria.andriod.xmpp.packet.VipInfoPacket;
import com.cyraria.openfire.model.UserVip;
import com.cyraria.openfire.model.Vip;

import dalvik.system.VMRuntime;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.WeakHashMap;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;
import org.xmlpull.v1.XmlPullParser;

public class MerchantVIPImageActivity extends Activity{
	
	Context context;
	LayoutInflater layoutinflate;
	LinearLayout myLayout;
	ProgressDialog proDialog;
	ProgressDialog proDialog1;
	
	/**
	 * Filled by merchantVipDBHelper.loadAll in loadUserVipInfo. A missing or empty "name" entry
	 * means the card is not cached locally and sends a server request; VipInfoHandler checks its
	 * size to drop the stale row before saving the fresh one.
	 */
	WeakHashMap<String, Object> infoMapList = new WeakHashMap<String, Object>();
	/**
	 * One map per gallery card, in gallery order, so selected indexes straight into it. The
	 * adapter reads the "imageurl" key; "vid" or "oid" gives the card's id depending on the
	 * source.
	 */
	ArrayList<WeakHashMap<String, Object>> mapList = new ArrayList<WeakHashMap<String, Object>>();
	/**
	 * Width and height are swapped when needed so width is always the shorter side. For example,
	 * an 800x480 landscape display gives width 480 and height 800, and the adapter then sizes
	 * cards at 480/2 = 240 by 240*0.67, about 160.
	 */
	float screamWidth = 0;
	float screamHeight = 0;
	/**
	 * Passed to every load call as the table argument; it is also the database name given to
	 * MyVipDBHelper.
	 */
	String magtab = "uservipDBHelper";
	String userName;
	CurrentUserDBHelper currentUserDBHelper;
	HotMerchantVipDBHelper hotMerchantVipDHBelper;
	MerchantVipDBHelper merchantVipDBHelper;
	MyVipDBHelper myVipDBHelper;
	
	LinearLayout vip_button;
	Button applyButton,bingdingButton,vip_info_refresh;
	Button vipshare;
	TextView textName;
	
	LinearLayout infoLayout;
	CoverFlowAdapter imageAdapter;

	Vip vip;
	UserVip userVip;
	/**
	 * Index into mapList of the card on screen. It comes from the "position" extra, may be
	 * recomputed for friend recommendations, and is overwritten on every gallery selection.
	 */
	int selected;
	int vway;
	String vid,vipCid;
	String sortId ;
	
	boolean ispopular;
	String colloctionId;
	String type;
	MerchantVipBitDBHelper merchantVipBitDBHelper;
	MerchantPromotionDBHelper promotionDBHelper;
	
	Bundle extras;
	String tv;
	
	String industryXml = "";
	String xmlPath;
	File file = null;
	File userFile = null;

	/**
	 * Set by PullparsedXML from the root vip element's style attribute. True means modules become
	 * tab buttons and showGroup chooses the first tab; false means all modules go into one
	 * TrednsView.
	 */
	Boolean isGroup = true;
	LinearLayout moduleLinearLayout;
	/**
	 * Keys are module indexes 0..n-1 in document order, and each button's view id equals its key;
	 * btnClick and showGroup hand that id to TrednsView to pick the module.
	 */
	WeakHashMap<Integer, Button> moduleBtn = new WeakHashMap<Integer, Button>();
	/**
	 * Same keys as moduleBtn; true for modules whose default attribute is "true" in any letter
	 * case.
	 */
	WeakHashMap<Integer, Boolean> moduleDef = new WeakHashMap<Integer, Boolean>();
	
	/**
	 * Index of the module whose label matches the fixed text checked in PullparsedXML; clicking
	 * that tab shows promotions through isAdv. Reset to 0 before each parse.
	 */
	int advId = 0;
	LinearLayout vipInfoLayout;
	
	/**
	 * Current module content view. Each tab change or new config builds a new instance after
	 * clearing the old one's children.
	 */
	TrednsView tredns;
	
	/**
	 * Copied from the current vip by addressInfo and passed into every new TrednsView.
	 */
	Double latitude = 0.0;
	Double longitude = 0.0;
	String location = "";
	String addressname = "";
	String vipXml = "";
	Boolean isMerchantVip = true;
	
	Timer whellTimer;
	
	VipInfoXMPPClient vipInfoXMPPClient;
	String ismsg;
	boolean isMyVip = false;
	
	StatisticsDBHelper statisticsDBHelper;
	String isStatis;
	ProgressDialog reshProDialog;
	
	/**
	 * Promotions of the current merchant, loaded by mcid. Its size also decides whether infoLayout
	 * stays visible when the module view has no children.
	 */
	private ArrayList<WeakHashMap<String, Object>> promotionMapList = new ArrayList<WeakHashMap<String, Object>>();
	PromotionShow promotionshow;
	SystemStatsOperateDBHelper systemStatsOperateDBHelper;
	
	ImageView imgView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Asks the Dalvik runtime for a 10 MB (10*1024*1024 bytes) minimum heap before any card
		// images are loaded.
		VMRuntime.getRuntime().setMinimumHeapSize(10*1024*1024);
		// Must come before setContentView, which title() calls, or the window feature cannot be
		// applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);	
		context = this;
		// Global flag cleared while this screen is open and set back to true in finish().
		DWConstantVariable.isKeyDown=false;
		tredns = new TrednsView(context);
		currentUserDBHelper = new CurrentUserDBHelper(getApplicationContext(), "currentUserDBHelper", null, DWConstants.SQLite_VERSION);
		statisticsDBHelper = new StatisticsDBHelper(getApplicationContext(), "statisticsDBHelper", null, DWConstants.SQLite_VERSION);
		myVipDBHelper = new MyVipDBHelper(getApplicationContext(), "uservipDBHelper", null, DWConstants.SQLite_VERSION);
		merchantVipBitDBHelper = new MerchantVipBitDBHelper(getApplicationContext(), "merchantVipBitDBHelper", null,DWConstants.SQLite_VERSION);
		merchantVipDBHelper = new MerchantVipDBHelper(getApplicationContext(), "merchantsVipDBHelper", null,DWConstants.SQLite_VERSION);
		promotionDBHelper = new MerchantPromotionDBHelper(this, "merchantpromotionDBHelper", null,DWConstants.SQLite_VERSION);
		hotMerchantVipDHBelper = new HotMerchantVipDBHelper(getApplicationContext(), "hotMerchantVipDBHelper", null, DWConstants.SQLite_VERSION);
		systemStatsOperateDBHelper = new SystemStatsOperateDBHelper(this, "SystemStatsOperateDBHelper", null, DWConstants.SQLite_VERSION);
		// When TimerRefresh returns true for the "promotion" key, cached promotions are deleted
		// before anything reads them, so this screen never shows the expired ones.
		if(TimerRefresh.refresh(MerchantVIPImageActivity.this, "promotion")){
			promotionDBHelper.delete("0");
		}
		userName = currentUserDBHelper.getCurrentUserName();
			
		
		extras = getIntent().getExtras();
		vipCid = extras.getString("cid");

		// Three card sources: ispopular loads the hot collection by colloctionId; a non-null type
		// loads friend recommendations; otherwise the merchant list is loaded by cid and tv when
		// sortItem is "0", or by sortItem for any other value.
		if(extras!=null){
		  merchantVipDBHelper.stop();
		  vid = extras.getString("vid");
		  selected = extras.getInt("position");
		  vway = extras.getInt("vway");
		  ispopular = extras.getBoolean("ispopular");
		  type= extras.getString("type");
		  
		  
		  
		   if(ispopular){
			   colloctionId= extras.getString("colloctionId");				   
			   mapList.clear();
			   hotMerchantVipDHBelper.loadAll(mapList,magtab,colloctionId,currentUserDBHelper.getCurrentUserName());				
			
			   screamWidth = getWindowManager().getDefaultDisplay().getWidth();
			   screamHeight = getWindowManager().getDefaultDisplay().getHeight();
			   if (screamWidth > screamHeight) {
				   screamWidth = getWindowManager().getDefaultDisplay().getHeight();
				   screamHeight = getWindowManager().getDefaultDisplay().getWidth();
			   }	
		   }else{
			   if(type != null){
		    	    FriendRecommendDBHelper friendRecommendDBHelper = new FriendRecommendDBHelper(getApplicationContext(), "friendrecommendDBHelper", null, DWConstants.SQLite_VERSION);
		    	    mapList.clear();
		    	    friendRecommendDBHelper.loadVid(mapList, magtab,type, currentUserDBHelper.getCurrentUserName());
		    	    // For friend recommendations the passed position is replaced by the index
		    	    // whose "oid" equals vid. For example, vid "42" at index 3 gives selected 3.
		    	    // With one entry or no match, the extra's position stays.
		    	    if(mapList.size()>1){
			    	    for(int i=0; i<mapList.size();i++){
			    	    	if(vid.equals(SystemUtil.isStrNull(mapList.get(i).get("oid")))){
			    	    		selected = i;
			    	    		break;
			    	    	}
			    	    }
		    	    }
		    	    
		    	    screamWidth = getWindowManager().getDefaultDisplay().getWidth();
				    screamHeight = getWindowManager().getDefaultDisplay().getHeight();
				    if (screamWidth > screamHeight) {
						   screamWidth = getWindowManager().getDefaultDisplay().getHeight();
						   screamHeight = getWindowManager().getDefaultDisplay().getWidth();
				    }
		    	}else{
					sortId= extras.getString("sortItem");
					vipCid= extras.getString("cid");
					tv = extras.getString("tv");
					
					mapList.clear();
					if("0".equals(sortId)){
						merchantVipBitDBHelper.loadAll(mapList, vipCid, magtab,currentUserDBHelper.getCurrentUserName(),tv);
					}else{
						merchantVipBitDBHelper.loadAllDate(mapList,magtab,sortId,currentUserDBHelper.getCurrentUserName());
					}
					screamWidth = getWindowManager().getDefaultDisplay().getWidth();
					screamHeight = getWindowManager().getDefaultDisplay().getHeight();
					if (screamWidth > screamHeight) {
						screamWidth = getWindowManager().getDefaultDisplay().getHeight();
						screamHeight = getWindowManager().getDefaultDisplay().getWidth();
					}
		    	}					
			}
		}
		// Must run before the adapter and setSmallVipView, because both rely on views from the
		// inflated layout.
		title();
		// Each card is half the normalized screen width wide and 0.67 of that high; default_card
		// is used until an image loads.
		imageAdapter = new CoverFlowAdapter(this, mapList,
			     R.layout.cover_item, new String[] { "imageurl"},
			     new int[] {R.id.image_view}, (int)(screamWidth/2),(int)(screamWidth/2*0.67), R.drawable.default_card,"merchant");
		
		StatisticsHandler statHandler = new StatisticsHandler();
   		// Records a type 2 statistic for this card. vid must be a numeric string here, since
   		// Integer.parseInt throws NumberFormatException on anything else, null included.
   		StatisticsXMPPClient statXMPPClient = new StatisticsXMPPClient(SystemUtil.getUserStats(currentUserDBHelper.getCurrentUid(),
						Integer.parseInt(vid), 2, "1"), SystemUtil.getDateString(new Date()), statHandler);
   		
   		// handle returns false when the record could not be sent; the same record is then saved in
   		// statisticsDBHelper so it is kept locally.
   		if(!statXMPPClient.handle(getApplicationContext())){
   			statisticsDBHelper.save(SystemUtil.getUserStats(currentUserDBHelper.getCurrentUid(),
   					Integer.parseInt(vid), 2, "1"), SystemUtil.getDateString(new Date()));
   		}
		// Runs last because it attaches the adapter and listener and sets the gallery selection,
		// which drives the first loadUserVipInfo through itemSelectedListener.
		setSmallVipView();
		
	}
	
	void title(){		
		// Wraps merchant_vip_gallery in a vertical LinearLayout and makes it the content view.
		// findViewById only works after that call, so infoLayout and moduleLinearLayout are looked
		// up afterwards.
		myLayout = new LinearLayout(this);
		myLayout.setOrientation(LinearLayout.VERTICAL);	
		layoutinflate = getLayoutInflater();
		
		View topHead = layoutinflate.inflate(R.layout.merchant_vip_gallery, null);
		myLayout.addView(topHead);
		setContentView(myLayout);
		
		infoLayout = (LinearLayout)findViewById(R.id.vip_info_layout);
		moduleLinearLayout = (LinearLayout)findViewById(R.id.merchant_module_layout);
		vipInfoLayout = new LinearLayout(this);
		vipInfoLayout.setOrientation(LinearLayout.VERTICAL);
	}
	
	/**
	 * Each selection hides the info and module areas until the new card's data arrives. It keeps
	 * the card's ImageView in imgView so onResume and ApplyVipHandler can redraw that image later.
	 */
	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			selected = position;
			infoLayout.setVisibility(View.GONE);
			moduleLinearLayout.setVisibility(View.GONE);
			imgView = (ImageView)view.findViewById(R.id.image_view);
			
			// One loading dialog is created lazily and re-shown afterwards. vipInfo,
			// VipInfoHandler or a failed requestData dismisses it.
			if(proDialog1==null){
				proDialog1 = ProgressDialog.show(MerchantVIPImageActivity.this, null, getString(R.string.data_loading), true, true);
			}else if(!proDialog1.isShowing()){
				proDialog1.show();
			}
			loadUserVipInfo(selected);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	protected void onStart() {
		// Recreated on every start. It is shown while an apply request is in flight and dismissed
		// by ApplyVipHandler or on send failure; cancelling it sets the buttons according to
		// isExistVip.
		proDialog = new ProgressDialog(this);	
		proDialog.setTitle(R.string.vipApllyDowith);
		proDialog.setMessage(getString(R.string.please_later));
		proDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (myVipDBHelper.isExistVip(vid, currentUserDBHelper.getCurrentUserName())) {
					applyButton.setEnabled(true);
					applyButton.setText(getString(R.string.apply));
					bingdingButton.setEnabled(true);
					bingdingButton.setText(getString(R.string.add_bingding_vip));
				} else {
					vip_button.setVisibility(View.GONE);
					Toast.makeText(MerchantVIPImageActivity.this, getString(R.string.merchant_have_vip),Toast.LENGTH_LONG).show();
				}
				
			}

		});

		super.onStart();
	}
	

	/**
	 * Shown when the server reports failure for a card's info; its only button closes this
	 * activity.
	 */
	private void nolotteryAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.user_setting_discount_alert));
		builder.setMessage(getString(R.string.intentcs));
		builder.setNegativeButton(getString(R.string.confirm).toString(),
				new DialogInterface.OnClickListener() {// 确定
					public void onClick(DialogInterface dialog, int which) {

						MerchantVIPImageActivity.this.finish();
					}
				});
		builder.show();

	}
	
	protected void onResume() { 
		
		super.onResume();
		
		// VipSucessButton is a global flag. When it is set, the buttons are hidden and the current
		// card is redrawn with "?stats=A", as ApplyVipHandler does after a successful apply;
		// clearing the flag makes this happen once. imgView must already hold a selected card.
		if(DWConstantVariable.VipSucessButton)
		{
			applyButton.setVisibility(Button.GONE);
			bingdingButton.setVisibility(Button.GONE);
			
			// For example, imageSrc "a.jpg" becomes imageurl "a.jpg?stats=A". The tag is updated
			// to match so the adapter draws into the right view.
			mapList.get(selected).put("imageurl", mapList.get(selected).get("imageSrc") + "?stats=A");
			imgView.setTag(mapList.get(selected).get("imageurl"));
			imageAdapter.displayImage(SystemUtil.isStrNull(mapList.get(selected).get("imageurl")), imgView,"");
			DWConstantVariable.VipSucessButton=false;
		}
		else if(DWConstantVariable.MerchantRefresh){
			DWConstantVariable.isKeyDown=false;
			DWConstantVariable.MerchantRefresh=false;
		}
	}
			
	/**
	 * 小图标的信息
	 */
	void setSmallVipView(){
		vip_info_refresh = (Button)findViewById(R.id.vip_refresh);
		vipshare = (Button)findViewById(R.id.vip_share);
		vip_button = (LinearLayout)findViewById(R.id.vip_button);
		textName = (TextView)findViewById(R.id.vip_vname);
		applyButton = (Button)findViewById(R.id.apply_button);
		bingdingButton = (Button)findViewById(R.id.bingding_button);
		CoverFlow cf = (CoverFlow) findViewById(R.id.vip_gallery);
		promotionshow = (PromotionShow) findViewById(R.id.promotion_show);
		promotionshow.setimgWidth(getWindowManager().getDefaultDisplay().getWidth());
		// Both buttons stay disabled until vipInfo enables them for a loaded vip, so no click can
		// reach a listener while vip is unset.
		applyButton.setEnabled(false);
		bingdingButton.setEnabled(false);
		cf.setAdapter(imageAdapter);
		cf.setAnimationDuration(500);
		cf.setOnItemSelectedListener(itemSelectedListener);
		// Refresh always goes to the server for the current vid, with its own dialog that vipInfo
		// or VipInfoHandler dismisses.
		vip_info_refresh.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				reshProDialog = ProgressDialog.show(MerchantVIPImageActivity.this, null, getString(R.string.data_loading), true, true);
				requestData();
			}			
		});
		cf.setSelection(selected);
	}
		
	/**
	 * 优惠的展示
	 * @param vip
	 */
	private void vipInfo(Vip vip) {	
		if(vip!=null){
			
			// The name is shown unless it is null, empty or the literal text "null". INVISIBLE
			// keeps the row's space, so the layout does not jump.
			if(vip.getVname()!=null&&!vip.getVname().equals("")&&!vip.getVname().equals("null")){
				textName.setVisibility(View.VISIBLE);
				textName.setText(vip.getVname());
			}else{
				textName.setVisibility(View.INVISIBLE);
				
			}
			
			// Vcardtype holds two flags separated by a colon: the first shows apply and the second
			// shows bind. For example, "1:0" shows apply and hides bind; a null value leaves both
			// visibilities unchanged.
			if(vip.getVcardtype()!=null){
				//避免空指针异常
				String[] names =vip.getVcardtype().split(":");
				if(names[0].equals("1")){
					applyButton.setVisibility(View.VISIBLE);
				}else{
					applyButton.setVisibility(View.GONE);
				}
				if(names[1].equals("1")){
					bingdingButton.setVisibility(View.VISIBLE);
				}else{
					bingdingButton.setVisibility(View.GONE);
				}
			}
			
			applyButton.setEnabled(true);
			bingdingButton.setEnabled(true);
				
			// When isExistVip is true for this vid and user, the buttons are reset to their
			// enabled default texts; otherwise both are hidden and the global ishave flag is
			// cleared.
			boolean bool = myVipDBHelper.isExistVip(vid,currentUserDBHelper.getCurrentUserName());
			if(bool){
				vip_button.setVisibility(View.VISIBLE);
				applyButton.setEnabled(true);
				applyButton.setText(getString(R.string.apply));
				bingdingButton.setEnabled(true);
				bingdingButton.setText(getString(R.string.add_bingding_vip));
			}else{
				bingdingButton.setVisibility(View.GONE);
				applyButton.setVisibility(View.GONE);
				DWConstantVariable.ishave = false;
			}
			
			// vipInfo ends every successful load, so both loading dialogs are closed here.
			if(reshProDialog!=null){
				reshProDialog.dismiss();
			}
			if(proDialog1!=null){
				proDialog1.dismiss();
			}
			
			// Listeners are attached only once vip is set, because all three read fields of vip
			// when clicked.
			applyButton.setOnClickListener(onClickListener);
			bingdingButton.setOnClickListener(bingingClickListener);
			vipshare.setOnClickListener(shareonClickListener);
		}
	}
	
	/**
	 * Opens PartakeActivity with the merchant name, card name, vid and mcid. "url" is put twice;
	 * Intent extras keep the last value for a key, so the processed getImageSrc result is what is
	 * sent.
	 */
	View.OnClickListener shareonClickListener  = new View.OnClickListener(){
		public void onClick(View v) {
			Intent apply_intent = new Intent(MerchantVIPImageActivity.this,PartakeActivity.class);
			apply_intent.putExtra("merchantName", vip.getMname());
			apply_intent.putExtra("merchantinfo", vip.getVname());
			apply_intent.putExtra("url", vip.getImageSrc());
			apply_intent.putExtra("upid", vid);
			apply_intent.putExtra("mcid", SystemUtil.isStrNull(vip.getMcid()));
			apply_intent.putExtra("type","1");
			apply_intent.putExtra("share","3");
			String url = SystemUtil.getImageSrc(vip.getImageSrc());
			apply_intent.putExtra("url", url);
			startActivity(apply_intent);			
		}	
	};
	
	/**
	 * When SystemUtil.isDevicedLogin is true, the user is offered RegisterTabBarAcivity instead.
	 * Otherwise VipBandingCardActivity opens with the stored binding message for vid and the
	 * card's ids converted through isIntNull.
	 */
	View.OnClickListener bingingClickListener  = new View.OnClickListener(){

		public void onClick(View v) {
			TelephonyManager tm = (TelephonyManager)MerchantVIPImageActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
			tm.getDeviceId();
			if(SystemUtil.isDevicedLogin(context)){
				new AlertDialog.Builder(MerchantVIPImageActivity.this).setMessage(
						getString(R.string.buy_vip_tips)).setTitle(getString(R.string.login_dialog_tips)).setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener(){

								public void onClick(DialogInterface dialog, int whichButton) {
									try {
										Intent intent = new Intent();
										intent.setClass(MerchantVIPImageActivity.this,
												RegisterTabBarAcivity.class);
										startActivity(intent);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int whichButton) {
										dialog.dismiss();
									}
								}).show();
			}else{		
			String bingdingMsg = merchantVipDBHelper.getBingdingmsg(vid);		
			Intent intent = new Intent();
			intent.setClass(MerchantVIPImageActivity.this, VipBandingCardActivity.class);
			intent.putExtra("bingmsgString", bingdingMsg);
			intent.putExtra("vidString", SystemUtil.isStrNull(vip.getVid()));
			intent.putExtra("vid", SystemUtil.isIntNull(SystemUtil.isStringNull(vip.getVid())));
			intent.putExtra("uid", currentUserDBHelper.getCurrentUid());
			intent.putExtra("vname", SystemUtil.isStrNull(vip.getVname()));
			intent.putExtra("aid", SystemUtil.isIntNull(SystemUtil.isStringNull(vip.getAid())));
			intent.putExtra("mcid", SystemUtil.isIntNull(SystemUtil.isStringNull(vip.getMcid())));
			intent.putExtra("isupload", SystemUtil.isIntNull(SystemUtil.isStringNull(vip.getIsUpload())));
			intent.putExtra("selected", selected);
			intent.putExtra("vway", vway);
			startActivity(intent);		
			}
		}		
	};
	
	
	/**
	 * Three routes: a device login is offered registration. A non-empty stored show message opens
	 * the UserVipApplyActivity form. An empty message sends the apply request directly over XMPP.
	 * getShowmsg must return non-null, because its length is read.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			
			TelephonyManager tm = (TelephonyManager)MerchantVIPImageActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
			tm.getDeviceId();
			if(SystemUtil.isDevicedLogin(context)){
				new AlertDialog.Builder(MerchantVIPImageActivity.this).setMessage(
						getString(R.string.buy_vip_tips)).setTitle(getString(R.string.login_dialog_tips)).setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener(){

								public void onClick(DialogInterface dialog, int whichButton) {
									try {
										Intent intent = new Intent();
										intent.setClass(MerchantVIPImageActivity.this,
												RegisterTabBarAcivity.class);
										startActivity(intent);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int whichButton) {
										dialog.dismiss();
									}
								}).show();
			}else{	
			
				String showmsgString =  merchantVipDBHelper.getShowmsg(vid);
				if( showmsgString.length()!= 0){
					Intent intent = new Intent();
					intent.setClass(MerchantVIPImageActivity.this, UserVipApplyActivity.class);
					intent.putExtra("showmsgString", showmsgString);
					intent.putExtra("vidString", SystemUtil.isStrNull(vip.getVid()));
					intent.putExtra("vid", SystemUtil.isIntNull(SystemUtil.isStringNull(vip.getVid())));
					intent.putExtra("uid", currentUserDBHelper.getCurrentUid());
					intent.putExtra("vname", SystemUtil.isStrNull(vip.getVname()));
					intent.putExtra("aid", SystemUtil.isStrNull(vip.getAid()));
					intent.putExtra("mcid", SystemUtil.isIntNull(SystemUtil.isStringNull(vip.getMcid())));
					intent.putExtra("selected", selected);
					intent.putExtra("vway", vway);
					intent.putExtra("whichVip","VipBandingActivity");
					intent.putExtra("position", selected);
					intent.putExtra("img", SystemUtil.getImageSrc(vip.getImageSrc().toString()));
					intent.putExtra("vidstringbanding",SystemUtil.isIntNull(SystemUtil.isStringNull(vip.getVid())) );
					startActivity(intent);							
				}
				else{			
						
				// userVip is rebuilt from the cached row matching this card's image, so
				// ApplyVipHandler can save it to the user's VIP table on success.
				WeakHashMap<String, Object> map= merchantVipDBHelper.loadByimageSrc(SystemUtil.getImageSrc(vip.getImageSrc()));		
				userVip = merchantVipDBHelper.stringAtoObjecta(map);
				proDialog.show();
				// The button stays disabled while the request is in flight; it is re-enabled on
				// send failure and on every error reply.
				applyButton.setEnabled(false);
				XMPPCallbackInterface callback = new ApplyVipHandler();
				ApplyVipXMPPClient applyVipXMPPClient = new ApplyVipXMPPClient(
						SystemUtil.isIntNull(SystemUtil.isStringNull(vip.getVid())), SystemUtil
								.isIntNull(SystemUtil.isStringNull(currentUserDBHelper.getCurrentUid())),
								SystemUtil.isStrNull(vip.getVname()),
								SystemUtil.isIntNull(SystemUtil.isStringNull(vip.getAid())), 
								SystemUtil.isIntNull(SystemUtil.isStringNull(vip.getMcid())),
								"", callback,"");
				// A false result means the request was not sent and no callback will come, so the
				// dialog and button are restored here.
				if (!applyVipXMPPClient.handle(getApplicationContext())) {
					Toast.makeText(getApplicationContext(), getString(R.string.internet_error),Toast.LENGTH_SHORT).show();
					if (proDialog != null) {
						proDialog.dismiss();
					}
					applyButton.setEnabled(true);
				}}
				}				
					
			}
	};

	/**
	 * Passed to MerchantPromotionHandler in VipInfoHandler. On any message it reloads the
	 * merchant's promotions and, when there are any, shows them and logs a type "13" statistic
	 * with the first promotion's mpid. Exceptions are caught, so a failed load leaves the view as
	 * it was.
	 */
	Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			promotionMapList.clear();
			try {
				promotionDBHelper.loadAll(promotionMapList,SystemUtil.isStrNull(vip.getMcid()));
				if(promotionMapList.size()>0){
					infoLayout.setVisibility(View.VISIBLE);	
					
					promotionshow.setPromotionList(promotionMapList);
					systemStatsOperateDBHelper.save("13",SystemUtil.isStrNull(userVip.getVid()),SystemUtil.isStrNull(currentUserDBHelper.getCurrentUid()),SystemUtil.isStrNull(userVip.getMcid()),promotionMapList.get(0).get("mpid").toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	
	
	/**
	 * xmppCallback packs the reply into a Message and posts it to this Handler. Because the
	 * handler is created inside a click callback, handleMessage runs on the main thread and can
	 * touch views.
	 */
	class ApplyVipHandler extends Handler implements XMPPCallbackInterface{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			
			if(proDialog!=null){
				proDialog.dismiss();
			}

			// On success the merchant table marks the card as applied. A uvid such as "1234,V001"
			// sets uvid 1234, vnumber "V001" and status "A" on userVip, which is then saved to the
			// user's VIP table. Without a comma, only a different toast is shown.
			if (bundle.getBoolean("data")) {
				merchantVipDBHelper.apply(vip.getVid()+"");
				String uvid = bundle.getString("uvid");
				if(SystemUtil.isNullJudge(uvid)&&-1!=uvid.indexOf(",")){
					String[] ss = getUvid(uvid);
					userVip.setUvid(Integer.parseInt(ss[0]));
					userVip.setRecStatus("A");
					userVip.setVnumber(ss[1]);
					myVipDBHelper.saveVip(userVip, currentUserDBHelper.getCurrentUserName());
					vip.setUvid(1);
					Toast.makeText(MerchantVIPImageActivity.this, getString(R.string.vipApply_secussful), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(MerchantVIPImageActivity.this, getString(R.string.vipApply_secuss), Toast.LENGTH_SHORT).show();
				}
				
				applyButton.setVisibility(Button.GONE);
				bingdingButton.setVisibility(Button.GONE);
				// Global flag telling other screens that the user's VIP list changed.
				DWConstantVariable.refreshmyvip=true;
				
				// The card image is redrawn with "?stats=A" and the "isapply" mode so the applied
				// state shows at once.
				mapList.get(selected).put("imageurl", mapList.get(selected).get("imageSrc") + "?stats=A");
				imgView.setTag(mapList.get(selected).get("imageurl"));
				imageAdapter.displayImage(SystemUtil.isStrNull(mapList.get(selected).get("imageurl")), imgView,"isapply");
			}
			else{ 
				// Error replies never set "data", so getBoolean returns false and datacode selects
				// the message. A missing datacode reads as 0 and falls to the generic failure
				// text; every branch re-enables apply.
				if(bundle.getInt("datacode") == 400){
					Toast.makeText(getApplicationContext(), getString(R.string.applyed_2),
							Toast.LENGTH_SHORT).show();
					applyButton.setEnabled(true);
				}else if(bundle.getInt("datacode") == 407){
					Toast.makeText(getApplicationContext(), getString(R.string.apply_timeout),
							Toast.LENGTH_SHORT).show();
					applyButton.setEnabled(true);
				}else if(bundle.getInt("datacode") == 450){
					Toast.makeText(getApplicationContext(), getString(R.string.applyed_3),
							Toast.LENGTH_SHORT).show();
					applyButton.setEnabled(true);
				}else{
					Toast.makeText(getApplicationContext(), getString(R.string.apply_fail),
							Toast.LENGTH_SHORT).show();
					applyButton.setEnabled(true);
				}
			
			}
		}

		@Override
		public void xmppCallback(Packet packet) {
			
			Message msg = new Message();
			Bundle data = new Bundle();
			AndroidIQPacket iq = (AndroidIQPacket)packet;
			String uvid = iq.getMessage();
			data.putString("uvid", uvid);

			// No error means success. Server codes 302 and 407 share one message, and 400 and 450
			// each get their own; any other code takes the generic failure path.
			XMPPError error = packet.getError(); 
			if(error==null){
				data.putBoolean("data", true); 
			}else if(error.getCode()==400){
				data.putInt("datacode", 400);
			}else if(error.getCode()==302||error.getCode()==407){
				data.putInt("datacode", 407);
			}
			else if(error.getCode()==450){
				data.putInt("datacode", 450);
			}
			else{ 
				data.putBoolean("data", false);  
			}
			msg.setData(data);
			sendMessage(msg);
			
		}
	}
	
	/**
	 * 调用xml的解析方法
	 */
	void xmlInfo() {
		
		
		// SetUrlXmlUtil calls back with what == 0 once a downloaded config is ready. It is parsed
		// and the module view is then rebuilt for the current vip.
		Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// Runs the config step again from the start, then refreshes the default tab
					// and card details the same way isMyVip does.
					xmlInfo();
					if(isGroup){
						showGroup();
					}					
					vipInfo(vip);				
				}
				super.handleMessage(msg);
			}
		};
		
		try{
			// xmlPath comes from userVip.getVipxml when cached, or from the server's
			// vip.getXmlPath. When it is empty, a per-industry config named after userVip's cid is
			// used, and a missing or 0 cid selects number 1.
			if(SystemUtil.isNullJudge(xmlPath)){
				file= SetUrlXmlUtil.setXmlForVIP(context, xmlPath, mHandler);
			}else{
				if(SystemUtil.isNullJudge(userVip.getCid())&&userVip.getCid().intValue()!=0){
					industryXml = "http://vipconfig.example/image/config/vip_"+SystemUtil.convertString(userVip.getCid()).trim()+".xml";
				}else{
					industryXml = "http://vipconfig.example/image/config/vip_1.xml";
				}
				file = SetUrlXmlUtil.setXmlForVIP(context, industryXml, mHandler);
			}
			
				// A non-null file means a local copy is available now. Buttons, default flags,
				// advId and module content from the previous card are cleared before parsing, so
				// nothing carries over.
				if(file!=null){
					moduleLinearLayout.removeAllViews();
					moduleBtn.clear();
					moduleDef.clear();
					advId = 0;
					tredns.removeAllViews();
					parsedXmlContent(file,"","");
					
				}
			}catch(Exception ex){
				// On a parse failure the local file is deleted and a toast is shown; the exception
				// is logged either way.
				if(file!=null){
					Toast.makeText(this,getString(R.string.xml_error),Toast.LENGTH_SHORT).show();
					file.delete();
				}
				SystemUtil.Log(ex);
		    }
	}
	
	public void btnClick(final int id){		
			// On click, the clicked button is highlighted and all others are reset. Button 0 also
			// gets its own default-style drawables, selected only when id is 0. A new TrednsView
			// is then built for this module's id.
			moduleBtn.get(id).setOnClickListener(new View.OnClickListener() {					
				public void onClick(View v) {				
						Set<Integer> set =moduleBtn.keySet();					
						Iterator<Integer> iterator = set.iterator();
						while (iterator.hasNext()) {
						    int i =iterator.next();
						    if(i==id){
						    	moduleBtn.get(i).setBackgroundResource(R.drawable.modulebtn_onclick);
						    	moduleBtn.get(i).setTextColor(getApplication().getResources().getColor(R.color.white));
						    }else{
						    	moduleBtn.get(i).setBackgroundResource(R.drawable.modulebtn);
					    	    moduleBtn.get(i).setTextColor(getApplication().getResources().getColor(R.color.black));
						    }
						}						
						if(moduleBtn.get(0)==moduleBtn.get(id)){
							moduleBtn.get(0).setBackgroundResource(R.drawable.moduledef_btn_onclick);	
						}else{
							moduleBtn.get(0).setBackgroundResource(R.drawable.moduledef_btn);
						}
					try{
						tredns.removeAllViews();
						tredns = new TrednsView(context, userVip, file, moduleBtn.get(id).getId(), isMyVip, latitude, longitude, location, addressname, vipXml, isMerchantVip);
						tredns.setOrientation(LinearLayout.VERTICAL);
						// Only the module at advId shows the promotion banner; every other tab
						// hides it.
						if(id==advId){
							isAdv();
						}else{
							promotionshow.setPromotionvisibla(View.GONE);
						}
						// infoLayout is hidden only when both the module content and the promotion
						// list are empty.
						if(tredns.getChildCount()<=0&&promotionMapList.size()<=0){
							infoLayout.setVisibility(View.GONE);
						}else{
							infoLayout.setVisibility(View.VISIBLE);
							infoLayout.addView(tredns);	
						}						
					}
					catch(Exception ex){
						SystemUtil.Log(ex);
					}
				}
			});		
	}
	
	public void PullparsedXML(File file2) throws Exception{		
		
		 // Walks the start tags once. In group mode each module element becomes a button at index
		 // i; otherwise i only counts modules, and a single TrednsView for all i modules is built
		 // after the walk. The stream is closed in finally even when parsing throws.
		 XmlPullParser pullParser=Xml.newPullParser();   
		 InputStream inStream =new FileInputStream(file2);  
		 try {
		 int i = 0;
	     pullParser.setInput(inStream, "UTF-8");
	     int event=pullParser.getEventType();  
	     isGroup = true;
	     while(event!=XmlPullParser.END_DOCUMENT){   
	 	     switch(event){   
	 	     case XmlPullParser.START_TAG:     
	 	    	 if("vip".equals(pullParser.getName())){
	 	    		// A style of "group" gives tab buttons; any other value shows all modules in
	 	    		// one view.
	 	    		if(pullParser.getAttributeValue("", "style").equals("group")){
	 	    			isGroup = true;
	 	    		}else{
	 	    			isGroup = false;
	 	    		}
	 	    	}if(isGroup){
	 	    		if("module".equals(pullParser.getName())){
	 	    			Button btn = new Button(this);
	 	    			moduleBtn.put(i, btn);
	 	    			moduleBtn.get(i).setPadding(3, 3, 3, 3);
	 	    			moduleBtn.get(i).setTextSize(12);	 	    			
	 	    			// The default attribute is compared after lowercasing, so "TRUE" also
	 	    			// marks a default tab.
	 	    			if(pullParser.getAttributeValue("", "default") != null && "true".equals(pullParser.getAttributeValue("", "default").toLowerCase())){
	 	    				moduleDef.put(i, true);
	 	    				moduleBtn.get(i).setBackgroundResource(R.drawable.modulebtn_onclick);
				    		moduleBtn.get(i).setTextColor(getApplication().getResources().getColor(R.color.white));
					    }else{
					    	moduleDef.put(i, false);					    	
					    	moduleBtn.get(i).setBackgroundResource(R.drawable.modulebtn);
				    	}
	 	    			// The module's first attribute is its label. When it equals the fixed
	 	    			// text, this index becomes advId.
	 	    			if("活动".equals(pullParser.getAttributeValue(0))){
	 	    				advId = i;
	 	    			}
	 	    			// The listener reads id only when clicked, so registering it before setId
	 	    			// below is fine.
	 	    			btnClick(i);
	 	    			LinearLayout.LayoutParams advlayout = new LinearLayout.LayoutParams(
			   		        	   LinearLayout.LayoutParams.FILL_PARENT,
			   		        	   LinearLayout.LayoutParams.WRAP_CONTENT);
	 	    			// Each button gets the vip_height dimension as height and weight 0.25;
	 	    			// every button after the first gets a vip_magin left margin.
	 	    			advlayout.height = (int)getResources().getDimension(R.dimen.vip_height);
		    			advlayout.weight = 0.25f;
		    			moduleBtn.get(i).setText(pullParser.getAttributeValue(0));
		    			moduleBtn.get(i).setId(i);
		    			moduleBtn.get(i).setSingleLine(true);
		    			if(i!=0){
		    				advlayout.leftMargin = (int)getResources().getDimension(R.dimen.vip_magin);
		    			}	    			
		    			moduleLinearLayout.addView(moduleBtn.get(i),advlayout);		    			
		    			i=i+1;
	 	    		}
	 	    	}else{
	 	    		 if("module".equals(pullParser.getName())){
	 	    			 i = i+1;
	 	    		 }
	 	    	}	     
			     break;   
	 	     case XmlPullParser.END_TAG:
	 	         break;   
	 	     }   	     
	 	    event=pullParser.next();   
	     }
			// Non-group configs show every module together, passing isGroup false and the module
			// count i to TrednsView.
			if(!isGroup){
	     		isGroup = false;
				tredns.removeAllViews();
				tredns = new TrednsView(context, userVip, file, isMyVip, latitude, longitude, location, addressname,isGroup,i, vipXml, isMerchantVip);
				tredns.setOrientation(LinearLayout.VERTICAL);
				
				if(tredns.getChildCount()<=0&&promotionMapList.size()<=0){
					infoLayout.setVisibility(View.GONE);
				}else{
					infoLayout.setVisibility(View.VISIBLE);
					infoLayout.addView(tredns);	
				}			
			}
		 } finally {
			 inStream.close();
		 }
	}
	/**
	 * If parsing throws, the default config from SetUrlXmlUtil.setDefaultXml replaces file and is
	 * parsed instead; the result is false. A failure in that second parse propagates to xmlInfo's
	 * catch.
	 */
	public boolean parsedXmlContent(File file2,String path,String localPath) throws Exception{
		try {
			PullparsedXML(file2);
			return true;
		} catch (Exception e) {
			SystemUtil.Log(e);
			file = SetUrlXmlUtil.setDefaultXml(context);
			PullparsedXML(file);
			return false;
		}
	}

	/**
	 * Shows the first module flagged default, in WeakHashMap iteration order, which is not sorted
	 * by key. With no default and at least one button, i ends as the last key visited and that
	 * module is shown with the plain drawable.
	 */
	void showGroup(){	
		Boolean bool = true;
		int i = 1;
		Set<Integer> set = moduleDef.keySet();
		Iterator<Integer> iterator = set.iterator();
		while (iterator.hasNext()) {
		    i = iterator.next();
		    if(moduleDef.get(i)){
		    	bool = false;
		    	moduleBtn.get(i).setBackgroundResource(R.drawable.moduledef_btn_onclick);
				tredns.removeAllViews();
				tredns = new TrednsView(context, userVip, file, moduleBtn.get(i).getId(), isMyVip, latitude, longitude, location, addressname, vipXml, isMerchantVip);
				tredns.setOrientation(LinearLayout.VERTICAL);
				
				if(tredns.getChildCount()<=0&&promotionMapList.size()<=0){
					infoLayout.setVisibility(View.GONE);
				}else{
					infoLayout.setVisibility(View.VISIBLE);
					infoLayout.addView(tredns);	
				}
				break;
		    }
		}
		if(bool && moduleBtn.size()>0){	
			moduleBtn.get(i).setBackgroundResource(R.drawable.modulebtn);
			tredns.removeAllViews();
			tredns = new TrednsView(context, userVip, file, moduleBtn.get(i).getId(), isMyVip, latitude, longitude, location, addressname, vipXml, isMerchantVip);
			tredns.setOrientation(LinearLayout.VERTICAL);
			
			if(tredns.getChildCount()<=0&&promotionMapList.size()<=0){
				infoLayout.setVisibility(View.GONE);
			}else{
				infoLayout.setVisibility(View.VISIBLE);
				infoLayout.addView(tredns);	
			}
		}
	}
	
	/**
	 * 获取商家的信息
	 * @param index
	 */
	private void loadUserVipInfo(int index) {
		
		// With type null, the card is read from the local tables when its "name" is cached and
		// requested from the server otherwise. With friend recommendations, a cached vip with a
		// non-null vid is used directly, or else requested.
		moduleLinearLayout.setVisibility(View.VISIBLE);
		promotionMapList.clear();
		
		if(type==null){
			// An index past the list's end loads nothing and leaves the areas hidden by the
			// listener.
			if(index >= mapList.size()){
				return;
			}
			vid= SystemUtil.isStrNull(mapList.get(index).get("vid"));
			infoMapList.clear();
			merchantVipDBHelper.loadAll(infoMapList,vway,magtab,currentUserDBHelper.getCurrentUserName(),vid);
			// Cleared so the promotion block below is skipped on the request path; VipInfoHandler
			// fills vip when the reply arrives.
			vip = null;
			if(infoMapList.get("name") == null || "".equals(infoMapList.get("name"))){	
				requestData();
			}else{
				vip = merchantVipDBHelper.loadVipByMcid(vid);
				isMyVip();
				systemStatsOperateDBHelper.save("2",SystemUtil.isStrNull(vip.getVid()),SystemUtil.isStrNull(currentUserDBHelper.getCurrentUid()),SystemUtil.isStrNull(vip.getMcid()),"");				
			}	
		}else{//friendrecommend
			vid= SystemUtil.isStrNull(mapList.get(index).get("oid"));
			vip = merchantVipDBHelper.loadVipByMcid(vid);
			if(vip.getVid()!=null){
				isMyVip();
			}else{
				requestData();
			}
			
		}
		if(vip!=null){
			promotionMapList.clear();	
			try {
				promotionDBHelper.loadAll(promotionMapList,SystemUtil.isStrNull(vip.getMcid()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// setPromotionList's result above 0 shows the banner and logs a type "13" statistic
			// with the first promotion's mpid.
			if(promotionshow.setPromotionList(promotionMapList)>0){
				infoLayout.setVisibility(View.VISIBLE);
				promotionshow.setPromotionvisibla(View.VISIBLE);
				systemStatsOperateDBHelper.save("13",SystemUtil.isStrNull(userVip.getVid()),SystemUtil.isStrNull(currentUserDBHelper.getCurrentUid()),SystemUtil.isStrNull(userVip.getMcid()),promotionMapList.get(0).get("mpid").toString());
			}else{
				promotionshow.setPromotionvisibla(View.GONE);
			}			
		}else{
			infoLayout.setVisibility(View.GONE);
			promotionshow.setPromotionvisibla(View.GONE);
		}	
	}
	
	/**
	 * Called when the tab at advId is clicked. It reloads the current merchant's promotions, hides
	 * the banner when there are none, and otherwise shows it and logs the same "13" statistic.
	 */
	public void isAdv(){
		promotionMapList.clear();
		if(vip!=null){
			promotionDBHelper.loadAll(promotionMapList,SystemUtil.isStrNull(vip.getMcid()));
		}				
		if(promotionMapList.size()==0){
			promotionshow.setPromotionvisibla(View.GONE);
		}else{
			if(promotionshow.setPromotionList(promotionMapList)>0){
				infoLayout.setVisibility(View.VISIBLE);
				promotionshow.setPromotionvisibla(View.VISIBLE);
				promotionshow.setPromotionList(promotionMapList);
				systemStatsOperateDBHelper.save("13",SystemUtil.isStrNull(userVip.getVid()),SystemUtil.isStrNull(currentUserDBHelper.getCurrentUid()),SystemUtil.isStrNull(userVip.getMcid()),promotionMapList.get(0).get("mpid").toString());
			}else{
				promotionshow.setPromotionvisibla(View.GONE);
			}
		}		
	}
	public void isMyVip(){
		
		if(vip!=null){
			// userVip must be rebuilt before xmlInfo, which reads its vipxml and cid. showGroup
			// needs the buttons that the parse creates, so the order here is required.
			userVip = merchantVipDBHelper.stringAtoObjecta(merchantVipDBHelper.loadByvid(SystemUtil.isStringNull(vip.getVid())));
			addressInfo(vip);
			try{
				xmlPath = userVip.getVipxml();
				xmlInfo();
				}catch(Exception ex){
					SystemUtil.Log(ex);
			}
			if(isGroup){
				showGroup();
			}				
			vipInfo(vip);
		}else{
			Toast.makeText(MerchantVIPImageActivity.this,getString(R.string.get_info_fail), Toast.LENGTH_LONG).show();
		}
	}
	
	public void addressInfo(Vip vip) {
		// Copied into the fields that every new TrednsView receives.
		latitude = vip.getLatitude();
		longitude = vip.getLongitude();
		location = vip.getLocation();
		addressname = vip.getAddressName();
	}
	
	private String[] getUvid(String uvid) {
		// Expects "id,number". Extra commas give more parts, and only the first two are used.
		return uvid.split(",");
		}
	class VipInfoHandler extends Handler implements XMPPCallbackInterface{
		/**
		 * Captures the vid at request time. handleMessage drops replies whose vid no longer
		 * matches the current one, so a late reply cannot overwrite a card the user has already
		 * scrolled past.
		 */
		final String requestVid = vid;

		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			if(requestVid == null ? vid != null : !requestVid.equals(vid)){
				return;
			}
			AndroidIQPacket iqPacket = (AndroidIQPacket)bundle.
			getSerializable("data");
			// If dismissing throws, both references are cleared so the next load creates fresh
			// dialogs.
			try {
				if(reshProDialog!=null&&!isFinishing()){
					reshProDialog.dismiss();
				}
				if(proDialog1!=null&&!isFinishing()){
					proDialog1.dismiss();
				}
			} catch (Exception e) {
				proDialog1 = null;
				reshProDialog = null;
			}
			
			// A failed reply hides the modules and shows the dialog that closes this screen.
			if (!iqPacket.isSucceed()) {
				moduleLinearLayout.setVisibility(View.GONE);
				nolotteryAlertDialog();
			}else{
				VipInfoPacket vipInfoPacket = (VipInfoPacket)bundle.getSerializable("data");
				vip = vipInfoPacket.getVip();
				// A non-empty infoMapList means a stale local row exists for this vid; it is
				// deleted before the fresh vip is saved.
				if(infoMapList.size()>0){
					merchantVipDBHelper.deleteVid(vid);
				}
				if(vip!=null){
					moduleLinearLayout.setVisibility(View.VISIBLE);
					merchantVipDBHelper.save(vip);
					// userVip is read back from the row just saved, matched by image path, so
					// xmlInfo and the statistics see the stored form.
					userVip = merchantVipDBHelper.stringAtoObjecta(merchantVipDBHelper.loadByimageSrc(SystemUtil.getImageSrc(vip.getImageSrc())));
					try{
						xmlPath = SystemUtil.getImageSrc(vip.getXmlPath());
						addressInfo(vip);
						xmlInfo();
					}catch(Exception ex){
						ex.printStackTrace();
					}
					if(isGroup){
						showGroup();
					}				
					vipInfo(vip);
					MerchantPromotionHandler merchantPromotionHandler = new MerchantPromotionHandler(
							refreshHandler, vip, promotionDBHelper, getApplicationContext());						
					// Starts the promotion refresh; refreshHandler is what shows the result.
					merchantPromotionHandler.sendEmptyMessage(0);
					systemStatsOperateDBHelper.save("2",SystemUtil.isStrNull(vip.getVid()),SystemUtil.isStrNull(currentUserDBHelper.getCurrentUid()),SystemUtil.isStrNull(vip.getMcid()),"");
				}else{
					moduleLinearLayout.setVisibility(View.GONE);
					Toast.makeText(MerchantVIPImageActivity.this,getString(R.string.get_info_fail), Toast.LENGTH_LONG).show();
				}			
			}
		}

		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			// The packet must be Serializable to pass through the Bundle, or this cast throws
			// ClassCastException.
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			sendMessage(msg);
		}
	}
	
	protected void requestData() {
		
		// A new handler per request, so each one captures the vid current at that moment.
		VipInfoHandler vipInfoHandler = new VipInfoHandler();
		vipInfoXMPPClient = new VipInfoXMPPClient(vid, vipInfoHandler);
		// If nothing was sent, no reply will come, so the dialogs close here and the card details
		// are hidden with an error toast.
		if(!vipInfoXMPPClient.handle(getApplicationContext())){
			if(reshProDialog!=null){
				reshProDialog.dismiss();
			}
			if(proDialog1!=null){
				proDialog1.dismiss();
			}
			textName.setVisibility(View.GONE);
			infoLayout.setVisibility(View.GONE);	
			applyButton.setVisibility(View.GONE);
			bingdingButton.setVisibility(View.GONE);
			moduleLinearLayout.setVisibility(View.GONE);
			Toast.makeText(MerchantVIPImageActivity.this,getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void finish() {
		super.finish();
		
		// Clears the adapter's image cache and stops the promotion banner. promotionshow is set in
		// setSmallVipView, which onCreate always runs first.
		if(imageAdapter!=null){
			imageAdapter.cleanCache();
		}
		promotionshow.stopPromotion();
		DWConstantVariable.isKeyDown=true;
	}
}
