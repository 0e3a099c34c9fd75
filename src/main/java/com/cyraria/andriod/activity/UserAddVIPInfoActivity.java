/*
 * Shows and edits the details of one stored VIP card, found by the image path passed in the
 * launching intent. onCreate first looks the card up in the add-my-VIP store for the current user.
 * If it is not there, it falls back to the uploaded-VIP store and sets isUpload. It then fills the
 * form and wires the listeners for choosing a category, picking dates and saving. The category
 * dialog leaves its choice in vipCid, which save copies into the record. On save, a record with a
 * positive upvid is first sent through the XMPP client, then written back to whichever store
 * isUpload names.
 */
package com.cyraria.andriod.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyraria.andriod.activity.db.helper.AddMyVipDBHelper;
import com.cyraria.andriod.activity.db.helper.MerchantCategoryDBHelper;
import com.cyraria.andriod.activity.db.helper.UserUploadVipDBHelper;
import com.cyraria.andriod.activity.handler.MerchantCategoryHandler;
import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.andriod.xmpp.UserUploadVipXMPPClient;
import com.cyraria.openfire.model.MerchantCategory;
import com.cyraria.openfire.model.UserUploadVip;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.WeakHashMap;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;

public class UserAddVIPInfoActivity extends BaseActivity {
	AddMyVipDBHelper addMyVipDBHelper;
	UserUploadVipDBHelper  userUploadVipDBHelper;
	UserUploadVip uservipObj;
	TextView mname;
	TextView realname;
	TextView vname;
	TextView vnumber;
	TextView usenum;
	TextView phone;
	TextView description;
	TextView sTime;
	TextView eTime;
	String imgPath;
	/**
	 * isUpload records which store the card was loaded from; save writes back to that same store.
	 */
	Bundle extras; TextView testtitle;boolean isUpload=false;
	/**
	 * b holds the result of the last store update and decides whether save finishes the screen or
	 * shows the vip_have message.
	 */
	boolean b;
	
	TextView integral;TextView balance;

	/**
	 * Holds the row that loadByimageSrc returns; a size of zero means the card is not in the
	 * add-my-VIP store.
	 */
	private WeakHashMap<String, Object> map = new WeakHashMap<String, Object>();
	boolean isExist=true;
	/**
	 * categoryItems holds the names shown in the category dialog. setCategoryItems rebuilds it
	 * from merchantCategoryMapList, so a dialog position equals a list index.
	 */
	private CharSequence[] categoryItems=new CharSequence[1];
	private ArrayList<WeakHashMap<String, Object>> merchantCategoryMapList=new ArrayList<WeakHashMap<String, Object>>();
	private MerchantCategoryDBHelper merchantCategoryDBHelper;

