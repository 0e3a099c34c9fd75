/*
 * Shows the details of one merchant VIP offer passed in through Intent extras. Name, merchant
 * name, phone, address and description are each shown with their label prefix when present and
 * hidden otherwise. Tapping the phone line opens the dialer with that number.
 */
package com.cyraria.andriod.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class MerchantVIPImageInfoActivity extends Activity{
	TextView textName;
	TextView textMname;
	TextView textTel;
	TextView textInfo;
	TextView textAddress;
	String address;
	String vid;
	int selected;
	int vway;
	String name;
	String tel;
	String mName;
	String vipInfo;
	String whichVip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		merchantVIPInfo();
	}
	void merchantVIPInfo(){
		// Views are looked up after setContentView because findViewById searches the layout it
		// installs.
		setContentView(R.layout.merchantvip_imageinfo);
		textName = (TextView) findViewById(R.id.vip_vname);
		textMname = (TextView) findViewById(R.id.vip_mname);
		textTel = (TextView) findViewById(R.id.vip_tel);
		textAddress = (TextView) findViewById(R.id.vip_address);
		textInfo = (TextView) findViewById(R.id.vip_useinfo);
		
		Bundle extras = getIntent().getExtras();
		vid = extras.getString("vid");
		selected = extras.getInt("selected");
		vway = extras.getInt("vway");
		whichVip=extras.getString("whichVip");
		if (extras != null) {
			name = extras.getString("name");
			// A value counts as missing when it is null, empty or the literal text "null"; its
			// view is then set to GONE, so it takes no space.
			if (name != null && !name.equals("") && !name.equals("null")) {
				textName.setVisibility(View.VISIBLE);
				textName.setText(name);
			} else
				textName.setVisibility(View.GONE);
			mName = extras.getString("mname");
			if (mName != null && !mName.equals("") && !mName.equals("null")) {
				textMname.setVisibility(View.VISIBLE);
				textMname.setText(getString(R.string.vip_mname) + mName);
			} else
				textMname.setVisibility(View.GONE);
			tel = extras.getString("tel");
			if (tel != null && !tel.equals("") && !tel.equals("null")) {
				textTel.setVisibility(View.VISIBLE);
				textTel.setText(getString(R.string.vip_phone) + tel);
			} else
				textTel.setVisibility(View.GONE);
			address = extras.getString("address");
			if (address != null && !address.equals("")
					&& !address.equals("null")) {
				textAddress.setVisibility(View.VISIBLE);
				textAddress.setText(getString(R.string.userinfo_address)
						+ address);
			} else
				textAddress.setVisibility(View.GONE);
			vipInfo = extras.getString("description");
			if (vipInfo != null && !vipInfo.equals("")
					&& !vipInfo.equals("null")) {
				textInfo.setVisibility(View.VISIBLE);
				textInfo.setText(getString(R.string.vip_description) + vipInfo);
			} else
				textInfo.setVisibility(View.GONE);
		}
		textTel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The raw tel value is used without the label prefix; ACTION_DIAL only fills in
				// the dialer and does not place the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + tel));
				startActivity(intent);
			}
		});
	}

}
