/*
 * Shows the details of one VIP card, chosen by the image source passed in the launching intent
 * under "vipImageSrc". onCreate binds the labels and opens four database helpers. showVipInfo then
 * tries three stores in turn: AddMyVipDBHelper (also keyed by the current user name), then
 * MyVipDBHelper, then UserUploadVipDBHelper. It moves on to the next store while the loaded row
 * has no "vipimagesrc" value. A hit in either of the first two stores fills the labels from the
 * intent extras through setUserVIPInfo, while a hit in the upload store fills them from the loaded
 * row itself.
 */
package com.cyraria.andriod.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cyraria.andriod.activity.db.helper.AddMyVipDBHelper;
import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.db.helper.MyVipDBHelper;
import com.cyraria.andriod.activity.db.helper.UserUploadVipDBHelper;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;

import java.util.WeakHashMap;

public class UserVIPImageInfoActivity extends Activity {
	String vipImageSrc;
	TextView textview;
	TextView textMname;
	TextView textTel;
	TextView textStartTime;
	TextView textEndTime;
	TextView textAddress;
	TextView textNum;
	TextView textUseNum;
	TextView textInfo;
	TextView textIntegral;
	TextView textBalance;
	/**
	 * Values copied from the intent extras by setUserVIPInfo; tel is also read later by the phone
	 * label's dial listener.
	 */
	String name;
	String mName;
	String tel;
	String startTime;
	String endTime;
	String address;
	String num;
	String useNum;
	String vipInfo;
	String balance;
	String integral;
	Bundle extras;
	CurrentUserDBHelper currentUserDBHelper;
	UserUploadVipDBHelper userUploadVipDBHelper;
	MyVipDBHelper myVipDBHelper;
	AddMyVipDBHelper addMyVipDBHelper;
	/**
	 * Row from the most recent lookup in showVipInfo; each lookup replaces it, and its
	 * "vipimagesrc" entry decides whether the next store is tried.
	 */
	WeakHashMap<String,Object> map=null;
	private static TextView customDetail;
	private static TextView customDetail2;
	String cd1;
	String cd2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is added, so this comes before
		// setContentView; Android throws if the order is reversed.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uservipinfo);
		// Fills the custom title area requested above with the header layout; this only works
		// after both the feature request and setContentView.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.discountinfo_header);

