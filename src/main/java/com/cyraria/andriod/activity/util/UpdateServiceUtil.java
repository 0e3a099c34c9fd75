/*
 * Checks a remote XML file for a newer app version and asks the user to upgrade. updata builds the
 * database helper and then fetches the XML on a worker thread. getLottery parses it with
 * MySAXHandler, stores the lottery figures through the helper, saves the parsed Version in the
 * shared field and signals versionDilogHandler. That handler compares versions with isCanUpdate
 * and shows the dialog on the thread that constructed this object. proHandler, sendMsg, down and
 * update drive a progress dialog and an APK install through the shared pBar, length and count
 * fields.
 */
package com.cyraria.andriod.activity.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.Toast;

import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.activity.db.helper.LottoryNumberDBHelper;
import com.cyraria.andriod.model.LotteryNumber;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.cyraria.openfire.model.Version;

import java.io.File;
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

public class UpdateServiceUtil {
	
	/**
	 * Written by getLottery on the worker thread and read by versionDilogHandler; it stays null
	 * until a parse completes.
	 */
	Version version = null;
	Context context;
	/**
	 * Bound to the Looper of the constructing thread; down posts to it so pBar is cancelled and
	 * the installer started on that thread.
	 */
	Handler handler = new Handler();
	LottoryNumberDBHelper lottoryNumber;

	
	/**
	 * Created when the object is built, so its messages run on the constructing thread, which must
	 * have a Looper; getLottery sends to it from the worker so the dialogs are built on that
	 * thread.
	 */
	Handler versionDilogHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
				try{
					// An empty or literal "null" version string means there is nothing to offer; a
					// null version or any other exception lands in the catch below and is only
					// logged.
					if("".equals(version.getVersion()) || "null".equals(version.getVersion())){
						return;
					}
					// The installed version is taken as the literal "2.1", and no dialog appears
					// unless the fetched version is higher.
					if(!isCanUpdate("2.1",version.getVersion())){
						return;
					}
					// isUpdate "0" gives a dismissable dialog with a cancel button; any other
					// value gives one that cannot be cancelled and offers only confirm.
					if("0".equals(version.getIsUpdate())){
						AlertDialog appDilog = new AlertDialog.Builder(context)
						.setTitle(context.getString(R.string.system_update))
						.setMessage(context.getString(R.string.to_update) + version.getVersion())
							.setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									// Stores the spinner dialog in the shared pBar field, which
									// proHandler and down later update and cancel.
									pBar = new ProgressDialog(context);
									pBar.setTitle(context.getString(R.string.downloading));
									pBar.setMessage(context.getString(R.string.please_wait));
									pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									//加载更新地址
									try {
										
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DWConstants.UPDATE_VERSIONURL));
										// NEW_TASK is required when the Context is not an
										// Activity; without it startActivity throws and only the
										// stack trace is printed.
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(intent);
									
									}catch (Exception e) {
										e.printStackTrace();
									} 
								}
							}).setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									
								}
							}).create();
							appDilog.show();
					}else{
						AlertDialog appDilog = new AlertDialog.Builder(context)
						.setTitle(context.getString(R.string.system_update))
						.setMessage(context.getString(R.string.to_update) + version.getVersion())
						.setCancelable(false)
							.setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									pBar = new ProgressDialog(context);
									pBar.setTitle(context.getString(R.string.downloading));
									pBar.setMessage(context.getString(R.string.please_wait));
									pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									//加载更新地址
									try {
										
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DWConstants.UPDATE_VERSIONURL));
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(intent);
									}catch (Exception e) {
										e.printStackTrace();
									} 
									
								}
							}).create();
							appDilog.show();
					}
				}catch(Exception e){
					SystemUtil.Log(e);
				}
		}
	};
	
	
	
	
	
	
	public UpdateServiceUtil(Context context){
		this.context = context;
	}
	
	ProgressDialog pBar;
	
	public void updata(){
		// Built on the calling thread before the worker starts, so getLottery can use it as soon
		// as parsing ends.
		lottoryNumber = new LottoryNumberDBHelper(context, "lotteryNumberDBHelper", null, DWConstants.SQLite_VERSION);
		new Thread(){
			
			@Override
			public void run() {
				super.run();
				HttpURLConnection urlConn = null;
				InputStream inputStream = null;
				String updateUrl = "http://update-host.example/image/config/android_version.xml";
				try {
					URL u = new URL(updateUrl);
					urlConn = (HttpURLConnection) u.openConnection();
					// Only the connect phase is limited to 15 seconds; on a timeout or any other
					// failure the stack trace is printed and no dialog appears.
					urlConn.setConnectTimeout(15000);
					inputStream = urlConn.getInputStream();
					getLottery(inputStream);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (urlConn != null) {
						urlConn.disconnect();
					}
				}
				
			}
		}.start();
	
	}
	
	
	
