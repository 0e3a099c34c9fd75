/*
 * Shows the add-friends screen, with the shared header above the add_friends layout and three
 * buttons that lead to separate search screens for finding friends by account, MSN or mail. All
 * three buttons share one click listener field, which picks the target activity from the id of the
 * clicked view. Adding a button therefore means adding both a setOnClickListener call and a
 * matching case.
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
import com.cyraria.andriod.activity.R;

public class AddFriendsActivity extends BaseActivity{
	
	private static final int ADD_ACCOUNT_FRIEND = 0;
	private static final int ADD_MSN_FRIEND = 1;
	private static final int ADD_MAIL_FRIEND = 2;
	
	View views ;
	Window w ;
	TextView testtitle;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is called before setContentView, as Android requires; the header layout then takes
		// the place of the system title bar.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout myLayout = new LinearLayout(this);
		myLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater layoutinflate = this.getLayoutInflater();
		LayoutInflater listlayout = this.getLayoutInflater();
		View topHead = layoutinflate.inflate(R.layout.header, null);
		View list = listlayout.inflate(R.layout.add_friends, null);
		myLayout.addView(topHead);
		myLayout.addView(list);
		this.setContentView(myLayout);
		
		Button addacount = (Button) findViewById(R.id.add_account_friend);
		Button addmsn = (Button) findViewById(R.id.add_msn_friend);
		Button addmail = (Button) findViewById(R.id.add_mail_friend);
		
		// itemClickListener is a field initializer, so it is already set when onCreate runs, and
		// all three buttons get the same instance.
		addacount.setOnClickListener(itemClickListener);
		addmsn.setOnClickListener(itemClickListener);
		addmail.setOnClickListener(itemClickListener);
		testtitle = (TextView) findViewById(R.id.title);
		testtitle.setText(R.string.add_friends);
	}
	
	OnClickListener itemClickListener = new OnClickListener(){
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.add_account_friend: {
					Intent newIntent = new Intent();
					newIntent.setClass(AddFriendsActivity.this, SearchAccountAddFriendActivity.class);
					startActivity(newIntent);
					break;
				}
				case R.id.add_msn_friend:
					Intent newIntent3 = new Intent();
					newIntent3.setClass(AddFriendsActivity.this, SearchMSNFriendActivity.class);
					startActivity(newIntent3);
					break;
				case R.id.add_mail_friend:
					Intent newIntent4 = new Intent();
					newIntent4.setClass(AddFriendsActivity.this, SearchMAILFriendActivity.class);
					startActivity(newIntent4);
					break;
		        // Any other view id starts nothing.
		        default:
		        	break;
			}
		}
	};
	
	/**
	 * This only delegates to the base implementation, so closing behaves as in BaseActivity.
	 */
	public void finish(){
		super.finish();
	}
	
}
