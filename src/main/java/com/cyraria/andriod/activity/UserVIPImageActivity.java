package com.cyraria.andriod.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DigitalClock;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyraria.andriod.activity.db.helper.AddMyVipDBHelper;
import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.db.helper.FriendRecommendDBHelper;
import com.cyraria.andriod.activity.db.helper.LottoryNumberDBHelper;
import com.cyraria.andriod.activity.db.helper.MerchantPromotionDBHelper;
import com.cyraria.andriod.activity.db.helper.MessageServiceDBHelper;
import com.cyraria.andriod.activity.db.helper.MyVipDBHelper;
import com.cyraria.andriod.activity.db.helper.SystemStatsOperateDBHelper;
import com.cyraria.andriod.activity.db.helper.UserUploadVipDBHelper;
import com.cyraria.andriod.activity.handler.MerchantPromotionHandler;
import com.cyraria.andriod.activity.util.RefreshDate;
import com.cyraria.andriod.activity.util.Statistics;
import com.cyraria.andriod.activity.util.TimerRefresh;
import com.cyraria.andriod.util.DWConstantVariable;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.PicUtil;
import com.cyraria.andriod.util.SetUrlXmlUtil;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.UserVip;
import com.cyraria.openfire.model.Vip;

import dalvik.system.VMRuntime;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.xmlpull.v1.XmlPullParser;

public class UserVIPImageActivity extends Activity {

