/*
 * First step of phone registration: it checks an entered number locally, sends it to a
 * registration URL over HTTP and reacts to the XML reply. The click handler reads the reply on a
 * worker thread, then parses it on the UI thread with a SAX handler that records the current
 * element in the shared tempString field. Negative result codes show an error message. A
 * securitycode element stores its value in DWConstantVariable and opens the verification screen
 * with the number. The Back key either closes the screen or calls dialog(), depending on the
 * origin recorded in onCreate.
 */
package com.cyraria.andriod.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyraria.andriod.util.DWConstantVariable;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 手机注册第一个页面
 */
public class PhoneRegisterActivity extends BaseActivity
{
	Button phoneRegisterBtnNext;
	EditText phoneEditText;
	TextView	testTitle;
	TextView testtitle;
	/**
	 * Shared message line: hidden at each click, then shown again for invalid input, server error
	 * codes or a failed request.
	 */
	TextView textError;
	
	/** 临时保存上一个节点 */
	String tempString;
	
	/**
	 * Set once in onCreate and read only by onKeyDown.
	 */
	private boolean fromsplash = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone__register); 
		phoneEditText=(EditText) findViewById(R.id.phone_register_edit_text);
		phoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
		textError = (TextView)findViewById(R.id.phone_register_error);
		phoneRegisterBtnNext=(Button) findViewById(R.id.phone_register_btn_next);
		phoneRegisterBtnNext.setOnClickListener(btn_next);
		
		/**
		 * 判断进入此页的来源
		 * true：表明由splash进入，若再按“返回”键则调用dialog()
		 * false：表明由其它页面进入，若再按“返回”键则关闭本页
		 */
		try
		{
			// This is true when the "Form" extra is "splash" or a suffix of it, such as "ash". A
			// missing extra makes endsWith throw NullPointerException, and the catch below turns
			// that into false.
			this.fromsplash = "splash".endsWith(getIntent().getStringExtra("Form"));
			
		} catch (Exception e)
		{
			this.fromsplash = false;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking: each onResume is paired with the onPause below so the
		// service can time the visit.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/** 下一步方法 **/
	View.OnClickListener btn_next = new View.OnClickListener() {
        public void onClick(View arg0) {
        	textError.setVisibility(View.GONE);
        	// The same text is run through SystemUtil.isMobileNO before any request, so no request
        	// is sent for a number it rejects.
        	String phoneNO = SystemUtil.isStrNull(phoneEditText.getText());
        	if (SystemUtil.isMobileNO(phoneNO)) {
        		InputMethodManager imm = (InputMethodManager) PhoneRegisterActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);  
        		// 隐藏软键盘  
        		imm.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0); 
        		// The raw edit text goes straight into the query string. It is captured here on
        		// the UI thread, so the worker thread never reads the view.
        		final String updateUrl = DWConstants.PHONE_REGISTER + phoneEditText.getText()+"&type="+DWConstants.PHONE_REGISTER_TYPE ;
        		// The UI thread may not use the network: the reply is read on a thread of its own
        		// and parsed back on the UI thread, which shows the result. A failed request leaves
        		// no body, and parsing none shows the error text.
        		new Thread() {
        			@Override
        			public void run() {
        		HttpURLConnection urlConn = null;
        		InputStream inputStream = null;
        		ByteArrayOutputStream reply = new ByteArrayOutputStream();
        		try
        		{
        			MobclickAgent.onEvent(PhoneRegisterActivity.this, "register PhoneRegisterActivity", "register PhoneRegisterActivity");
        			URL url = new URL(updateUrl);
        			urlConn = (HttpURLConnection) url.openConnection();
        			// The 15000 ms (15 s) limit covers each read. If a read stalls longer, the
        			// exception path below sets reply to null.
        			urlConn.setReadTimeout(15000);
        			inputStream = urlConn.getInputStream();
        			byte[] buffer = new byte[1024];
        			// The loop copies up to 1024 bytes per read until read returns -1 at end of
        			// stream.
        			for (int n; (n = inputStream.read(buffer)) != -1;) {
        				reply.write(buffer, 0, n);
        			}
        		}
        		catch (Exception e) 
        		{
        			// Any failure discards the partial bytes, so the UI never parses half a reply.
        			reply = null;
				} 
        		finally
        		{
        			// Closing happens on both paths. The stream is closed before disconnect
        			// releases the connection.
        			if(inputStream != null)
        			{
        				 try 
        				 {
							inputStream.close();
						} 
        				 catch (IOException e)
						{
        					SystemUtil.Log(e);
						}
        			}
        			if(urlConn != null)
        			{
        				 urlConn.disconnect();	 
        			}
        		}
        		// A null body reaches the ByteArrayInputStream constructor, which throws, and that
        		// lands in the catch below.
        		final byte[] body = reply == null ? null : reply.toByteArray();
        		runOnUiThread(new Runnable() {
        			public void run() {
        				try
        				{
        					parse(new ByteArrayInputStream(body));
        				}
        				catch (Exception e) 
        				{
        					textError.setVisibility(View.VISIBLE);
        					textError.setText(getString(R.string.login_error)+getString(R.string.abooutus_tel));
        				}
        			}
        		});
        			}
        		}.start();
			} else{
				textError.setVisibility(View.VISIBLE);
				textError.setText(getString(R.string.cellphone_null));
				InputMethodManager imm = (InputMethodManager) PhoneRegisterActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);  
        		// 隐藏软键盘  
        		imm.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0); 
			}
  
}};
	
	public void parse(InputStream xml) throws Exception 
	{
		// A new handler is made per parse, but it writes the activity-wide tempString, so parses
		// must not overlap.
		MySAXHandler versionHandler = new MySAXHandler();
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		SAXParser saxParser = saxParserFactory.newSAXParser();
		XMLReader xmlReader = saxParser.getXMLReader();
		// 禁止解析外部实体
		try
		{
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (SAXException e)
		{
			// 解析器不支持该特性时保持默认设置
		}
		xmlReader.setContentHandler(versionHandler);
		xmlReader.parse(new InputSource(xml));
	}
	
	/**
	 * Reacts only to text directly inside "result" or "securitycode" elements, using tempString
	 * set by startElement.
	 */
	class MySAXHandler extends DefaultHandler
	{
		
		 
		private final String RESULT = "result";
		private final String CODE = "securitycode";
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException 
		{	
			super.startElement(uri, localName, qName, attributes);
			// The last opened element decides how the next characters call is handled.
			tempString = localName;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			String valueString = new String(ch, start, length);
			if (RESULT.equals(tempString)) {
				// Only "-1", "-2" and "-3" produce a message. Any other result value, such as "0",
				// leaves the screen unchanged.
				if("-1".equals(valueString)){
					textError.setVisibility(View.VISIBLE);
					textError.setText(getString(R.string.cellphone_error_1));
				}else if("-2".equals(valueString)){
					textError.setVisibility(View.VISIBLE);
					textError.setText(getString(R.string.cellphone_error_2));
				}else if("-3".equals(valueString)){
					textError.setVisibility(View.VISIBLE);
					textError.setText(getString(R.string.cellphone_error_3));
				}
			}else if (CODE.equals(tempString)) {
				// The code is kept in a static field for the next screen. Only the phone number
				// travels in the Intent, under the key "phone".
				DWConstantVariable.securitycode = valueString;
				Intent it=new Intent();
				it.putExtra("phone", phoneEditText.getText().toString());
				it.setClass(PhoneRegisterActivity.this, PhoneRegisterVerificationActivity.class);
				startActivity(it);
			}
		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException 
		{
			super.endElement(uri, localName, qName);
			// Clearing on close means text between elements, such as whitespace after </result>,
			// is not taken as a result or code.
			tempString = null;
		}
		
	}
	
	 /**
	   * 监听返回键
	   */
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {   
	      // Only the first Back press counts; auto-repeat events with a repeat count above 0 are
	      // ignored.
	      if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    		  if (!fromsplash) 
	    		  {
					  finish();
				  } else 
				  {
					  dialog();
				  }
	    	  
	      }
	     // The superclass result is returned in every case, including after finish() or dialog().
	     return super.onKeyDown(keyCode, event);
	  }
	

}
