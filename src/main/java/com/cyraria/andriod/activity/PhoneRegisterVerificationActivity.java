/*
 * Second phone-registration step: it shows the number from the 'phone' extra and compares the
 * typed code with the static DWConstantVariable.securitycode stored by PhoneRegisterActivity's
 * parser. On a match it opens PhoneRegisterEndActivty with the same number; otherwise it shows an
 * error and hides the keyboard.
 */
package com.cyraria.andriod.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyraria.andriod.util.DWConstantVariable;

/**
 * 手机注册验证码页面
 */
public class PhoneRegisterVerificationActivity extends BaseActivity
{
	Button phoneRegisterBtnNext;
	EditText phoneEditText;
	TextView testTitle;
	TextView textPhone;
	TextView textError;
	/**
	 * Passed unchanged to the next activity; null if the intent had no extras.
	 */
	String phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ActivityHeader.title(this, R.layout.header, R.layout.phone__register_verification));
		textPhone = (TextView)findViewById(R.id.phone_register_verification_text);
		textError = (TextView)findViewById(R.id.phone_register_verification_error);
		phoneEditText = (EditText)findViewById(R.id.phone_register_verification_editText);
		phoneRegisterBtnNext=(Button) findViewById(R.id.phone_register_verification_submit);
		phoneRegisterBtnNext.setOnClickListener(btn_next);
		testTitle = (TextView)findViewById(R.id.title);
		testTitle.setText(R.string.register_phone_vefister);
		Bundle extras = getIntent().getExtras();
        if (extras != null) {
             phone = extras.getString("phone");
             textPhone.setText(phone);
        }
	}
	
	/** 下一步方法 **/
	View.OnClickListener btn_next = new View.OnClickListener() {
        public void onClick(View arg0) {
        	// Reset so each click shows only its own result.
        	textError.setVisibility(View.GONE);
        	if(phoneEditText.getText().toString() == null || "".equals(phoneEditText.getText().toString())){
        		textError.setVisibility(View.VISIBLE);
        		textError.setText(getString(R.string.register_phone_vefister_null));
        		InputMethodManager imm = (InputMethodManager) PhoneRegisterVerificationActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);  
        		// 隐藏软键盘  
        		imm.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0); 
        	}else{
        		// Exact, case-sensitive match with no trimming: for example, saved "1234" and
        		// typed "1234 " with a trailing space fails.
        		if(DWConstantVariable.securitycode.equals(phoneEditText.getText().toString())){
        			Intent it=new Intent();
        			it.putExtra("phone", phone);
        			it.setClass(PhoneRegisterVerificationActivity.this, PhoneRegisterEndActivty.class);
    				// This page is not finished, so going back from the next step returns here.
    				startActivity(it);
    			}else{
    				textError.setVisibility(View.VISIBLE);
    				textError.setText(getString(R.string.register_phone_vefister_error));
    				InputMethodManager imm = (InputMethodManager) PhoneRegisterVerificationActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);  
            		// 隐藏软键盘  
            		imm.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0); 
    			}
        	}
}};
	
}