	int merchantCid = 0;
	Button categoryButton;
	MerchantCategory merchantCategory;
	/**
	 * vipCid starts as "0", which the check further down treats as no category. Only the dialog
	 * changes it, and save copies it into the record.
	 */
	String vipCid="0";
	EditText vipCategory;
	Context  context;
	private String merCategory;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_add_vip_details);
		testtitle = (TextView) findViewById(R.id.title);
		testtitle.setText(R.string.vip_more_details);
		// The application context is kept for the category handler thread and the XMPP client,
		// both of which run outside this activity's callbacks.
		context=this.getApplicationContext();

		addMyVipDBHelper = new AddMyVipDBHelper(getApplicationContext(),"addMyVipDBHelper", null, DWConstants.SQLite_VERSION);
		userUploadVipDBHelper=new UserUploadVipDBHelper(getApplicationContext(),"userUploadVipDBHelper", null, DWConstants.SQLite_VERSION);


		merchantCategoryDBHelper = new MerchantCategoryDBHelper(this, "merchantCategoryDBHelper",null, DWConstants.SQLite_VERSION);
		uservipObj = new UserUploadVip();
		merchantCategory = new MerchantCategory();

		extras = getIntent().getExtras();

		imgPath = extras.getString("imgPath");
		map = addMyVipDBHelper.loadByimageSrc(imgPath, currentUserDBHelper.getCurrentUserName());
		// An empty map means no matching row for this user in the add-my-VIP store, so the
		// uploaded-VIP store is read instead and isUpload routes later saves there.
		if (map.size() > 0) {
			uservipObj = addMyVipDBHelper.stringAtoObjecta(map,
					currentUserDBHelper.getCurrentUid());

		} else {
			uservipObj=userUploadVipDBHelper.stringAtoObject(userUploadVipDBHelper.loadByimageSrc(imgPath), currentUserDBHelper.getCurrentUid());
			isUpload=true;
		}

		//保存按钮
		Button saveBtn = (Button) findViewById(R.id.vip_save_btn);

		// 商家名称
		mname = (TextView) findViewById(R.id.vip_mname);
		mname.setText(uservipObj.getMname());
		//真实姓名
		realname = (TextView) findViewById(R.id.vip_realname); 
		
		if(uservipObj.getVname() != null){
			realname.setText(uservipObj.getVname());
		}
		//号码
		vnumber = (TextView) findViewById(R.id.vip_vnumber);
		vnumber.setText(uservipObj.getVnumber());

		//用户数 
		usenum = (TextView) findViewById(R.id.vip_usenum);
		usenum.setText(SystemUtil.isStrNull(uservipObj.getUserCount()));

		// 电话
		phone = (TextView) findViewById(R.id.vip_phone);
		phone.setText(uservipObj.getPhone());

		description = (TextView) findViewById(R.id.vip_add_description);
		description.setText(uservipObj.getDescription());
		//积分
		integral = (TextView) findViewById(R.id.vip_integral);	
		integral.setText(SystemUtil.isStrNull(uservipObj.getIntegral()));
		//分类
		categoryButton = (Button) findViewById(R.id.top_vipbutton);

		// A category name is shown only when cid is a real value. "0", null, the empty string and
		// the literal text "null" all mean no category is set. A shown category is kept on save.
		if(!("0"+"").equals(uservipObj.getCid())&&uservipObj.getCid() != null&&!"".equals(uservipObj.getCid())&&!"null".equals(uservipObj.getCid())){
			vipCid = uservipObj.getCid();
			merCategory =merchantCategoryDBHelper.getCategoryName(uservipObj.getCid());
			categoryButton.setText(merCategory);}

		categoryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The list is cleared first so the dialog shows only what this loadAll call
				// supplies, not rows from earlier taps.
				merchantCategoryMapList.clear();
				merchantCategoryDBHelper.loadAll(merchantCategoryMapList);
			
			// 设置列表项

				setCategoryItems(merchantCategoryMapList);
				

				// Create the list dialog

				AlertDialog.Builder builder = new AlertDialog.Builder(UserAddVIPInfoActivity.this);
				builder.setTitle(getString(R.string.merchant_category));

				builder.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				//设置item事件
				builder.setSingleChoiceItems(categoryItems, categoryIndex(SystemUtil.isStrNull(categoryButton.getText())),
						new DialogInterface.OnClickListener() {
							// Picking a name shows it on the button and looks its cid up by name.
							// The preselected index comes from categoryIndex, and its -1 for an
							// unknown name leaves no item checked.
							public void onClick(DialogInterface dialog, int item) {
								merCategory  = SystemUtil.isStrNull(categoryItems[item]);

								categoryButton.setText(merCategory);
								dialog.dismiss();

								// 保存选择项

								if (item >= 0) {
									merchantCid = merchantCategoryDBHelper.getCid(merCategory);	
									vipCid= Integer.toString(merchantCid);
								}			


							}
						});
				/*
				 * 自定义dialog布局参考
				 */

				LayoutInflater inflater = getLayoutInflater();		
				// The inflated layout adds a text field to the same dialog; the positive button
				// creates a new category from its text instead of picking a listed one.
				View layout =	inflater.inflate(R.layout.vipcategory,(ViewGroup) findViewById(R.id.dialog));
				vipCategory = (EditText) layout.findViewById(R.id.etname);
				builder.setView(layout).setPositiveButton(getString(R.string.common_dialog_confirm),new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// A blank name only shows a toast, leaving vipCid and the button text
						// unchanged.
						if (SystemUtil.isStrNull(vipCategory.getText()).trim().equals("")) {
							Toast.makeText(UserAddVIPInfoActivity.this, UserAddVIPInfoActivity.this.getString(R.string.vipclassify), Toast.LENGTH_SHORT).show();
						}else{
							String oldCid = vipCid;

							// A new category id is one past the last stored id, except that system
							// ids (10 or lower) jump to 100. For example, a last cid of 4 gives
							// "100", and a last cid of 100 gives "101".
							int cid = merchantCategoryDBHelper.getLastCid();

							if (cid <= 10) {

								vipCid = "100";

							} else {

								vipCid = Integer.toString(cid + 1);
							}
							merchantCategory.setName(SystemUtil.isStrNull(vipCategory.getText()).trim());
							merchantCategory.setCid(Integer.parseInt(vipCid));												

							// The helper's result is used as "name not yet taken". When it is
							// false, the category is not saved and vipCid is restored; the button
							// text changes only when the category is saved.
							isExist = merchantCategoryDBHelper.getName(SystemUtil.isStrNull(vipCategory.getText()).trim());


							if(!isExist){

								Toast.makeText(UserAddVIPInfoActivity.this, UserAddVIPInfoActivity.this.getString(R.string.classify_exist), Toast.LENGTH_SHORT).show();
								vipCategory.setText("");
								vipCid = oldCid;

							}
							else{
								// After saving, vipCid already holds the new id, so the next save
								// stores it. categoryItems is not rebuilt here; the next tap
								// reloads it.
								merchantCategoryDBHelper.save(merchantCategory);
								categoryButton.setText(SystemUtil.isStrNull(vipCategory.getText()).trim());
							}
						}
					}
				});

				builder.show();
			}
		});
		// When more than one category is stored, the list is used directly. Otherwise a background
		// thread sends message 0 to MerchantCategoryHandler. The thread must call Looper.prepare
		// before it can create that Handler, and Looper.loop keeps it processing messages until
		// the looper is quit.
		merchantCategoryDBHelper.loadAll(merchantCategoryMapList);
		if(merchantCategoryMapList.size()>1)
			setCategoryItems(merchantCategoryMapList);
		else
		{
			new Thread(){
				public void run(){
					Looper.prepare();
					MerchantCategoryHandler handler = new MerchantCategoryHandler(merchantCategoryDBHelper,context);
					handler.sendEmptyMessage(0);
					Looper.loop();
				}
			}.start();
		}
		
