/*
 * Shows one phone-book contact passed in the "bookName" and "bookPhone" extras, with an SMS invite
 * button and a tappable number that opens the dialer. A number starting with "0" or "#" hides the
 * invite button and uses the book_friend_info1 text. Any other number shows the name, the
 * book_friend_info text, and the number behind the user_binding_mobile label.
 */
package com.cyraria.andriod.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cyraria.andriod.util.SystemUtil;

public class UserPhoneDetailViewActivity extends BaseActivity
{

	private Button submit;
	private TextView name, phone, info;
	private String bookName, bookPhone;
	private TextView testtitle;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// FEATURE_CUSTOM_TITLE must be requested before setContentView, and setFeatureInt can
		// install the header layout only after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.phonebook__item);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.discountinfo_header);
		testtitle = (TextView) findViewById(R.id.dis_title);
		testtitle.setText(getString(R.string.tell_friend));

		name = (TextView) findViewById(R.id.book_list_name);
		phone = (TextView) findViewById(R.id.book_list_phone);
		info = (TextView) findViewById(R.id.book_list_info);
		submit = (Button) findViewById(R.id.book_list_submit);
		submit.setOnClickListener(addButton);
		phone.setOnClickListener(phoneButton);

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			bookName = extras.getString("bookName");
			bookPhone = extras.getString("bookPhone");
		}
		// Checks the first character of bookPhone. A null or empty number takes the else branch.
		if(bookPhone != null && (bookPhone.startsWith("0")||bookPhone.startsWith("#")))
		{
			submit.setVisibility(View.GONE);
			info.setText(bookName+getString(R.string.book_friend_info1));
			phone.setText(bookPhone);
		}
		else
		{
			name.setText(bookName);
			info.setText(bookName+getString(R.string.book_friend_info));
			phone.setText(getString(R.string.user_binding_mobile)+bookPhone);
		}
		
	}

	@Override
	public void finish()
	{
		super.finish();
	}

	/**
	 * Opens the messaging app addressed to bookPhone with the tell_friend_message text prefilled
	 * as sms_body.
	 */
	View.OnClickListener addButton = new View.OnClickListener()
	{
		public void onClick(View v)
		{

			Uri smsUri = Uri.parse("smsto:" + bookPhone);
			Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
			intent
					.putExtra("sms_body",getString(R.string.tell_friend_message));

			startActivity(intent);
		}
	};

	/**
	 * The number is encoded so that characters such as # stay part of the tel: number instead of
	 * being parsed as a URI fragment.
	 */
	View.OnClickListener phoneButton = new View.OnClickListener()
	{

		public void onClick(View arg0)
		{

			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ Uri.encode(bookPhone)));
			startActivity(intent);

		}

	};

	@Override
	protected void onResume()
	{
		super.onResume();
	}

}