	private CurrentUserDBHelper currentUserDBHelper;
	MessageServiceDBHelper messageServiceDBHelper;
	private UserUploadVipDBHelper userUploadVipDBHelper;
	private ImageView imgView;
	/**
	 * True while the current record came from myVipDBHelper; every fallback lookup clears it, and
	 * it decides statistics, module buttons, location fields and promotions.
	 */
	private boolean isMyVip = true;
	private String vipImageSrc;
	private String uvid;
	private TextView textName;
	private String currentUserName;
    /**
     * Record of the card currently shown, keyed by column name; each lookup replaces it.
     */
    private WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
	private MyVipDBHelper myVipDBHelper;
	private AddMyVipDBHelper addMyVipDBHelper;
	UserVip userVip;
	private CoverFlowAdapter imageAdapter;
    String url="";
    /**
     * Gallery items. In the non-type path they are appended as own cards, then uploaded cards,
     * then added cards, and that order fixes every index used here.
     */
    private ArrayList<WeakHashMap<String, Object>> mapList = new ArrayList<WeakHashMap<String,Object>>();
	/**
	 * Set by loadUserVipInfo. When true, the card is not an own card and its back face is the
	 * stored vipbackimagesrc; when false, the back needs a vnumber.
	 */
	private boolean isAddVip = true;
	private int selected;
	/**
	 * Index of the item being flipped. DisplayNextView, LoadImage and showImg all read it, so
	 * starting a new flip moves it.
	 */
	private int mPosition = -1;
	private String merchantCid="";
	Bundle extras;
	Context context;
	Button callMerchantBtn;
	Button vipAfreshBtn;
	LinearLayout moduleLinearLayout;
	LinearLayout vipGalleryLayout;
	LinearLayout infoLayout;
	Button userrecommend;
	SystemStatsOperateDBHelper systemStatsOperateDBHelper;
	Double latitude=0.0;
	Double longitude=0.0;
	String location="";
	String addressname="";
	String vipXml;
	String industryXml;
	Boolean isMerchantVip=false;
	String xmlPath;
	File file=null;
	File userFile=null;
	TrednsView tredns ;
	AnimationDrawable animationDrawable;
	DigitalClock timeDialital;
	/**
	 * One entry per mapList item: null means never flipped, true means the back face is showing,
	 * and false means the front face is showing.
	 */
	private Boolean[] isBacks;
	Boolean isGroup=true;
	TextView vinfo;
	ImageView iv;
	float screewidth=0;
	PromotionShow promotionshow;
	MerchantPromotionDBHelper promotionDBHelper;
	LottoryNumberDBHelper lottoryNumber;
	/**
	 * Module index to button, rebuilt by PullparsedXML. moduleDef holds the same keys, mapped to
	 * each module's "default" attribute.
	 */
	Map<Integer,Button> moduleBtn=new HashMap<Integer,Button>();
	Map<Integer,Boolean> moduleDef=new HashMap<Integer, Boolean>();
	/**
	 * Chooses the target of the userrecommend button: false opens the roster picker, true opens
	 * PartakeActivity.
	 */
	Boolean isrecommend=false;
	private ArrayList<WeakHashMap<String, Object>> promotionMapList=new ArrayList<WeakHashMap<String,Object>>();
	String type;
	 String mName;
	int imgwidth=320;
	/**
	 * Index of the module that shows promotions. It is reset to 0 before each parse, so when no
	 * module matches the label, module 0 counts as the promotion module.
	 */
	int advId=0;
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	public void onCreate(Bundle savedInstanceState) {
		// Heap tuning must run before super.onCreate and any bitmap work. The minimum heap is
		// 10*1024*1024 bytes, which is 10 MiB.
		VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
		VMRuntime.getRuntime().setMinimumHeapSize(10*1024*1024);
		DWConstantVariable.isKeyDown=false;
		// requestWindowFeature has to come before any setContentView, and title() and
		// setFullScreenVipView call that later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context=getApplicationContext();  
		tredns=new TrednsView(context);
		currentUserDBHelper = new CurrentUserDBHelper(
				UserVIPImageActivity.this, "currentUserDBHelper", null,
				DWConstants.SQLite_VERSION);
		systemStatsOperateDBHelper = new SystemStatsOperateDBHelper(this, "SystemStatsOperateDBHelper", null, DWConstants.SQLite_VERSION);
		messageServiceDBHelper=new MessageServiceDBHelper(this, "MessageServiceDBHelper", null,DWConstants.SQLite_VERSION);
		currentUserName = currentUserDBHelper.getCurrentUserName();
		userUploadVipDBHelper = new UserUploadVipDBHelper(getApplicationContext(),
				"userUploadVipDBHelper", null,DWConstants.SQLite_VERSION);
		myVipDBHelper = new MyVipDBHelper(this, "uservipDBHelper", null, DWConstants.SQLite_VERSION);
		addMyVipDBHelper = new AddMyVipDBHelper(this, "addMyVipDBHelper", null, DWConstants.SQLite_VERSION);
		lottoryNumber=new LottoryNumberDBHelper(getApplicationContext(), "lotteryNumberDBHelper", null, DWConstants.SQLite_VERSION);
		promotionDBHelper=new MerchantPromotionDBHelper(this, "merchantpromotionDBHelper", null, DWConstants.SQLite_VERSION);
		// When TimerRefresh reports the "promotion" period has passed, cached promotions are
		// dropped so isAdv fetches fresh ones.
		if (TimerRefresh.refresh(UserVIPImageActivity.this, "promotion")) {
			promotionDBHelper.delete("0");
		}
		extras=getIntent().getExtras();
		String  tv="";
		if (null!=extras) {
			merchantCid = extras.getString("cid");
			uvid=extras.getString("uvid");
			 type=extras.getString("type");
			 vipImageSrc=extras.getString("vipImageSrc");
			if (extras.getString("tv")!=null) {
				tv=extras.getString("tv");
			}
		}
		// The extras decide the path. Without "type", the card is looked up in own cards by image
		// and uvid, then in added cards by image and user name, then in uploaded cards by image;
		// each fallback marks it as not an own card.
		if (type==null) {
			map=myVipDBHelper.loadByimageSrc(vipImageSrc,uvid);
			if (map.get("vipimagesrc")==null || "".equals(map.get("vipimagesrc"))) {						
				map=addMyVipDBHelper.loadByimageSrc(vipImageSrc,currentUserDBHelper.getCurrentUserName());
				isMyVip=false;
			}
			if (map.get("vipimagesrc")==null || "".equals(map.get("vipimagesrc"))) {
				map=userUploadVipDBHelper.loadByimageSrc(vipImageSrc);
				isMyVip=false;
			}
			// A usage statistic is sent only for own cards. The uvid in the record must be
			// numeric, or parseInt throws.
			if (isMyVip) {
				Statistics.statistics(UserVIPImageActivity.this,SystemUtil.getUserStats(currentUserDBHelper.getCurrentUid(),Integer.parseInt(SystemUtil.isStringNull(map.get("uvid"))), 2, "1"),getApplicationContext());
			}
			
			mapList.clear();
			myVipDBHelper.loadAll(mapList, currentUserName,merchantCid ,"MessageServiceDBHelper", tv);
			userUploadVipDBHelper.loadAll(mapList, currentUserName, merchantCid, tv);
			addMyVipDBHelper.loadAll(mapList,currentUserName, merchantCid ,tv);
			
			// The first entry whose "img" equals vipImageSrc is selected. Both branches stop at
			// that entry, so a matching uvid does not change the choice. With no match, selected
			// stays 0.
			for (int ii = 0; ii < mapList.size(); ii++) {
				String img=SystemUtil.convertString(mapList.get(ii).get("img"));
				if (img.equals(vipImageSrc) && !"".equals(SystemUtil.isStrNull(uvid)) && mapList.get(ii).get("uvid").equals(uvid)) {
					selected=ii;
					break;
				}
				if (img.equals(vipImageSrc)) {
					selected=ii;
					break;
				}
			}
			
		}else {

			// With "type" set, the gallery lists friend recommendations. The index is searched by
			// uvid only when there is more than one item; otherwise it stays 0.
			FriendRecommendDBHelper friendRecommendDBHelper=new FriendRecommendDBHelper(getApplicationContext(), "friendrecommendDBHelper", null, DWConstants.SQLite_VERSION);
			mapList.clear();
			friendRecommendDBHelper.loadUvid(mapList, type,SystemUtil.isStringNull(currentUserDBHelper.getCurrentUid()));
			if (mapList.size()>1) {
				for (int j = 0; j < mapList.size(); j++) {
					if (uvid.equals(SystemUtil.isStrNull(mapList.get(j).get("uvid")))) {
						selected=j;
						break;
					}
				}
			}
			map = myVipDBHelper.loadByimageSrc(vipImageSrc,uvid);
		}
		// Width and height are swapped if needed so that screewidth is always the shorter side.
		// Example: 800x480 gives screewidth 480, and card thumbnails of 240 by
		// (int)(240*0.67)=160.
		screewidth = getWindowManager().getDefaultDisplay().getWidth();
		float screeheight = getWindowManager().getDefaultDisplay().getHeight();
		if (screewidth>screeheight) {
			screewidth= getWindowManager().getDefaultDisplay().getHeight();
			screeheight= getWindowManager().getDefaultDisplay().getWidth();
		}
		// Sized to match mapList once it is final; every entry starts as null, meaning never
		// flipped.
		isBacks=new Boolean[mapList.size()];
		imageAdapter = new CoverFlowAdapter(this, mapList, R.layout.cover_item,new String[] {"imageurl" },new int[] {R.id.image_view },  (int)(screewidth/2)	,(int)((screewidth/2) *0.67),R.drawable.default_card,"user");
		// Each orientation has its own layout; onConfigurationChanged repeats the same choice
		// later.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setFullScreenVipView();
		} else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			title();
			setSmallVipView();
		}
	}
	/**
	 * Inflates vip_gallery inside a vertical LinearLayout and sets it as content. It must run
	 * before setSmallVipView, which looks up views in that layout.
	 */
	void title(){
		LinearLayout  myLayout=new LinearLayout(UserVIPImageActivity.this);
        myLayout.setOrientation(LinearLayout.VERTICAL);
        View topHead;
		topHead=getLayoutInflater().inflate(R.layout.vip_gallery, null);
        myLayout.addView(topHead);
        setContentView(myLayout);
        infoLayout=(LinearLayout) findViewById(R.id.info_layout);
        moduleLinearLayout=(LinearLayout) findViewById(R.id.module_layout);
        userrecommend=(Button)findViewById(R.id.user_recommend);	
	}
	void setSmallVipView() {
		vipAfreshBtn=(Button)findViewById(R.id.vip_afresh);
		callMerchantBtn=(Button) findViewById(R.id.user_vip_communite);
		textName = (TextView) findViewById(R.id.title);
		vinfo=(TextView)findViewById(R.id.vip_number);
		promotionshow=(PromotionShow) findViewById(R.id.promotion_show);		
		promotionshow.setimgWidth(getWindowManager().getDefaultDisplay().getWidth());
		CoverFlow cf = (CoverFlow) findViewById(R.id.vip_gallery);
		imageAdapter.setImageSize((int)(screewidth/2)	,(int)((screewidth/2) *0.67));
		cf.setAdapter(imageAdapter);
		// The tapped card's record is loaded first, because the checks and the flip read map and
		// isAddVip. A card with nothing to show on its back only gets a toast.
		cf.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				loadUserVipInfo(position);
				if (isAddVip && (map.get("vipbackimagesrc") == null|| "".equals(map.get("vipbackimagesrc")))) {
					Toast.makeText(UserVIPImageActivity.this, getString(R.string.no_back_img),Toast.LENGTH_SHORT).show();
				} else if (!isAddVip && (map.get("vnumber") == null || "".equals(map.get("vnumber")))) {
					Toast.makeText(UserVIPImageActivity.this,	getString(R.string.vip_apply), Toast.LENGTH_SHORT).show();
				} else {
					imgView = (ImageView) view.findViewById(R.id.image_view);

					// A tag containing "?stats=" past index 0 marks the front image. Setting the
					// entry to false makes the flip show the back.
					int z = SystemUtil.convertString(imgView.getTag()).indexOf("?stats=");
					if (z > 0) {
						isBacks[position] = false;
					}
					applyRotation(position, 0, 90);
				}
			}
		});
		cf.setAnimationDuration(500);
		// The selection listener is registered before setSelection, so the start index reaches it
		// and its content is loaded.
		cf.setOnItemSelectedListener(itemSelectedListener);
		cf.setSelection(selected);
		vipAfreshBtn.setOnClickListener(onClickListener);
		
		callMerchantBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {				
							Intent i = new Intent();
							i.setClass(UserVIPImageActivity.this,
									UserRosterChatActivity.class);
							i.putExtra("username", mName);
							startActivity(i);
			}
		});		
		// The intent is built from the current map. The first branch starts
		// UserRostersTabBarActivity with type "2" and card and merchant details. The second starts
		// PartakeActivity with type "1" and share "3".
		userrecommend.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				DWConstantVariable.isClass=MainPageTabActivity.class;
				Intent v1 = new Intent();
				if (!isrecommend) {
					v1.setClass(UserVIPImageActivity.this, UserRostersTabBarActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					v1.putExtra("type","2");
					v1.putExtra("uid",SystemUtil.isStrNull(map.get("uid")));
					v1.putExtra("upid",SystemUtil.isStrNull(map.get("uvid")));
					v1.putExtra("url", SystemUtil.isStrNull(map.get("img")));
					v1.putExtra("endtime", SystemUtil.isStrNull(map.get("endtime")));
					v1.putExtra("merchantname", SystemUtil.isStrNull(map.get("mname")));
					v1.putExtra("isrecommend",SystemUtil.isStrNull(extras.getString("isrecommend")));
				} else {
					v1.setClass(UserVIPImageActivity.this, PartakeActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					v1.putExtra("type","1");
					v1.putExtra("upid",SystemUtil.isStrNull(map.get("vid")));
					v1.putExtra("mcid",SystemUtil.isStrNull(map.get("mcid")));
					v1.putExtra("url", SystemUtil.isStrNull(map.get("img")));
					v1.putExtra("merchantName", SystemUtil.isStrNull(map.get("mname")));
					v1.putExtra("merchantinfo", SystemUtil.isStrNull(map.get("vname")));
					v1.putExtra("share","3");
				}
				startActivity(v1);
			}
		});
	
	}
	/**
	 * A "share" value of "1" hides the button, and so do non-own cards. For own cards, vcardtype
	 * is split on ":" and the fields decide the mode. Example: "x:y:1" selects deliver mode
	 * (isrecommend false). "x:y:0:1" selects recommend mode but hides the button.
	 */
	private void setEditVipButton(){
		if ("1".equals(SystemUtil.isStrNull(map.get("share")))) {
			userrecommend.setVisibility(View.GONE);
		} else if (isMyVip) {
			String[] names=SystemUtil.isStrNull(map.get("vcardtype")).split(":");
			if (names.length<2) {
				userrecommend.setVisibility(View.VISIBLE);
				isrecommend=true;
				userrecommend.setText(getString(R.string.discount_recommend));;
			} else {
				userrecommend.setVisibility(View.VISIBLE);
				if ("1".equals(names[2])) {
					isrecommend=false;
					userrecommend.setText(getString(R.string.discount_deliver));
				} else {						
					if (names.length >3) {
						if (names[3]!=null&&"1".equals(names[3])) {
							userrecommend.setVisibility(View.GONE);
						}
					}
					isrecommend=true;
					userrecommend.setText(getString(R.string.discount_recommend));;
				}
			}
		} else {
			userrecommend.setVisibility(View.GONE);
		}
	}
	/**
	 * Gives the module button its click handler. A click highlights that button, resets all the
	 * others, and gives button 0 its own "def" drawables. It then rebuilds the TrednsView for that
	 * module; infoLayout stays visible only when there is module content or a promotion.
	 */
	void btnClick(final int id){
		moduleBtn.get(id).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Set<Integer> set=moduleBtn.keySet();
				Iterator<Integer> ms =  set.iterator();
				while(ms.hasNext()){
					int i=ms.next();
					if (i==id) {
						moduleBtn.get(i).setBackgroundResource(R.drawable.modulebtn_onclick);
						moduleBtn.get(i).setTextColor(getApplication().getResources().getColor(R.color.white));
					} else {
						moduleBtn.get(i).setBackgroundResource(R.drawable.modulebtn);
						moduleBtn.get(i).setTextColor(getApplication().getResources().getColor(R.color.black));
					}
				}
				if (moduleBtn.get(0)==moduleBtn.get(id)) {
					moduleBtn.get(0).setBackgroundResource(R.drawable.moduledef_btn_onclick);
				} else {
					moduleBtn.get(0).setBackgroundResource(R.drawable.moduledef_btn);
				}
					try {
						tredns.removeAllViews();
						tredns=new TrednsView(context,userVip, file, moduleBtn.get(id).getId(),isMyVip, latitude, longitude, location, addressname, xmlPath,isMerchantVip);
						tredns.setOrientation(LinearLayout.VERTICAL);
						// Only the promotion module loads promotions; every other module hides the
						// promotion strip.
						if (id==advId) {				
							isAdv();	
						} else {
							promotionshow.setPromotionvisibla(View.GONE);
						}
						if (tredns.getChildCount() > 0 || promotionMapList.size() > 0) {
							infoLayout.setVisibility(View.VISIBLE);
							infoLayout.addView(tredns);								
						} else {
							infoLayout.setVisibility(View.GONE);
						}
					} 
					catch (Exception e) {
						SystemUtil.Log(e);
					}
			}
		});
	}

	/**
	 * Reads the template with a pull parser, looking only at START_TAG events. A "vip" tag with
	 * style "group" sets isGroup. For group templates of own cards, each "module" tag becomes a
	 * button keyed by its running index; otherwise modules are only counted. The stream is closed
	 * in the finally block.
	 */
	public void PullparsedXML(File path) throws Exception {
		int moduleId=0;
		XmlPullParser pullParser = Xml.newPullParser(); 
	    InputStream  is = new FileInputStream(path);
		try {
		pullParser.setInput(is, "UTF-8");
		int event = pullParser.getEventType();
		isGroup=true;
		// Previous modules are cleared so a re-parse for another card does not mix in old buttons
		// or defaults.
		moduleBtn.clear();
		moduleDef.clear();
		advId=0;
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				if ("vip".equals(pullParser.getName())) {
					if (pullParser.getAttributeValue("", "style").equals("group")) {
						isGroup=true;
					} else {
						isGroup=false;
					}						
				}
				if (isGroup&&isMyVip) {
					if ("module".equals(pullParser.getName())) {										
						Button btn = new Button(UserVIPImageActivity.this);
						moduleBtn.put(moduleId, btn);
						btn.setPadding(3, 3, 3, 3);
						btn.setTextSize(12);
						// The "default" attribute is compared ignoring case. A true value marks
						// the module as default and shows it highlighted from the start.
						if (pullParser.getAttributeValue("","default")!=null&&"true".equals(pullParser.getAttributeValue("", "default").toLowerCase())) {
							moduleDef.put(moduleId, true);
							moduleBtn.get(moduleId).setBackgroundResource(R.drawable.modulebtn_onclick);
							moduleBtn.get(moduleId).setTextColor(getApplication().getResources().getColor(R.color.white));
						} else {
							moduleDef.put(moduleId, false);
							moduleBtn.get(moduleId).setBackgroundResource(R.drawable.modulebtn);								
						}
						// The module whose first attribute equals this fixed label becomes the
						// promotion module.
						if ("活动".equals(pullParser.getAttributeValue(0))) {
							advId=moduleId;
						}
						btnClick(moduleId);
						LinearLayout.LayoutParams advlayout = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
						// All buttons share width by weight in one row, and every button except
						// the first gets a left margin.
						advlayout.height =(int)getResources().getDimension(R.dimen.vip_height);
						advlayout.weight =0.25f;
						moduleBtn.get(moduleId).setText(pullParser.getAttributeValue(0));
						moduleBtn.get(moduleId).setId(moduleId);
						moduleBtn.get(moduleId).setSingleLine(true);
						if (moduleId!=0) {
							advlayout.leftMargin =(int)getResources().getDimension(R.dimen.vip_magin);
						}
						moduleLinearLayout.addView(moduleBtn.get(moduleId), advlayout);
						moduleId+=1;
					}
				}	else {
					if ("module".equals(pullParser.getName())) {	
						moduleId+=1;
					}						
				}				
							
				break;
			}
			event = pullParser.next();
		}
		// Non-group templates, and any card that is not an own card, get one TrednsView built from
		// the module count and vipXml instead of per-module buttons.
		if (!isGroup || !isMyVip) {
			isGroup=false;
			tredns.removeAllViews();
			tredns=new TrednsView(context, userVip, file,isMyVip, latitude, longitude, location, addressname, isGroup, moduleId, vipXml,isMerchantVip);
			tredns.setOrientation(LinearLayout.VERTICAL);
			if (tredns.getChildCount() > 0 || promotionMapList.size() > 0) {
				infoLayout.setVisibility(View.VISIBLE);
				infoLayout.addView(tredns);
			} else {
				infoLayout.setVisibility(View.GONE);
			}
		}
		if (!isMyVip) {
			promotionshow.setPromotionvisibla(View.GONE);
		}
		} finally {
			is.close();
		}
	}
	/**
	 * If the card's template fails to parse, file is replaced by the default template, which is
	 * then parsed; the method returns false. An error while parsing the default template is passed
	 * to the caller.
	 */
	public boolean parsedXmlContent(File path,String url,String lastXmlUpdateTime) throws Exception {
		boolean response=true;
		try {
			PullparsedXML(path);
		} catch (Exception e) {
				e.printStackTrace();
				response=false;
				file=null;
				// fall back to the default configuration
				file=SetUrlXmlUtil.setDefaultXml(context);
				PullparsedXML(file);
		}
		return response;
	}
	
	/**
	 * Picks the template source: vipXml when isNullJudge accepts it, otherwise an industry
	 * template named after the card's cid, or after 1 when cid is empty or 0. SetUrlXmlUtil
	 * returns a local file when one is ready, and it is parsed right away.
	 */
	void xmlInfo(){
		try {
			// Once the card's own template has arrived (message 0), it is parsed and shown in
			// place of the default one.
			Handler mHandler=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if (msg.what==0 && file!=null) {
						showContent();
					}
					
					super.handleMessage(msg);
				}		
			};
			if (SystemUtil.isNullJudge(vipXml)) {
				file=SetUrlXmlUtil.setXmlForVIP( context, vipXml,mHandler);
			} else {
				if (SystemUtil.isNullJudge(userVip.getCid())&&userVip.getCid()!=0) {
					industryXml="http://vipconfig.example/image/config/vip_"+SystemUtil.convertString(userVip.getCid()).trim()+".xml";
				} else {
					industryXml="http://vipconfig.example/image/config/vip_1.xml";
				}
				file=SetUrlXmlUtil.setXmlForVIP( context, industryXml, mHandler);
			}
			if (file!=null) {
				moduleLinearLayout.removeAllViews();
				tredns.removeAllViews();
				parsedXmlContent(file,"","");
			}
		} catch (Exception e) {
			// A template that fails is deleted, so that it is fetched again next time.
			if (file!=null) {
				Toast.makeText(UserVIPImageActivity.this, getString(R.string.xml_error), Toast.LENGTH_SHORT).show();
				file.delete();				
			}
			SystemUtil.Log(e);
		}
	}
	
	/**
	 * Receives the result of requestData. Message 1 carries the new image source and shows the
	 * selected card; message 0 means a network failure and closes the activity. If message 1 fails
	 * partway, the card is still shown.
	 */
	Handler contentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				
				if (msg.what == 1) {
					Bundle data = msg.getData();
					vipImageSrc = (String) data.getSerializable("data");
					setContent(selected);
				} else if (msg.what == 0) {
					Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
					finish();
				}
			} catch (Exception e) {
				if (msg.what==1) {
					setContent(selected);
				}	else if (msg.what == 0) {
					
					Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
	}
	};
	protected void requestData() {
		   // Fetches the selected friend card by type and uvid; the reply goes to contentHandler.
		   RefreshDate.Handler(type,contentHandler,context,0,uvid);	
	}

	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			selected = position;
			// infoLayout is hidden first so the previous card's modules do not stay visible while
			// the new ones load.
			infoLayout.setVisibility(View.GONE);
			if (type!=null) {
				try {
					uvid = SystemUtil.isStrNull(mapList.get(selected).get("uvid"));
					// A recommended card that is already stored locally is shown at once;
					// otherwise it is requested and shown when contentHandler gets the reply.
					if (myVipDBHelper.countUvid(uvid)>0){
						setContent(selected);
					} else {
						requestData();				
					}
				} catch (Exception e) {
					SystemUtil.Log(e);
				}
			} else {
				setContent(selected);
			}
		}
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	};
	
	/**
	 * Opens the re-apply screen, passing fields from the current record. vid and mcid are parsed
	 * to int, so both must be numeric there.
	 */
	OnClickListener onClickListener=new OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent();
			i.setClass(UserVIPImageActivity.this,UserVipApplyActivity.class);
			i.putExtra("showmsgString",SystemUtil.isStrNull(map.get("showmsg")));
			i.putExtra("vidString",SystemUtil.isStrNull(map.get("vid")));
			i.putExtra("vid", Integer.parseInt(SystemUtil.isStrNull(map.get("vid"))));
			i.putExtra("uid", currentUserDBHelper.getCurrentUid());
			i.putExtra("vname", SystemUtil.isStrNull(map.get("vname")));
			i.putExtra("aid", SystemUtil.isStrNull(map.get("aid")));
			i.putExtra("mcid", Integer.parseInt(SystemUtil.isStrNull(map.get("mcid"))));
			i.putExtra("img", SystemUtil.isStrNull(map.get("vipimagesrc")));
			i.putExtra("showmessage", SystemUtil.isStrNull(map.get("showmessage")));
			i.putExtra("uvid", SystemUtil.isStrNull(map.get("uvid")));
			i.putExtra("afresh", "true");
		startActivity(i);
		}
	};
	
	/**
	 * Loads the record at the index, then renders it; showContent relies on the fields that
	 * loadUserVipInfo sets.
	 */
	void setContent(int mselected){
			loadUserVipInfo(mselected);
			showContent();
	}

	/** Parses the card's template (its own once downloaded) and shows the default module. */
	void showContent(){
		// The template step is isolated, so the card details below are still shown when it fails.
		try {
		xmlInfo();	
			} catch (Exception e) {
				SystemUtil.Log(e);
	}
		try {
			showVipInfo();				
			// Shows the first module flagged default. The flag a stays true when none was found;
			// in that case i holds the key the loop visited last, or 1 if there were no modules.
			if (isGroup) {
				Boolean a=true;
				Set<Integer> set=moduleDef.keySet();
				Iterator<Integer> ms =  set.iterator();
				int i = 1;
				while(ms.hasNext()){
					i= ms.next();
						if (moduleDef.get(i)) {
							a=false;
							moduleBtn.get(0).setBackgroundResource(R.drawable.moduledef_btn_onclick);
							tredns.removeAllViews();
							tredns=new TrednsView(context,userVip,file,moduleBtn.get(i).getId(),isMyVip, latitude, longitude, location, addressname, xmlPath,isMerchantVip);
							tredns.setOrientation(LinearLayout.VERTICAL);
							if (i==advId) {				
								isAdv();	
							} else {
								promotionshow.setPromotionvisibla(View.GONE);
							}
							if (tredns.getChildCount() > 0 || promotionMapList.size()>0) {
									infoLayout.setVisibility(View.VISIBLE);
									infoLayout.addView(tredns);								
								} else {
									infoLayout.setVisibility(View.GONE);
								}
							break;
						} 
						}
				if (a) {
			moduleBtn.get(0).setBackgroundResource(R.drawable.modulebtn);
					tredns.removeAllViews();
					tredns=new TrednsView(context,userVip,file,moduleBtn.get(i).getId(),isMyVip, latitude, longitude, location, addressname, xmlPath,isMerchantVip);
					tredns.setOrientation(LinearLayout.VERTICAL);
					if (i==advId) {				
						isAdv();	
					} else {
						promotionshow.setPromotionvisibla(View.GONE);
					}
					if (tredns.getChildCount() > 0 || promotionMapList.size()>0) {
						infoLayout.setVisibility(View.VISIBLE);
						infoLayout.addView(tredns);								
					} else {
						infoLayout.setVisibility(View.GONE);
					}
				}
		}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}
	
	/**
	 * The state value decides the buttons. "A" shows details and actions. "D" hides the details
	 * line. "R" shows the re-apply button. A record with no state hides both action buttons. Any
	 * other state changes nothing.
	 */
	void showVipInfo(){
		if (map.containsKey("state")) {
			if (map.get("state").equals("A")  ) {
				textName.setText(SystemUtil.isStrNull(map.get("vname")));
				vipAfreshBtn.setVisibility(View.GONE);
				callMerchantBtn.setVisibility(View.VISIBLE);
				vipInfo();
				setEditVipButton();
			}else if (map.get("state").equals("D")) {
				textName.setText(SystemUtil.isStrNull(map.get("vname")));
				vipAfreshBtn.setVisibility(View.GONE);
				callMerchantBtn.setVisibility(View.VISIBLE);
				vinfo.setVisibility(View.GONE);	
				setEditVipButton();			
			}else if (map.get("state").equals("R")) {
				textName.setText(SystemUtil.isStrNull(map.get("vname")));
				vipAfreshBtn.setVisibility(View.VISIBLE);
				callMerchantBtn.setVisibility(View.VISIBLE);
				vinfo.setVisibility(View.GONE);
				setEditVipButton();
			}
		} else {
			textName.setText(SystemUtil.isStrNull(map.get("vname")));
			vipAfreshBtn.setVisibility(View.GONE);
			callMerchantBtn.setVisibility(View.GONE);
			userrecommend.setVisibility(View.GONE);
			vipInfo();
		}
	}
	/**
	 * Builds the details text. The first line is the member number. The second holds integral,
	 * balance and use count, each added only when it is non-null and neither 0 nor -1. The end
	 * time follows if the record has one. Example: number 123, integral 50.0 and balance 0.0 give
	 * the number line, then an integral-only line.
	 */
	void vipInfo(){
		StringBuffer userInfo = new StringBuffer();
		if (userVip.getVnumber()!=null && !"".equals(userVip.getVnumber()) && !"null".equals(userVip.getVnumber())) {
					userInfo.append(getString(R.string.vip_no) + userVip.getVnumber());
				}
				StringBuffer info = new StringBuffer();
				if (userVip.getIntegral()!=null&&!"".equals(userVip.getIntegral()) && !"null".equals(userVip.getIntegral()) 
						&& 0.0!=userVip.getIntegral() && -1.0!=userVip.getIntegral()) {
					info.append(getString(R.string.vip_integral) + userVip.getIntegral()+  "  ");
				}
				if (userVip.getBalance()!=null&&!"".equals(userVip.getBalance()) && !"null".equals(userVip.getBalance()) 
						&& 0.0!=userVip.getBalance() && -1.0!=userVip.getBalance()) {
					info.append(getString(R.string.vip_balance) + userVip.getBalance()+ "  ");
				}
				if (userVip.getUserCount()!=null&&!"".equals(userVip.getUserCount()) && !"null".equals(userVip.getUserCount()) 
						&& 0!=userVip.getUserCount() && -1.0!=userVip.getUserCount()) {
					info.append(getString(R.string.vip_usenum) + userVip.getUserCount());
				}
				if (!"".equals(info) && info!=null && !"null".equals(info) && info.length()>0) {
					if (!"".equals(userInfo) && userInfo!=null && !"null".equals(userInfo) && userInfo.length()>0) {
						userInfo.append("\n"+info);	
					} else {
						userInfo.append(info);
					}
				}
				if(SystemUtil.isNullJudge(map.get("endtime"))){
					userInfo.append("\n"+getString(R.string.vip_endtime)+ SystemUtil.getDateStringStr(userVip.getEndtime()));
				}
				if (!"".equals(userInfo) && userInfo!=null && !"null".equals(userInfo) && userInfo.length()>0) {					
					vinfo.setVisibility(View.VISIBLE);
					vinfo.setText(userInfo);
				} else {
					vinfo.setVisibility(View.GONE);			
				}
			}
	/**
	 * The landscape layout sizes each image to the whole display minus a few pixels. The clock and
	 * logo views exist only in this layout.
	 */
	void setFullScreenVipView(){	
		setContentView(R.layout.uservipdetail);
		Gallery gallery = (Gallery) findViewById(R.id.gallery);
		timeDialital=(DigitalClock) findViewById(R.id.now_time);
		iv=(ImageView) findViewById(R.id.image_logo);
		gallery.setSpacing(15);
		imageAdapter.setImageSize(getWindowManager().getDefaultDisplay().getWidth()-5 , getWindowManager().getDefaultDisplay().getHeight()-3);
		gallery.setAdapter(imageAdapter);
		gallery.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,int position, long id){
				loadUserVipInfo(position);					
				if (isAddVip && (map.get("vipbackimagesrc") == null|| "".equals(map.get("vipbackimagesrc")))) {
					Toast.makeText(UserVIPImageActivity.this, getString(R.string.no_back_img), Toast.LENGTH_SHORT).show();
				} else if (!isAddVip && (map.get("vnumber") == null|| "".equals(map.get("vnumber")))) {
					Toast.makeText(UserVIPImageActivity.this,	getString(R.string.vip_apply), Toast.LENGTH_SHORT).show();
				} else {
					imgView = (ImageView) view.findViewById(R.id.image_view);
					int z=SystemUtil.convertString( imgView.getTag()).indexOf("?stats=");
					if (z>0) {
						isBacks[position]=false;
					}
					applyRotation(position, 0, 90);
					if ((isAddVip && map.get("vipbackimagesrc") != null)|| (map.get("vnumber") != null && !"".equals(map.get("vnumber")))) {
						mPosition = position;
						imgView = (ImageView) view.findViewById(R.id.image_view);
						if (SystemUtil.convertString( imgView.getTag()).indexOf("?stats=")>0) {
							isBacks[position]=false;
						}
						applyRotation(position, 0, 90);
						// For own cards whose "back" is "0", the rotating logo animation starts;
						// otherwise the clock and logo are hidden.
						if (isMyVip && map.get("back").equals("0")) {
							iv.setBackgroundResource(R.anim.viprotate);
							animationDrawable = (AnimationDrawable) iv.getBackground();
							animationDrawable.start();
						} else {
							if (animationDrawable != null) {
								animationDrawable.stop();
							}
							timeDialital.setVisibility(View.GONE);
							iv.setVisibility(View.GONE);
						}
						
						myVipDBHelper.backImage(map);
						
					} 
					
				}			
			}
		});
		// On each selection, the clock and animation are shown only when the item's last recorded
		// face is the front (false), it is an own card, and "back" is "1". Items never flipped,
		// and items showing their back, hide both.
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				myVipDBHelper.stop();
				selected = position;
				loadUserVipInfo(selected);
				if (isBacks[selected]!=null) {
					if(isBacks[selected]){
						if (animationDrawable!=null) {
							animationDrawable.stop();
						}
						timeDialital.setVisibility(View.GONE);
						iv.setVisibility(View.GONE);
					} else {
						if (!isBacks[selected] && isMyVip && map.get("back").equals("1") ) {
							timeDialital.setVisibility(View.VISIBLE);
							iv.setBackgroundResource(R.anim.viprotate);
							animationDrawable = (AnimationDrawable) iv.getBackground();
							animationDrawable.start();
					} else {
						if (animationDrawable!=null) {
							animationDrawable.stop();
						}
						timeDialital.setVisibility(View.GONE);
						iv.setVisibility(View.GONE);
					}
				}
				} else {
					if (animationDrawable!=null) {
						animationDrawable.stop();
					}
					timeDialital.setVisibility(View.GONE);
					iv.setVisibility(View.GONE);
				}

			}
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		gallery.setSelection(selected);
	}

	/**
	 * Starts by assuming an own card, then falls back like onCreate. The added-card lookup uses
	 * the item's "img", while the other two use vipimagesrc. Any fallback sets isAddVip and clears
	 * isMyVip.
	 */
	private void loadUserVipInfo(int position) {
		isAddVip = false;
		isMyVip = true;
		vipImageSrc = mapList.get(position).get("vipimagesrc").toString();
		if (mapList.get(position).containsKey("uvid")) {
			uvid = mapList.get(position).get("uvid").toString();
		}

		map = myVipDBHelper.loadByimageSrc(vipImageSrc,uvid);
		if (map.get("vipimagesrc") == null || "".equals(map.get("vipimagesrc"))) {
			map = addMyVipDBHelper.loadByimageSrc(SystemUtil.convertString(mapList.get(position).get("img")),currentUserDBHelper.getCurrentUserName());
			if (map.get("vipimagesrc") == null || "".equals(map.get("vipimagesrc"))) {
				map = userUploadVipDBHelper.loadByimageSrc(vipImageSrc);
			}
			isAddVip = true;
			isMyVip = false;
		}
		if (SystemUtil.isNullJudge(map.get("mname"))) {
			mName = map.get("mname").toString();
		} else {
			mName = "";
		}
			// An empty record, meaning no store had the card, leaves userVip as it was and records
			// no statistic.
			if (map.size() > 0) {
				userVip = myVipDBHelper.stringAtoObjecta(map);
				systemStatsOperateDBHelper.save("2",SystemUtil.isStrNull(userVip.getVid()),SystemUtil.isStrNull(currentUserDBHelper.getCurrentUid()),SystemUtil.isStrNull(userVip.getMcid()),"");
			}
		// Location and template fields are copied only for own cards. Other cards keep the values
		// from the last own card, and "location" must be present in the record.
		if (isMyVip) {
			latitude=SystemUtil.isDoubleNull(SystemUtil.isDouble(map.get("latitude")));
			longitude=SystemUtil.isDoubleNull(SystemUtil.isDouble(map.get("longitude")));
			location=map.get("location").toString();
			addressname = SystemUtil.isStrNull(map.get("mname"));
			xmlPath=SystemUtil.convertString(map.get("xmlpath"));
			vipXml =SystemUtil.convertString(map.get("vipxml"));
		} 
	}
	
	/**
	 * Cached promotions for the merchant are shown when there are any, and statistic "13" is
	 * logged for the first one. With none, a MerchantPromotionHandler is started with the merchant
	 * and coordinates, and it reports back through refreshHandler. Cards that are not own cards
	 * never show promotions.
	 */
	public void isAdv() {
		if (isMyVip) {
		promotionMapList.clear();
		 promotionDBHelper.loadAll(promotionMapList,SystemUtil.isStrNull(map.get("mcid")));
			if (promotionMapList.size() == 0) {				
				promotionshow.setPromotionvisibla(View.GONE);
				Vip vip = new Vip();
				vip.setMcid(userVip.getMcid());
				vip.setLatitude(latitude);
				vip.setLongitude(longitude);	    		
				MerchantPromotionHandler merchantPromotionHandler=new MerchantPromotionHandler(refreshHandler, vip, promotionDBHelper, context);
				merchantPromotionHandler.sendEmptyMessage(0);
			}				 else {	
				infoLayout.setVisibility(View.VISIBLE);
				promotionshow.setPromotionvisibla(View.VISIBLE);
				promotionshow.setPromotionList(promotionMapList);						
				systemStatsOperateDBHelper.save("13",SystemUtil.isStrNull(userVip.getVid()),SystemUtil.isStrNull(currentUserDBHelper.getCurrentUid()),SystemUtil.isStrNull(userVip.getMcid()),promotionMapList.get(0).get("mpid").toString());
			}
		} else {
			promotionMapList.clear();
			promotionshow.setPromotionvisibla(View.GONE);
		}
	}
	
	/**
	 * Runs after a promotion fetch. It reloads from the database rather than reading the message,
	 * and shows the list only if the fetch stored something.
	 */
	Handler refreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				promotionMapList.clear();
				promotionDBHelper.loadAll(promotionMapList,SystemUtil.isStrNull(userVip.getMcid()));
				if (promotionMapList.size() > 0) {		
					infoLayout.setVisibility(View.VISIBLE);
					promotionshow.setPromotionList(promotionMapList);
					systemStatsOperateDBHelper.save("13", SystemUtil.isStrNull(userVip.getVid()),
							SystemUtil.isStrNull(currentUserDBHelper.getCurrentUid()),
							SystemUtil.isStrNull(userVip.getMcid()), promotionMapList.get(0).get("mpid").toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * First half of the flip: the card turns from start to end degrees around its centre, with
	 * depth 310, over 500 ms, speeding up. Example: a 240x160 view turns around (120, 80).
	 * DisplayNextView swaps the image when the card is edge-on.
	 */
	private void applyRotation(int position, float start, float end) {
		final float centerX = imgView.getWidth() / 2.0f;
		final float centerY = imgView.getHeight() / 2.0f;
		Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
		rotation.setDuration(500);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(position));
		imgView.startAnimation(rotation);
	}

	private final class DisplayNextView implements Animation.AnimationListener {
		/**
		 * Sets the shared mPosition instead of keeping a copy, so a newer flip changes the index
		 * an earlier one will use.
		 */
		private DisplayNextView(int position) {
			mPosition = position;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			float centerX = imgView.getWidth() / 2.0f;
			float centerY = imgView.getHeight() / 2.0f;
			Rotate3dAnimation rotation;
			// If the back is showing, the front image is restored from "imageurl" and the entry
			// becomes false. Otherwise the back is shown and the entry becomes true.
			if (null!=isBacks[mPosition] && !"".equals(isBacks[mPosition]) && isBacks[mPosition]) {
				String	vipImg = SystemUtil.isStrNull(mapList.get(mPosition).get("imageurl"));	
				imgView.setTag(vipImg);
				imageAdapter.displayImage(vipImg, imgView,"");
				isBacks[mPosition] = false;
				try {
					// timeDialital and iv stay null until the landscape layout has been set up.
					// The empty catch blocks let the flip finish in portrait.
					timeDialital.setVisibility(View.GONE);
					iv.setVisibility(View.GONE);
				} catch (Exception e) {
				}
			} else {
				if (isAddVip && map.get("vipbackimagesrc") != null && !map.get("vipbackimagesrc").equals("") && !map.get("vipbackimagesrc").equals("null")) {
					String	vipbackImg =  SystemUtil.isStrNull(map.get("vipbackimagesrc"));
					imgView.setTag(vipbackImg);
					imageAdapter.displayImage(vipbackImg, imgView,"");

				} else {
					// The default card shows as a placeholder while LoadImage builds the barcode
					// back on another thread; showImg replaces it.
					imgView.setImageBitmap(PicUtil.readBitMap(context,R.drawable.default_card));
					if (!(null!=isBacks[mPosition] && !"".equals(isBacks[mPosition]) && isBacks[mPosition])) {										
						new LoadImage().start();
					}
				}						
				isBacks[mPosition] = true;
					try {
					timeDialital.setVisibility(View.VISIBLE);
					iv.setBackgroundResource(R.anim.viprotate);
					animationDrawable = (AnimationDrawable) iv.getBackground();
					animationDrawable.start();
				} catch (Exception e) {
				}
			}
			// Second half: the card turns from -90 to 0 degrees, slowing down, so the new face
			// turns into view.
			rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 310.0f, false);
			rotation.setDuration(500);
			rotation.setInterpolator(new DecelerateInterpolator());
			imgView.startAnimation(rotation);
			if (isMyVip) {
				myVipDBHelper.backImage(map);
			}
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}
	
	/**
	 * Draws the barcode back image into a cache file. The name comes from the part of "img" after
	 * "/static/": with ".../static/shop/card.png", the file is cacheDir/shop/backBit, then the
	 * uvid, then the isNullJudge result for zipcode, then card.png. The barcode encodes zipcode
	 * when present, otherwise vnumber. A file that already exists is reused.
	 */
	public class LoadImage extends Thread {

		@Override
		public void run() {
			// Looper.prepare gives this thread a looper. The looper is told to quit after the
			// result is posted, so Looper.loop returns and the thread ends.
			Looper.prepare();
			File backBitFile=null;
			try {
				String[] ss=SystemUtil.convertString( mapList.get(mPosition).get("img")).split("/static/");
				ss =ss[1].split("/");
				File cacheDir =PicUtil.makeDirs(UserVIPImageActivity.this.context, ".dwcache/");
				backBitFile = new File(
						cacheDir+"/" +ss[0]+"/backBit"
						+ map.get("uvid").toString()
						+SystemUtil.isNullJudge(map.get("zipcode")) +ss[1]);
				if (!backBitFile.exists()) {
					if(SystemUtil.isNullJudge(map.get("zipcode"))){
						PicUtil.drawTextAndBarcodeAtBitmap(PicUtil.readBitMap(UserVIPImageActivity.this,
							R.drawable.barcode_card),SystemUtil.isStrNull(map.get("zipcode")), SystemUtil.isStrNull(map.get("zipcode")),
							SystemUtil.isStrNull(map.get("barcodetype")), backBitFile);
					}else {
						PicUtil.drawTextAndBarcodeAtBitmap(PicUtil.readBitMap(UserVIPImageActivity.this,
								R.drawable.barcode_card),SystemUtil.isStrNull(map.get("vnumber")), SystemUtil.isStrNull(map.get("vnumber")),
								SystemUtil.isStrNull(map.get("barcodetype")), backBitFile);
					}
					// Statistic "12" is logged only when a new back image is drawn.
					systemStatsOperateDBHelper.save("12",SystemUtil.isStrNull(userVip.getVid()),SystemUtil.isStrNull(currentUserDBHelper.getCurrentUid()),SystemUtil.isStrNull(userVip.getMcid()),"");
				}
			} catch (Exception e) {
				// Any failure leaves an empty path, and showImg turns that into an error toast.
				backBitFile=null;
			}
			// showImg was created on the main thread, so the result is handled on the UI thread,
			// where imgView may be changed.
			Message msgObj = showImg.obtainMessage(0, (backBitFile==null?"":backBitFile.getAbsolutePath()));
			showImg.sendMessage(msgObj);
			Looper.myLooper().quit();
			Looper.loop();
		}
	}
		
	/**
	 * Shows the generated back image in the current imgView and records the back face for
	 * mPosition.
	 */
	Handler showImg = new Handler() {		
		public void handleMessage(Message msg) {
			try {
				String url = (String) msg.obj;
					if (null != url && !"".equals(url)) {
						imgView.setTag(url);	
						imageAdapter.displayImage(url, imgView,"");
						isBacks[mPosition] = true;
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.vip_image_error), Toast.LENGTH_SHORT).show();
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Rebuilds the content for the new orientation with the same choice as onCreate. The
		// adapter and selected index carry over.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setFullScreenVipView();
			} else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				title();
				setSmallVipView();
				}
		super.onConfigurationChanged(newConfig);
	}
	
    @Override
	public void finish() {
		// After the activity is marked finished, background work is stopped, cached images are
		// released, and DWConstantVariable.isKeyDown is set back to true, undoing the false set in
		// onCreate.
		super.finish();
		try {			
			myVipDBHelper.stop();
			if (null!=promotionshow) {
				promotionshow.stopPromotion();
			}
			if (null!=imageAdapter) {
				imageAdapter.cleanCache();		
			}
			DWConstantVariable.isKeyDown=true;
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}
		
}
