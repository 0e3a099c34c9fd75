/*
 * Fetches order data for a payment in the background and hands it to an external payment activity.
 * The number of arguments passed to execute picks one of two server URLs. getUrlData downloads the
 * response into the shared bundle field, and whether bundle is null afterwards decides what
 * onPostExecute does. A progress dialog is shown in onPreExecute and is then replaced by either a
 * failure dialog or the launched payment activity. Each instance runs once, as AsyncTask requires.
 */
package com.symebex.uppay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.AsyncTask;
import android.os.Bundle;

import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.util.DWConstants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Properties;

public class InitTask extends AsyncTask<String,Void,Boolean> {	
	
	/**
	 * Extra keys under which getUrlData stores values in the bundle that becomes the payment
	 * Intent's extras.
	 */
	public static final String USE_TEST_MODE = "UseTestMode";
	
	public static final String SP_ID = "SpId";
	
	public static final String SYS_PROVIDE = "SysProvide";
	
	public static final String PAY_DATA = "PayData";

	public static final String SECURITY_CHIP_TYPE = "SecurityChipType";
	
	private Context mContext = null;
	
	/**
	 * Filled by getUrlData on the worker thread and read in onPostExecute on the UI thread; null
	 * means the download failed or no request was made.
	 */
	private Bundle bundle = null;

	/**
	 * Shared between onPreExecute and onPostExecute so the progress dialog can be dismissed when
	 * the task ends.
	 */
	private AlertDialog dialog;

	public InitTask(Context context) {
		mContext = context;
	}
	
	@Override
	protected void onPreExecute() {			
		   // Non-cancelable, so the user cannot close it while the order is fetched; onPostExecute
		   // dismisses it.
		   dialog = new AlertDialog(mContext){
	        };
	        dialog.setTitle(R.string.uppay_tips);
	        dialog.setMessage(mContext.getString(R.string.uppay_get_order));
	        dialog.setCancelable(false);
	        dialog.show();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Three arguments are price, goods name and uvid, and four are price, name, uid and pid,
		// matching the two UpPay.payOrder overloads. Any other count sends no request and leaves
		// bundle null, which is reported as failure.
		if(params.length == 3){
			String gname = null;
			// The name is URL-encoded so spaces or non-ASCII characters survive the query string;
			// for example "a b" becomes "a+b".
			try {
				gname = URLEncoder.encode(params[1], "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String amount = params[0];
			String uvid = params[2];
			// plat and paytype are fixed query values, while amount and uvid are appended exactly
			// as given.
			String plat = "0";
			String paytype = "1";
			String name = gname;
			String purl = DWConstants.PAA_SERVER_URL_+"paytype="+paytype+"&amount="+amount+"&plat="+plat+"&name="+name+"&uvid="+uvid;
			getUrlData(purl);
		}else if(params.length == 4){
			String gname = null;
			try {
				gname = URLEncoder.encode(params[1], "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String amount = params[0];
			String uid = params[2];
			String pid = params[3];
			String plat = "0";
			String paytype = "1";
			String name = gname;
			String purl = DWConstants.BUY_SERVER_URL_+"paytype="+paytype+"&amount="+amount+"&plat="+plat+"&name="+name+"&uid="+uid+"&pid="+pid;
			getUrlData(purl);
		}

		// The result is an error flag, not a success flag: it is true when bundle is null.
		return (bundle != null) ? false : true;
	}

	/**
	 * Decides whether HTTP should go through the default proxy. It never does with no active
	 * network or on Wi-Fi. On CDMA it does only when a default proxy host and port are set. On
	 * other mobile networks it does when the network's extra info contains "wap".
	 */
	private boolean needSetProxy(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = cm.getActiveNetworkInfo();
		if (mobNetInfo != null && !"WIFI".equals(mobNetInfo.getTypeName())) {
			// CDMA
			if (mobNetInfo.getSubtypeName().toLowerCase().contains("cdma")) {
				if (android.net.Proxy.getDefaultHost() != null
						&& android.net.Proxy.getDefaultPort() != -1)
					return true;
			} else // GPRS
			{
				String extraInfo = mobNetInfo.getExtraInfo();
				if(extraInfo.contains("wap")) return true;
			}
		}
		return false;
	}	

	@Override
	protected void onPostExecute(Boolean isErr) {
		super.onPostExecute(isErr);
		// On failure, the progress dialog is swapped for a non-cancelable message that only the
		// confirm button closes.
		if(isErr){
	       dialog.dismiss();
		   dialog = new AlertDialog(mContext){
		   };
	       dialog.setTitle(R.string.uppay_tips);
           dialog.setMessage(mContext.getString(R.string.uppay_get_order_fail));
           dialog.setButton(mContext.getString(R.string.uppay_confirm), new DialogInterface.OnClickListener() {
	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

           });					 
           dialog.show();	
           dialog.setCancelable(false);
		}else{
			// On success, bundle is non-null here because isErr was false.
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			Intent intent = new Intent();
			intent.putExtras(bundle);
			// Launches the external app's PayActivity by explicit component name, carrying the
			// downloaded pay data and settings as extras.
			intent.setClassName("com.unionpay.uppay", "com.unionpay.uppay.PayActivity");
			mContext.startActivity(intent);
		}
	}

	/**
	 * Downloads url on the worker thread. On success it fills bundle with the response body as
	 * PAY_DATA plus fixed settings. Any exception resets bundle to null, so doInBackground reports
	 * failure.
	 */
	public void getUrlData(String url){	
		 	// Each call starts with a fresh bundle, so an earlier result never leaks into this
		 	// one.
		 	bundle = new Bundle();     
	        try{  
	            URL myURL =new URL(url);
	            boolean isNeedProxy = needSetProxy(mContext);
	        	if(isNeedProxy)
	            {
	        		// The proxy is set in JVM-wide system properties, so it also applies to later
	        		// HTTP connections in the process.
	        		Properties prop = System.getProperties(); 
	        		prop.put("http.proxyHost", android.net.Proxy.getDefaultHost());
	        		prop.put("http.proxyPort", ""+android.net.Proxy.getDefaultPort());            	
	            }
	            URLConnection ucon =myURL.openConnection();
	            // Only the connect phase is bounded, at 80000 ms (80 seconds).
	            ucon.setConnectTimeout(80000);  
	            InputStream is =ucon.getInputStream();  
	            int i =-1;  
	                         
	            ByteArrayOutputStream baos =new ByteArrayOutputStream();  
	            // Copies the body one byte at a time until read returns -1 at end of stream.
	            while((i=is.read())!=-1){  
	                baos.write(i);  
	            }  
	            // toString decodes the bytes with the platform default charset.
	            String payData = baos.toString();           	     
	            bundle.putBoolean(InitTask.USE_TEST_MODE, true); 
	            bundle.putString(InitTask.SP_ID, "0009");	                 
	            bundle.putString(InitTask.SECURITY_CHIP_TYPE, null);
	            bundle.putString(InitTask.SYS_PROVIDE, "00000001");
	            bundle.putString(InitTask.PAY_DATA, payData);
	            is.close();
	            baos.close();
	        }catch(Exception e){  
	        	bundle = null;
	            e.printStackTrace();
	        }   
	}
}