/*
 * 积分
 */
		integral.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing integral on tap or focus lets the user type a fresh value. If it is
				// left empty, save skips it and the stored integral stays unchanged.
				integral.setText("");
			}
		});
		integral.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){

					integral.setText("");}
			}
		});
/*
 * 余额
 */
		balance=(TextView) findViewById(R.id.vip_balance);
		// Balance clears on focus like integral, and save likewise leaves an empty balance
		// unwritten.
		balance.setText(SystemUtil.isStrNull(uservipObj.getBalance()));
		
		balance.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					balance.setText("");
				}
			}
		});
		
/*
 * 开始时间和结束时间
 */
		final Calendar c = Calendar.getInstance();

		// mYear, mMonth and mDay hold today's date. Both pickers open on today, not on the stored
		// start or end time.
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		sTime = (TextView) findViewById(R.id.vip_add_stime);
		if(uservipObj.getStarttime() != null){
			sTime.setText(SystemUtil.getVipDateString(uservipObj.getStarttime()));
		}
		// This runs for every touch event passed to the listener, not only taps. Returning false
		// lets the view still handle the touch itself.
		sTime.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// showDialog builds the dialog through onCreateDialog the first time and calls
				// onPrepareDialog before each showing.
				showDialog(UserAddVIPInfoActivity.S_TIME);
				return false;
			}
		});
		eTime = (TextView) findViewById(R.id.vip_add_etime);
		if(uservipObj.getEndtime() != null){
			eTime.setText(SystemUtil.getVipDateString(uservipObj.getEndtime()));
		}
		eTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(UserAddVIPInfoActivity.E_TIME);
			}
		});
		/**
		 * 监听事件
		 */
		saveBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Plain text fields are always copied, even when empty. The fields below are
				// written only when non-empty, so clearing them keeps the stored values.
				uservipObj.setVnumber(SystemUtil.isStrNull(vnumber.getText()));
				uservipObj.setVname(SystemUtil.isStrNull(realname.getText()));
				uservipObj.setPhone(SystemUtil.isStrNull(phone.getText()));
				uservipObj.setDescription(SystemUtil.isStrNull(description.getText()));
				uservipObj.setCid(vipCid);


				if(!("".equals(SystemUtil.isStrNull(mname.getText())))){
					uservipObj.setMname(SystemUtil.isStrNull(mname.getText()));
				}

				if(!("".equals(SystemUtil.isStrNull(integral.getText())))){
					// Text that Double.parseDouble cannot read throws NumberFormatException here,
					// before anything is stored.
					uservipObj.setIntegral(Double.parseDouble(SystemUtil.isStrNull(integral.getText())));
				}

				if(!("".equals(SystemUtil.isStrNull(balance.getText())))){
					uservipObj.setBalance(Double.parseDouble(SystemUtil.isDoubleNull(balance.getText())));
				}

				if(!("".equals(SystemUtil.isStrNull(usenum.getText())))){
					// Integer.parseInt throws NumberFormatException on non-integer text, for
					// example "2.5".
					uservipObj.setUserCount(Integer.parseInt(SystemUtil.isStringNull(usenum.getText())));
				}	

				if(!("".equals(SystemUtil.isStrNull(sTime.getText())))){
					uservipObj.setStarttime(SystemUtil.getVipDate(SystemUtil.isStrNull(sTime.getText())));
				}

				if(!("".equals(SystemUtil.isStrNull(eTime.getText())))){
					uservipObj.setEndtime(SystemUtil.getVipDate(SystemUtil.isStrNull(eTime.getText())));
				}

				// A positive upvid sends the record through the XMPP client first. If handle
				// returns false, a toast is shown and neither local store is touched.
				if(uservipObj.getUpvid() > 0){
					
					UserUpdataVipHandler userUpdataVipHandler = new UserUpdataVipHandler();
			
					UserUploadVipXMPPClient updateVipXMPPClient = new UserUploadVipXMPPClient(uservipObj,userUpdataVipHandler);
					
					boolean xmppResult = updateVipXMPPClient.handle(context);
					if(!xmppResult){
						Toast.makeText(UserAddVIPInfoActivity.this, getString(R.string.update_error),Toast.LENGTH_SHORT).show();
						return;
					}
					
					

					// Both branches pick the same store by isUpload; the XMPP step is the only
					// difference.
					if(isUpload){
						b = userUploadVipDBHelper.udpateLoadVip(uservipObj);
					}else{
						b = addMyVipDBHelper.udpateLoadVip(uservipObj);}
				}
				else{
					if(isUpload){
						b = userUploadVipDBHelper.udpateLoadVip(uservipObj);
					}else{
						b = addMyVipDBHelper.udpateLoadVip(uservipObj);}
				}

				// A false update shows vip_have and keeps the screen open so the user can edit
				// again; only success finishes it.
				if (!b) {
					Toast.makeText(UserAddVIPInfoActivity.this, R.string.vip_have, Toast.LENGTH_LONG)
					.show();
				} else {
					Toast.makeText(UserAddVIPInfoActivity.this, R.string.add_ok, Toast.LENGTH_LONG)
					.show();
					UserAddVIPInfoActivity.this.finish();

				}
			}
		});
	}

	/*
	 * merchantCategoryMapList二维数组转换成一维数组
	 */
	private void  setCategoryItems(ArrayList<WeakHashMap<String, Object>> merchantCategoryMapList) {

		categoryItems =new CharSequence[merchantCategoryMapList.size()];

		for (int i=0;i<merchantCategoryMapList.size();i++)
		{
			categoryItems[i]=SystemUtil.isStrNull(merchantCategoryMapList.get(i).get("name"));
		}
	}

	/**
	 * Linear search on the displayed names. It returns the first match, or -1 when nothing
	 * matches, including when categoryItems is empty.
	 */
	private int categoryIndex(String name) {
		for (int i = 0; i < categoryItems.length; i++) {
			if (categoryItems[i] != null && categoryItems[i].toString().equals(name)) {
				return i;
			}
		}
		return -1;
	}
	/*
	 * 日期控件
	 */

	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {

		// DatePicker months are zero-based, hence the +1. Month and day are zero-padded, so
		// monthOfYear 2 and day 7 give "-03-07" after the year.
		public void onDateSet(DatePicker view, int year, 
				int monthOfYear, int dayOfMonth) {

			// 当DatePickerDialog关闭时，更新日期显示
			int mYear = year;
			int mMonth = monthOfYear+1;
			int mDay = dayOfMonth;
			StringBuilder sb = new StringBuilder();
			sb.append(mYear).append("-");//月份基于0
			if(mMonth < 10){
				sb.append("0").append(mMonth).append("-");
			}else{
				sb.append(mMonth).append("-");
			}
			if(mDay < 10){
				sb.append("0").append(mDay);
			}else{
				sb.append(mDay);
			}
			sTime.setText(sb);
		}
	};
	/**
	 * Formats the date the same way as the start listener but writes to eTime.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener2 =
		new DatePickerDialog.OnDateSetListener() {

	public void onDateSet(DatePicker view, int year, 
			int monthOfYear, int dayOfMonth) {
		// 当DatePickerDialog关闭时，更新日期显示
		int mYear = year;
		int mMonth = monthOfYear+1;
		int mDay = dayOfMonth;
		StringBuilder sb = new StringBuilder();
		sb.append(mYear).append("-");//月份基于0
		if(mMonth < 10){
			sb.append("0").append(mMonth).append("-");
		}else{
			sb.append(mMonth).append("-");
		}
		if(mDay < 10){
			sb.append("0").append(mDay);
		}else{
			sb.append(mDay);
		}
		eTime.setText(sb);
	}
};

/**
 * Set only in onCreate; the same-named locals inside the date listeners do not change them.
 */
