/*
 * Hosts the two registration screens as tabs: account sign-up in RegisterActivity and phone
 * sign-up in PhoneRegisterActivity. Two radio buttons switch between the tabs through
 * onCheckedChanged. The splash flag is read from the "Form" extra, as RegisterActivity does, and
 * forwarded to both child intents so each one knows it is part of the splash flow.
 */
package com.cyraria.andriod.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

public class RegisterTabBarAcivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {

	private TabHost mHost;
	private RadioButton registerPhoneRadio, registerRadio;
	private boolean fromsplash=false;
	TextView testtitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		super.setContentView(ActivityHeader.title(this, R.layout.header,
				R.layout.register_tab));
		testtitle = (TextView)findViewById(R.id.title);
		testtitle.setText(getString(R.string.registerLabel));
		try{
			fromsplash = "splash".endsWith(this.getIntent().getStringExtra(
					"Form"));
		}catch (Exception e) {
			fromsplash=false;
		}
		
		initRadios();
		setupIntent();
		
	}
	
	

	/**
	 * Only the button being checked switches tabs, and the unchecked event from the other button
	 * is ignored. register_button0 selects the account tab and register_button1 selects the phone
	 * tab.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId()) {
		case R.id.register_button0:
			if (isChecked)
				mHost.setCurrentTabByTag("registerRadio_tab");
			break;
		case R.id.register_button1:
			if (isChecked)
				mHost.setCurrentTabByTag("registerPhoneRadio_tab");
			break;
		default:
			break;
		}

	}

	private void initRadios() {
		
		registerPhoneRadio = (RadioButton) this
				.findViewById(R.id.register_button0);
		registerRadio = (RadioButton) this
				.findViewById(R.id.register_button1);
		registerPhoneRadio.setOnCheckedChangeListener(this);
		registerRadio.setOnCheckedChangeListener(this);
		
	}

	/**
	 * Tabs are built after onCreate reads fromsplash, because the child intents carry its value.
	 */
	private void setupIntent() {
		this.mHost = this.getTabHost();
		
		Intent registerRadio = new Intent(this, RegisterActivity.class);
		Intent registerPhoneRadio = new Intent(this, PhoneRegisterActivity.class);
		if(fromsplash){
			registerRadio.putExtra("Form", "splash");
			registerPhoneRadio.putExtra("Form", "splash");
		}

		mHost.addTab(mHost.newTabSpec("registerRadio_tab")
				.setIndicator(getString(R.string.registerLabel_account),
						getResources().getDrawable(R.drawable.dashed_line))
				.setContent(registerRadio));

		mHost.addTab(

		mHost.newTabSpec("registerPhoneRadio_tab")
				.setIndicator(getString(R.string.register_phone),
						getResources().getDrawable(R.drawable.bg_dot_dashed))
				.setContent(registerPhoneRadio));

	}
	@Override
	public void finish() {
		super.finish();
	}
}
