/*
 * Shows the account binding screen: a shared header stacked above the account_binding content,
 * with the header title set and two buttons that each open a separate binding screen, one for mail
 * and one for phone. The activity keeps no state of its own; each tap only starts the next
 * activity.
 */
package com.cyraria.andriod.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyraria.andriod.activity.BaseActivity;
import com.cyraria.andriod.activity.MailAccountBinding;
import com.cyraria.andriod.activity.PhoneAccountBinding;
import com.cyraria.andriod.activity.R;

public class AccountBindingActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, as Android requires for window features; it removes
		// the system title bar so the inflated header acts as the title.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout myLayout = new LinearLayout(this);
		myLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater layoutinflate = this.getLayoutInflater();
		LayoutInflater listlayout = this.getLayoutInflater();
		View topHead = layoutinflate.inflate(R.layout.header, null);
		View list = listlayout.inflate(R.layout.account_binding, null);
		myLayout.addView(topHead);
		myLayout.addView(list);
		this.setContentView(myLayout);
		
		//设置title
		TextView testtitle = (TextView) findViewById(R.id.title);
		testtitle.setText(R.string.user_setting_account_binding_title);
		// These ids are found in the account_binding part, because findViewById searches the whole
		// combined tree installed by setContentView above.
		Button mainbutton = (Button) findViewById(R.id.mail_binding);
		Button phonebutton = (Button) findViewById(R.id.phone_binding);
		
		mainbutton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AccountBindingActivity.this,MailAccountBinding.class);
				startActivity(intent);	
			}
		});
		phonebutton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AccountBindingActivity.this,PhoneAccountBinding.class);
				startActivity(intent);	
			}
		});
	}
	
}