private int mYear;
private int mMonth;
private int mDay;

static final int S_TIME = 0;
static final int E_TIME = 1;

/**
 * Both pickers are reset to the onCreate date each time they are shown, so the previous pick is
 * not kept.
 */
@Override
protected void onPrepareDialog(int id, Dialog dialog) {
	switch (id) {
	case S_TIME:
		((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
		break;
	case E_TIME:
		((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
		break;
	}
}

/**
 * Any other id returns null.
 */
@Override
protected Dialog onCreateDialog(int id) {
	switch (id) {
		case S_TIME:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
		case E_TIME:
			return new DatePickerDialog(this, mDateSetListener2, mYear, mMonth, mDay);
	}
	return null;
}

@Override
public void finish() {
	super.finish();
}
/**
 * xmppCallback turns the reply packet into a message whose "data" flag is true when the packet has
 * no error. It is created during the save click, so it sends to the main thread's looper.
 * handleMessage passes the message to the base Handler without reading that flag.
 */
class UserUpdataVipHandler extends Handler implements XMPPCallbackInterface {

	@Override
	public void handleMessage(Message msg) {
	
		super.handleMessage(msg);
	}

	@Override
	public void xmppCallback(Packet packet){
		Message msg = new Message();
		Bundle data = new Bundle();
		XMPPError error = packet.getError();
		if (error==null){
	
			data.putBoolean("data", true);
			
		}
		else
		{
	
			 data.putBoolean("data", false);
		}
		msg.setData(data);
		sendMessage(msg);	
	}
}
}