private void getLottery(InputStream xml) throws Exception{
		
		MySAXHandler versionHandler = new MySAXHandler();

		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		SAXParser saxParser = saxParserFactory.newSAXParser();
		XMLReader xmlReader = saxParser.getXMLReader();
		// Turns off external general and parameter entities, so external entities named in the
		// downloaded document are not included while parsing.
		try {
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// 解析器不支持时沿用默认设置
		}
		xmlReader.setContentHandler(versionHandler);
		xmlReader.parse(new InputSource(xml));
		
		LotteryNumber lottery = versionHandler.getLotteryNumber();
		
		// When getName("lottery") is true the stored "lottery" entry goes through lastUpdate,
		// otherwise through addLottery.
		if(lottoryNumber.getName("lottery")){
			lottoryNumber.lastUpdate(lottery, "lottery");
		}else{
			lottoryNumber.addLottery(lottery, "lottery");
		}
		
		// The version is published before the message is sent, so the handler reads the result of
		// this parse.
		this.version = versionHandler.getVersion();
		versionDilogHandler.sendEmptyMessage(0);
	}


// 逐段比较版本号，新版本更高时返回true
public boolean isCanUpdate(String nowversion, String newversion) {
    // Splits on both "." and "," and compares part by part as integers, stopping at the first
    // difference; a non-numeric part throws NumberFormatException. Example against "2.1": "2.1.3"
    // returns true because the new version has an extra part, "2.0.9" returns false at the second
    // part (0 < 1), and "2.1" itself returns false.
    boolean isCanUpdate = false;

    String[] nowversionb = nowversion.replace(".", ",").split(",");
    String[] newversionb = newversion.replace(".", ",").split(",");

    // Extra parts in the current version are never looked at, so a current "2.1.5" against a new
    // "2.1" returns false.
    for (int i = 0; i < newversionb.length; i++) {
        if (nowversionb.length > i) {
            if (Integer.parseInt(newversionb[i]) > Integer.parseInt(nowversionb[i])) {
                isCanUpdate = true;
                break;
            }
            if (Integer.parseInt(newversionb[i]) < Integer.parseInt(nowversionb[i])) {
                break;
            }
        } else {
            isCanUpdate = true;
            break;
        }
    }
    return isCanUpdate;
}

	
	/**
	 * Posts a what code to proHandler: 0 sets the maximum, 1 updates progress, 2 shows the
	 * finished toast, and -1 shows the "error" string from the message data.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		proHandler.sendMessage(msg);
	}
	
	/**
	 * Total size and bytes so far, read by proHandler; both feed the percentage shown in pBar.
	 */
	long length;
	int count = 0;
	private Handler proHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				// Falls through into case 1, so setting the maximum also refreshes progress and
				// percentage. Example: count 512 with length 2048 shows 25%.
				case 0:
					pBar.setMax((int) length);
				case 1:
					pBar.setProgress(count);
					int result = count * 100 / (int) length;
					pBar.setMessage(String.valueOf(result) + "%");
					break;
				case 2:
					Toast.makeText(context, context.getString(R.string.download_ok), Toast.LENGTH_LONG).show();
					break;
				case -1:
					String error = msg.getData().getString("error");
					Toast.makeText(context, error, Toast.LENGTH_LONG).show();
					break;
				}
			}
		}
	};


	
	/**
	 * Posts to handler so the cancel and the installer launch run on the handler's thread rather
	 * than the caller's.
	 */
	void down() {
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				update();
			}
		});
	}

	void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens download/acard.apk under external storage with the package-archive type so the
		// system installer handles it.
		intent.setDataAndType(
				Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"/download/acard.apk")),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	
	/**
	 * Collects the text of known child elements into a Version and a LotteryNumber, both created
	 * fresh each time a versions element starts.
	 */
	class MySAXHandler extends DefaultHandler{
		private static final String VERSIONSTRING = "versions";
		private static final String NAME = "name";
		private static final String VERSION = "version";
		private static final String ISUPDATE = "isUpdate";
		private static final String UPGRADEURL = "upgradeURL";
		private static final String WIN_CLIENT = "win_client";
		private static final String CLIENT_NUM = "client_num";
		
		private String tempString;
		Version version = null;
		LotteryNumber lottery = null;
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			
			if(VERSIONSTRING.equals(localName)){
				version = new Version();
				lottery = new LotteryNumber();
			}
			// Remembers the current element name so characters knows which setter receives the
			// text.
			tempString = localName;
		}
		
		public Version getVersion() {
			return version;
		}
		
		public LotteryNumber getLotteryNumber(){
			return lottery;
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			String valueString = new String(ch, start, length);
			
			// Text under an element not listed here, or outside any element, is ignored.
			if(NAME.equals(tempString)){
				version.setName(valueString);
			}else if(VERSION.equals(tempString)){
				version.setVersion(valueString);
			}else if(ISUPDATE.equals(tempString)){
				version.setIsUpdate(valueString);
			}else if(UPGRADEURL.equals(tempString)){
				version.setUpgradeURL(valueString);
			}else if(WIN_CLIENT.equals(tempString)){
				lottery.setWin_client(valueString);
			}else if(CLIENT_NUM.equals(tempString)){
				lottery.setClient_num(valueString);
			}
		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			// Clearing the name keeps whitespace between a closing tag and the next opening tag
			// from overwriting a stored value.
			tempString = null;
		}
	}
}