		textview=(TextView)findViewById(R.id.dis_title);
		textMname=(TextView)findViewById(R.id.vip_mname);
		textTel=(TextView)findViewById(R.id.vip_tel);
		textStartTime=(TextView)findViewById(R.id.vip_starttime);
		textEndTime=(TextView)this.findViewById(R.id.vip_endtime);
		textAddress=(TextView)this.findViewById(R.id.vip_address);
		textNum=(TextView)this.findViewById(R.id.vip_num);
		textUseNum=(TextView)this.findViewById(R.id.vip_usernum);
		textInfo=(TextView)this.findViewById(R.id.vip_useinfo);
		textIntegral=(TextView)this.findViewById(R.id.vip_integralr);
		textBalance=(TextView)this.findViewById(R.id.vip_balancer);
		customDetail=(TextView)this.findViewById(R.id.vip_customDetail);
		customDetail2=(TextView)this.findViewById(R.id.vip_customDetail2);

		
		// The helpers are created before showVipInfo because every lookup there goes through them;
		// each gets its own database name and the shared DWConstants.SQLite_VERSION.
		currentUserDBHelper=new CurrentUserDBHelper(getApplicationContext(),"currentUserDBHelper",null,DWConstants.SQLite_VERSION);
		userUploadVipDBHelper=new UserUploadVipDBHelper(getApplicationContext(),"userUploadVipDBHelper",null,DWConstants.SQLite_VERSION);
		myVipDBHelper=new MyVipDBHelper(getApplicationContext(),"uservipDBHelper",null,DWConstants.SQLite_VERSION);
		addMyVipDBHelper=new AddMyVipDBHelper(getApplicationContext(),"addMyVipDBHelper",null,DWConstants.SQLite_VERSION);
		showVipInfo();
	}
	void showVipInfo(){
		// Without extras, no store is queried and every label keeps its layout default.
		extras=this.getIntent().getExtras();
		if(extras!=null){
			vipImageSrc=extras.getString("vipImageSrc");			
			// The first lookup is narrowed by the current user name as well as by the image
			// source.
			map=addMyVipDBHelper.loadByimageSrc(vipImageSrc,currentUserDBHelper.getCurrentUserName());
			if(map!=null && map.size()>0){
				// Labels are filled from the intent extras, not from this map; the map only shows
				// that a matching record exists.
				setUserVIPInfo();
			}
			// A row with no "vipimagesrc" value counts as not found, so the next store is tried; a
			// row found here leaves the labels set by the call above.
			if(map.get("vipimagesrc")==null || "".equals(map.get("vipimagesrc"))){
				map=myVipDBHelper.loadByimageSrc(vipImageSrc);
				if(map!=null && map.size()>0){
					setUserVIPInfo();
				}
			}
			// Reached only when both earlier stores lacked the key; a hit in MyVipDBHelper skips
			// this whole block.
			if((map.get("vipimagesrc")==null || "".equals(map.get("vipimagesrc")))){
				map=userUploadVipDBHelper.loadByimageSrc(vipImageSrc);
				if(map!=null && map.size()>0){
					// Upload-store rows fill the labels straight from map fields, whose keys
					// differ from the extras keys, for example "vname" and "vnumber" where the
					// extras use "name" and "num".
					String vmane=SystemUtil.isStrNull(map.get("vname"));
					textview.setText(vmane);
					// Every field here uses the same base test: it is shown only when the value is
					// not null, not empty and not the literal text "null"; otherwise its label is
					// hidden.
					if(map.get("mname")!=null && !"".equals(map.get("mname"))&& !"null".equals(map.get("mname"))){
						textMname.setVisibility(View.VISIBLE);
						textMname.setText(getString(R.string.vip_mname)+map.get("mname"));
					}else{
						textMname.setVisibility(View.GONE);
					}
					if(map.get("phone")!=null && !"".equals(map.get("phone"))&&!"null".equals(map.get("phone"))){
						textTel.setVisibility(View.VISIBLE);
						textTel.setText(getString(R.string.vip_phone)+map.get("phone"));
					}else{
						textTel.setVisibility(View.GONE);
					}
					
					if(map.get("starttime")!=null && !"".equals(map.get("starttime"))&&!"null".equals(map.get("starttime"))){
						textStartTime.setVisibility(View.VISIBLE);
						// Date text goes through SystemUtil.getDateString here, while
						// setUserVIPInfo parses the text with getStringDate and formats it with
						// date_formate5.
						textStartTime.setText(getString(R.string.vip_starttime)+SystemUtil.getDateString(SystemUtil.isStrNull(map.get("starttime"))));
					}else{
						textStartTime.setVisibility(View.GONE);
					}
					if(map.get("endtime")!=null && !"".equals(map.get("endtime"))&&!"null".equals(map.get("endtime"))){
						textEndTime.setVisibility(View.VISIBLE);
						textEndTime.setText(getString(R.string.vip_endtime)+SystemUtil.getDateString(SystemUtil.isStrNull(map.get("endtime"))));
					}else{
						textEndTime.setVisibility(View.GONE);
					}
					if(map.get("description")!=null && !"".equals(map.get("description"))&&!"null".equals(map.get("description"))){
						textInfo.setVisibility(View.VISIBLE);
						textInfo.setText(getString(R.string.vip_description)+map.get("description"));
					}else{
						textInfo.setVisibility(View.GONE);
					}
					// A balance of "0.0" is also hidden, so "12.5" shows and "0.0" leaves the
					// label hidden.
					if(map.get("balance")!=null && !"".equals(map.get("balance"))&&!"null".equals(map.get("balance"))&&!"0.0".equals(map.get("balance"))){
						textBalance.setVisibility(View.VISIBLE);
						textBalance.setText(getString(R.string.vip_balance)+map.get("balance"));
					}else{
						textBalance.setVisibility(View.GONE);
					}
					// The integral hides at both "0" and "0.0", which covers whole and decimal
					// zero text.
					if(map.get("integral")!=null && !"".equals(map.get("integral"))&&!"null".equals(map.get("integral"))&&!"0".equals(map.get("integral"))&&!"0.0".equals(map.get("integral"))){
						textIntegral.setVisibility(View.VISIBLE);
						textIntegral.setText(getString(R.string.vip_integral)+map.get("integral"));
					}else{
						textIntegral.setVisibility(View.GONE);
					}
					
					// The number is compared with "0" after passing through SystemUtil.isStrNull,
					// unlike the other checks, which compare the raw map value.
					if(map.get("vnumber")!=null && !"".equals(map.get("vnumber"))&&!"null".equals(map.get("vnumber"))&&!"0".equals(SystemUtil.isStrNull(map.get("vnumber")))){
						textNum.setVisibility(View.VISIBLE);
						textNum.setText(getString(R.string.vip_no)+map.get("vnumber"));
					}else{
						textNum.setVisibility(View.GONE);
					}
					if (map.get("usercount") != null && !"".equals(map.get("usercount"))&&!"null".equals(map.get("usercount"))&&!"0".equals(map.get("usercount"))) {
						textUseNum.setVisibility(View.VISIBLE);
						textUseNum.setText(getString(R.string.vip_usenum)+ map.get("usercount"));
					}else{
						textUseNum.setVisibility(View.GONE);
					}
					if(map.get("customDetail")!=null && !"".equals(map.get("customDetail"))&&!"null".equals(map.get("customDetail"))&&!"0".equals(map.get("customDetail"))){
						customDetail.setVisibility(View.VISIBLE);
						customDetail.setText(getString(R.string.customDetail1)+map.get("customDetail"));
					}else{
						customDetail.setVisibility(View.GONE);
					}
					
					if(map.get("customDetail2")!=null && !"".equals(map.get("customDetail2"))&&!"null".equals(map.get("customDetail2"))&&!"0".equals(map.get("customDetail2"))){
						customDetail2.setVisibility(View.VISIBLE);
						customDetail2.setText(getString(R.string.customDetail2)+map.get("customDetail2"));
					}else{
						customDetail2.setVisibility(View.GONE);
					}
					//地址属性暂时默认不显示
					textAddress.setVisibility(View.GONE);
				}
			}
		
		}
	}
	
	/**
	 * Fills every label from the launching intent's extras and attaches the dial listener to the
	 * phone label. showVipInfo may call it once for each store that matches, and a second call
	 * just rewrites the same values.
	 */
	void setUserVIPInfo(){
		extras=this.getIntent().getExtras();
		if(extras!=null){
			vipImageSrc=extras.getString("vipImageSrc");			
			name=extras.getString("name");
				textview.setText(name);
				mName=extras.getString("mname");
				if(mName!=null && !"".equals(mName)&& !"null".equals(mName)){
					textMname.setVisibility(View.VISIBLE);
					textMname.setText(getString(R.string.vip_mname)+mName);
				}else{
					textMname.setVisibility(View.GONE);
				}
				tel=extras.getString("tel");
				if(tel!=null && !"".equals(tel)&& !"null".equals(tel)){
					textTel.setVisibility(View.VISIBLE);
					textTel.setText(getString(R.string.vip_phone)+tel);
				}else{
					textTel.setVisibility(View.GONE);
				}
				//记录开始时间不为空时显示开始时间
				startTime=extras.getString("starttime");
				if(startTime!=null && !"".equals(startTime)&&!"null".equals(startTime)){
					textStartTime.setVisibility(View.VISIBLE);
					// The start time text is parsed into a date by SystemUtil.getStringDate and
					// then formatted with date_formate5 before display.
					textStartTime.setText(getString(R.string.vip_starttime)+SystemUtil.date_formate5.format(SystemUtil.getStringDate(startTime)));
				}else{
					textStartTime.setVisibility(View.GONE);
				}
				//记录结束时间不为空时显示结束时间
				endTime=extras.getString("endtime");
				if(endTime!=null && !"".equals(endTime)&&!"null".equals(endTime)){
					textEndTime.setVisibility(View.VISIBLE);
					textEndTime.setText(getString(R.string.vip_endtime)+SystemUtil.date_formate5.format(SystemUtil.getStringDate(endTime)));
				}else{
					textEndTime.setVisibility(View.GONE);
				}
				address=extras.getString("address");
				if(address!=null && !"".equals(address)&&!"null".equals(address)){
					textAddress.setVisibility(View.VISIBLE);
					textAddress.setText(getString(R.string.userinfo_address)+address);
				}else{
					textAddress.setVisibility(View.GONE);
				}
				//说明记录不为空时显示说明信息
				vipInfo=extras.getString("info");
				if(vipInfo!=null && !"".equals(vipInfo)&&!"null".equals(vipInfo)){
					textInfo.setVisibility(View.VISIBLE);
					textInfo.setText(getString(R.string.vip_description)+vipInfo);
				}else{
					textInfo.setVisibility(View.GONE);
				}
				//余额信息不为空时显示余额信息
				balance=extras.getString("balance");
				// In the extras, "-1.0" marks a missing balance and is hidden, whereas the upload
				// branch hides "0.0"; a "0.0" balance arriving in the extras is shown.
				if(balance!=null && !"".equals(balance)&&!"null".equals(balance)&&!"-1.0".equals(balance)){
					textBalance.setVisibility(View.VISIBLE);
					textBalance.setText(getString(R.string.vip_balance)+balance);
				}else{
					textBalance.setVisibility(View.GONE);
				}
				//积分信息不为空时显示积分信息
				integral=extras.getString("integral");
				// Only "-1" hides the integral here, so "0" is still shown.
				if(integral!=null && !"".equals(integral)&&!"null".equals(integral)&&!"-1".equals(integral)){
					textIntegral.setVisibility(View.VISIBLE);
					textIntegral.setText(getString(R.string.vip_integral)+integral);
				}else{
					textIntegral.setVisibility(View.GONE);
				}
				//无使用次数和使用次数为0时不显示使用次数
				useNum=extras.getString("usenum");
				if (useNum!=null && !"".equals(useNum)) {
	    			  // The inner test adds the "null" and "0" cases, since the outer test already
	    			  // rules out null and empty.
	    			  if(useNum!=null && !useNum.equals("")&& !useNum.equals("null")&&!useNum.equals("0")){
							textUseNum.setVisibility(View.VISIBLE);
							textUseNum.setText(getString(R.string.vip_usenum)+ useNum);
	    			  }else{
							textUseNum.setVisibility(View.GONE);
						}
				}else{
					textUseNum.setVisibility(View.GONE);
				}
				//编号记录不为空时显示编号
				num=extras.getString("num");
				if(num!=null && !"".equals(num) &&!"null".equals(num)){
					textNum.setVisibility(View.VISIBLE);
					textNum.setText(getString(R.string.vip_no)+num);
				}else{
					textNum.setVisibility(View.GONE);
				}
				cd1=extras.getString("customDetail");
				// Custom details are hidden only for null or "null"; an empty string still shows
				// the label prefix with nothing after it.
				if(cd1!=null && !"null".equals(cd1)){
					customDetail.setVisibility(View.VISIBLE);
					customDetail.setText(getString(R.string.customDetail1)+cd1);
				}else{
					customDetail.setVisibility(View.GONE);
				}
				cd2=extras.getString("customDetail2");
				if(cd2!=null && !"null".equals(cd2)){
					customDetail2.setVisibility(View.VISIBLE);
					customDetail2.setText(getString(R.string.customDetail2)+cd2);
				}else{
					customDetail2.setVisibility(View.GONE);
				}
		}
		// The listener is attached only in this method, so rows filled from the upload store get
		// no dial action unless an earlier match already ran it.
		textTel.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer prefilled with "tel:" plus the tel field and waits
				// for the user, rather than placing the call at once.
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+tel));
				startActivity(intent);
			}
		});
	}
	@Override
	public void finish(){
		super.finish();
	}
}
