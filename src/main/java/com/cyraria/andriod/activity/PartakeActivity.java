/*
 * Shows a share screen that posts a merchant offer, built from intent extras, to WeChat, Sina
 * Weibo or Tencent, or hands it to an SMS contact picker. Every channel takes its text from
 * weiboText, which joins the merchant name, a share-type label, optional merchant info, server
 * share text when it is switched on, and a tracking link from getURl. Weibo and Tencent tokens
 * live in the private preferences "sinaWeibo" and "qqweibo". When no token is stored, an
 * authorization flow runs first, and its result (succeedHandler for Sina, the AuthReceiver
 * broadcast for Tencent) resumes the post. Post results come back through uploadEndHandler.
 */
package com.cyraria.andriod.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.activity.util.ShareHandler;
import com.cyraria.andriod.activity.util.SinaWeibo;
import com.cyraria.andriod.util.DWConstantVariable;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;
import com.tencent.tauth.TAuthView;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.bean.OpenId;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weixin.api.SendToWX;
import com.weixin.api.WXcallBackInterface;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * 分享型页面
 * */
public class PartakeActivity extends Activity implements WXcallBackInterface {

	/**
	 * Permission list sent as the "scope" extra of the Tencent authorization intent that auth
	 * builds.
	 */
	private String scope = "get_user_info,get_user_profile,add_share,add_topic,list_album,upload_pic,add_album"; 
	/**
	 * Created and registered in onCreate through registerIntentReceivers, and unregistered in
	 * onDestroy.
	 */
	private AuthReceiver receiver;
	
    /**
     * These fields are copied from the intent extras and stay null when the activity starts
     * without extras or a key is absent.
     */
    String ismsg;
    String uid;
    String upid;
    String udid;
    String uvid;
    String touid;
	/**
	 * Remote image URL: it locates the locally cached copy of the picture and is also sent as the
	 * Tencent "images" value.
	 */
	String url;
	String type;
	String mcid;
	/**
	 * Share-type code: "0" and "3" produce tracking links in getURl and ShareURL, any other value
	 * falls back to the about-us URL, and shareWeiBo maps it to a text label.
	 */
	String share;
	String isprise;
	String latitude;
	String longitude;
	String endtime;
	String merchantinfo;
	String merchantName;
	SendToWX WX_send;
	ShareHandler shareHandler;
	
	/*
	 * 下载目录
	 * */
	File cacheDir=null;
	String userId;
	String password;
	
	TextView title;


    CurrentUserDBHelper currentUserDBHelper;
	
	
	private LoginActivity mActivity ;
	
	Button weiXin;
	Button sina;
	Button tx;
	Button msm;
	
	Context ctx;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.partake);
		
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
        	ismsg = bundle.getString("ismsg");
            uid = bundle.getString("uid");
		    upid = bundle.getString("upid");
		    udid = bundle.getString("udid");
		    uvid = bundle.getString("uvid");
		    mcid = bundle.getString("mcid");
		    touid = bundle.getString("touid");
            share = bundle.getString("share");
            url = bundle.getString("url");
            type = bundle.getString("type");
            isprise = bundle.getString("isprise");
            latitude = bundle.getString("latitude");
            longitude = bundle.getString("longitude");
            endtime = bundle.getString("endtime");
            merchantinfo = bundle.getString("merchantinfo");
            merchantName = bundle.getString("merchantName");
        }

        
        mActivity = new LoginActivity();
        ctx = this;
        // Supplies the current uid for tracking links and the current username for the SMS screen.
        currentUserDBHelper =new CurrentUserDBHelper(this.getApplicationContext(), "currentUserDBHelper", null, DWConstants.SQLite_VERSION);
        
        title=(TextView) findViewById(R.id.partake_title);
        title.setText(R.string.recommend);
		weiXin=(Button) findViewById(R.id.partake_weixin);
		sina=(Button) findViewById(R.id.partake_sina);
		tx=(Button) findViewById(R.id.partake_tx);
		msm=(Button) findViewById(R.id.partake_msm);
		
		tx.setOnClickListener(txBtn);
		msm.setOnClickListener(msmBtn);
		weiXin.setOnClickListener(weixinBtn);
		sina.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // "none" is the default that marks a missing token; SinaWeibo is given
                // succeedHandler so the post can resume once authorization finishes.
                SharedPreferences settings = PartakeActivity.this.getSharedPreferences("sinaWeibo", Context.MODE_PRIVATE); 
                String token = settings.getString("token","none");
                String expires_in =settings.getString("expires_in","none");
                if(settings.getString("token","none").equals("none")){//没授权则打开授权窗口
                    try {
                        new SinaWeibo(PartakeActivity.this, succeedHandler);
                      } catch (Exception e) {
                          e.printStackTrace();
                     }
                }else{//已授权则更新微博
                    sina(token, expires_in);
                }
            }
        });
		
        // Registered here so the Tencent authorization broadcast reaches AuthReceiver while this
        // activity is alive.
        registerIntentReceivers();
		
        //微信分享实例化
        WX_send=SendToWX.getInstance(this);
		// The callback delivers onWXShareSuccess or onWXShareFaild back to this activity.
		WX_send.setCallback(this);
		
		if (mcid !=null) {
			ShareHandler.getMcid(this.getApplicationContext(), mcid);
		}
		
		
	}
	
	//微信分享
	OnClickListener weixinBtn = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int flag =0;
			// Without WeChat installed, only a toast is shown and nothing is sent.
			if (!WX_send.isWXInstalled()) {
	        	//判断是否安装了微信
	        	Toast.makeText(PartakeActivity.this , getString(R.string.wx_no_Installed),Toast.LENGTH_SHORT).show();
	        
	        }else{
				String title = merchantName;
				String message = weiboText();
				message.trim();
				Bitmap bmp = null;
				try {
					try {
						// The part of url after "/static/" becomes a path under .dwcache on
						// external storage, so ".../static/a/b.jpg" maps to ".dwcache/a/b.jpg". A
						// url without "/static/" makes index 1 out of range, which drops into the
						// fallback below. When storage is not mounted, bmp stays null.
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							cacheDir = new File(Environment.getExternalStorageDirectory(), ".dwcache/" + url.split("/static/")[1]);
							if(cacheDir.exists()){
								//decodeFile解码无效时候，不能抛出异常，导致空指针null
								bmp = BitmapFactory.decodeFile(cacheDir.toString());
							}else{
								bmp = BitmapFactory.decodeResource(getResources(),
										R.drawable.icon); 
							}
						}
					} catch (Exception e) {
						try {
							cacheDir = new File(Environment.getExternalStorageDirectory(), ".dwcache/" + "ddmap/" +url.substring(url.lastIndexOf(url.split("/")[3], url.length()), url.length()));
							if(cacheDir.exists()){
								//decodeFile解码无效时候，不能抛出异常，导致空指针null
								bmp = BitmapFactory.decodeFile(cacheDir.toString());
							}else{
								bmp = BitmapFactory.decodeResource(getResources(),
										R.drawable.icon); 
							}
						} catch (Exception exception) {
							
							// Any further failure falls back to the bundled app icon.
							bmp = BitmapFactory.decodeResource(getResources(),
									R.drawable.icon); 
						}
					}
				} catch (OutOfMemoryError e) {
					if (flag != 0 && !bmp.isRecycled()) {   
						bmp.recycle();   
					}
					Toast.makeText(PartakeActivity.this, "空间不足!", Toast.LENGTH_LONG).show();
					return;
				}
				// WeChat receives the plain ShareURL link rather than the Base64 tracking link
				// built by getURl.
				WX_send.sendURLToWX(ShareURL(share,upid), bmp, title, message);
	        }
		}
	};
	/**
	 * upid is appended as is, so share "3" with upid "12" gives WEIXIN_VIP + "12"; a null or any
	 * other code gives the about-us URL.
	 */
	private String ShareURL(String share,String upid){
		if ("0".equals(share)) {
			return DWConstants.WEIXIN_DISCOUNT+upid;
		}else if("3".equals(share)){
			return DWConstants.WEIXIN_VIP+upid;
		}else{
			return getString(R.string.abooutus_url);
		}
		
	}
	
	/**
	 * Calls share.equals first, so share must be non-null. For codes "0" and "3" it builds a query
	 * of pid, mcid, uid and vway, Base64-encodes its UTF-8 bytes, and appends the result to
	 * SHARE_MERCHANT or SHARE_VIP. Any other code, or a failed encoding, returns the about-us URL.
	 */
	private String getURl(){
		String pramater = "";
		String url = "";
		if (share.equals("0") || share.equals("3")) {
			// A null upid or mcid is concatenated as the literal text "null".
			url =  "pid="+ upid +"&mcid=" + mcid +"&uid="+ SystemUtil.isStringNull(currentUserDBHelper.getCurrentUid()) + "&vway=" + share;
			try {
				pramater = SystemUtil.base64Encode(url.getBytes("UTF8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return getString(R.string.abooutus_url);
			}
		}
		if ("0".equals(share)) {
			return DWConstants.SHARE_MERCHANT+pramater;
		}else if("3".equals(share)){
			return DWConstants.SHARE_VIP+pramater;
			
		}else{
			return getString(R.string.abooutus_url);
		}
		
	}
	
	
	//短信
	OnClickListener msmBtn = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Forwards the share context plus the current username to the roster screen. CLEAR_TOP
			// reuses an existing instance of that screen in the task. share, mcid and the
			// coordinates are not passed on.
			Intent intent = new Intent();
			intent.setClass(PartakeActivity.this, UserRostersTabBarActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("ismsg", ismsg);
			intent.putExtra("uid", uid);
			intent.putExtra("upid", upid);
			intent.putExtra("udid", udid);
			intent.putExtra("uvid", uvid);
            intent.putExtra("touid", touid);
            intent.putExtra("url", url);
            intent.putExtra("type", type);
            intent.putExtra("isprise", isprise);
            intent.putExtra("endtime", endtime);
            intent.putExtra("merchantinfo", merchantinfo);
            intent.putExtra("merchantName", merchantName);
            intent.putExtra("username", currentUserDBHelper.getCurrentUserName());
			startActivity(intent);
			
		}
	};
	//腾讯微博
	OnClickListener txBtn = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The preference check and the dispatch to auth or qqWeibo run on a new background
			// thread.
			UpdateStatusQQ update = new UpdateStatusQQ();
			update.start();
		}
	};

	class UpdateStatusQQ extends Thread{
		public void run(){
			SharedPreferences sp = ctx.getSharedPreferences("qqweibo", Context.MODE_PRIVATE);
			if(sp.getString("mAccessToken", "none").equals("none")){//没授权则打开授权窗口
				// Opens the authorization page; the token arrives later through the
				// com.tencent.auth.BROWSER broadcast handled by AuthReceiver.
				auth("YOUR_QQ_APP_ID","_self");
			}else{//已授权则更新微博
				qqWeibo(sp.getString("mAccessToken", "none"),sp.getString("mOpenId", "none"));
			}
		}
	}
	/**
	 * Resumes a Sina post after authorization: only what==1 is acted on, and the token is re-read
	 * from preferences before posting.
	 */
	Handler succeedHandler = new Handler(){
	    public void  handleMessage(Message msg) {
	        super.handleMessage(msg);
	        if(msg.what==1){
	            SharedPreferences settings = PartakeActivity.this.getSharedPreferences("sinaWeibo", Context.MODE_PRIVATE); 
	            String token = settings.getString("token","none");
	            String expires_in =settings.getString("expires_in","none");
	            if(!settings.getString("token","none").equals("none")){//已授权则更新微博
	                sina(token, expires_in);
	            }
	        }
	        
	    }
	};
	/**
	 * Receives 1 when a Sina or Tencent post succeeds and 0 on any failure. On success it records
	 * the share through ShareHandler with the Weibo channel constant and the coordinates.
	 */
	Handler uploadEndHandler = new Handler() {
         public void handleMessage(Message msg) {
             super.handleMessage(msg);
             if(msg.what==1){
                 Toast.makeText(PartakeActivity.this, getString(R.string.weibo_login_succeed), 2000).show();
                 shareHandler = ShareHandler.getInstance(PartakeActivity.this.getApplicationContext(),DWConstantVariable.VWAYWEIBO, share,merchantinfo,merchantName,SystemUtil.isStrNull(latitude),SystemUtil.isStrNull(longitude));
             }else{
                 Toast.makeText(PartakeActivity.this, getString(R.string.weibo_login_error), 2000).show();
             }
     
         }
    };
	/**
	 * Stores the token in the static DWConstantVariable.accessToken, then locates the cached image
	 * the same way the WeChat path does. It uploads with the picture when the file exists and
	 * otherwise posts text only. Every outcome is reported to uploadEndHandler.
	 */
	private void sina(String token,String expires_in){
        DWConstantVariable.accessToken=new Oauth2AccessToken(token,expires_in);
        final StatusesAPI api=new StatusesAPI(DWConstantVariable.accessToken);
        String sina =weiboText();
        try{
            // cacheDir is a field shared with the WeChat listener, so when storage is unmounted it
            // keeps whatever an earlier click left, or null.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                cacheDir = new File(Environment.getExternalStorageDirectory(), ".dwcache/" + url.split("/static/")[1]);
            }
         
        }catch(Exception e){
            try {
                // If the fallback path also fails, a text-only status is posted and the method
                // returns before the upload step.
                cacheDir = new File(Environment.getExternalStorageDirectory(), ".dwcache/"  + "ddmap/"+url.substring(url.lastIndexOf(url.split("/")[3], url.length()), url.length()));
            } catch (Exception exception) {
                exception.printStackTrace();
                
                //无图片时只发文字微博
                api.update(sina,
                        null, null,
                        new RequestListener(){

                            @Override
                            public void onIOException(IOException arg0) {
                                uploadEndHandler.sendEmptyMessage(0);
                            }

                            @Override
                            public void onError(WeiboException arg0) {
                                uploadEndHandler.sendEmptyMessage(0);
                            }

                            @Override
                            public void onComplete(String arg0) {
                                uploadEndHandler.sendEmptyMessage(1);
                            }
                            
                        });
                return;
            } 
            
        } 
        try{
            // A missing file is turned into an exception so that the catch below posts text only.
            if (cacheDir == null || !cacheDir.exists()) throw new IOException("image not cached");
            //带图片发微博
            api.upload(sina,
                    cacheDir.toString(), null, null, new RequestListener(){
    
                        @Override
                        public void onIOException(IOException arg0) {
                            uploadEndHandler.sendEmptyMessage(0);
                        }
    
                        @Override
                        public void onError(WeiboException arg0) {
                            uploadEndHandler.sendEmptyMessage(0);
                        }
    
                        @Override
                        public void onComplete(String arg0) {
                            uploadEndHandler.sendEmptyMessage(1);
                        }
                        
                    });
        }catch(Exception e){
            e.printStackTrace();
                
                //无图片时只发文字微博
                api.update(sina,
                        null, null,
                        new RequestListener(){

                            @Override
                            public void onIOException(IOException arg0) {
                                uploadEndHandler.sendEmptyMessage(0);
                            }

                            @Override
                            public void onError(WeiboException arg0) {
                                uploadEndHandler.sendEmptyMessage(0);
                            }

                            @Override
                            public void onComplete(String arg0) {
                                uploadEndHandler.sendEmptyMessage(1);
                            }
                            
                        });
        }
        
        
    }
	
	/**
	 * When the server share setting exists and its onoff is "1", the text is merchant name + type
	 * label + optional merchant info + server share text + link. Otherwise it is
	 * weibo_use_discount + "[name]" + label + optional info + weibo_login + link. A null
	 * merchantName is concatenated as "null".
	 */
	private String weiboText(){
		String sina = "";
		if (!(ShareHandler.getShareset() == null) && "1".equals(ShareHandler.getShareset().getOnoff())) {
			sina = ShareHandler.getShareset().getSharetext()+getURl();
			if (merchantinfo == null) {
				sina = merchantName+shareWeiBo(share)+ShareHandler.getShareset().getSharetext()+getURl();
			}else{
				sina = merchantName+shareWeiBo(share)+merchantinfo+ShareHandler.getShareset().getSharetext()+getURl();
			}
		}else if(merchantinfo==null){
			sina = getString(R.string.weibo_use_discount)+ "[" + merchantName +"]"+shareWeiBo(share)+getString(R.string.weibo_login)+getURl();
		}else{
			sina = getString(R.string.weibo_use_discount)+ "[" + merchantName +"]"+shareWeiBo(share)+merchantinfo+getString(R.string.weibo_login)+getURl();
		}
		return sina;
	}
	/**
	 * A null code and any unlisted code both get the same discount label as "0".
	 */
	private String shareWeiBo(String share){
		if ("0".equals(share)) {
			return getString(R.string.weibo_discount);
		}else if("3".equals(share)){
			return getString(R.string.weibo_vip);
		}else if("4".equals(share)){
			
			return getString(R.string.weibo_special);
		}else if("6".equals(share)){
			return getString(R.string.weibo_merchant_pay);
		}else{
			return getString(R.string.weibo_discount);
		}
		
	}
	
	/**
	 * Handles the Tencent authorization broadcast. When access_token is present, it fetches the
	 * open id through TencentOpenAPI.openid. On success it then, on the UI thread, saves both
	 * values under "qqweibo" and posts immediately. A failed lookup does nothing.
	 */
	public class AuthReceiver extends BroadcastReceiver{
		
		public String mAccessToken;
		public String mOpenId;
		@Override
		public void onReceive(Context context, Intent intent) { 
			Bundle extras = intent.getExtras();
			String accessToken  = extras.getString("access_token");
			
			if(accessToken !=null){
				mAccessToken = accessToken;
				TencentOpenAPI.openid(accessToken, new com.tencent.tauth.http.Callback() {
					@Override
					public void onSuccess(final Object obj) {
						
						PartakeActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								 mOpenId = ((OpenId)obj).getOpenId();
								 SharedPreferences sp = ctx.getSharedPreferences("qqweibo", Context.MODE_PRIVATE);
								 SharedPreferences.Editor editor = sp.edit();
								 editor.putString("mAccessToken", mAccessToken);
								 editor.putString("mOpenId", mOpenId);
								 // commit writes synchronously, so the next tap of the Tencent
								 // button finds the token and skips authorization.
								 editor.commit();//确认保存
								 qqWeibo(mAccessToken,mOpenId);
							}
						});
					}
					@Override
					public void onFail(int ret, String msg) {
			
						PartakeActivity.this.runOnUiThread(new Runnable() {
							public void run() {
							}
						});
						
					}
				});
			}
		}
	};
	/**
	 * target and appid pass straight through as the "target" and "client_id" extras of TAuthView.
	 */
	private void auth(String appid,String target){
			//调用授权页面
			Intent intent = new Intent( this,TAuthView.class);
			intent.putExtra("client_id", appid);//您自己的appid
			intent.putExtra("scope", scope);
			intent.putExtra("target", target);
			intent.putExtra("callback", "tencentauth://auth.qq.com");//腾讯微博会回调到您自己设置的回调网址
			startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; leaving a receiver registered past destruction
		// leaks it.
		if (receiver != null) {
			unregisterIntentReceivers();
		}
	}
	private void registerIntentReceivers() {
		receiver=new AuthReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.tencent.auth.BROWSER");
		registerReceiver(receiver,filter);
	}
	private void unregisterIntentReceivers() {
		unregisterReceiver(receiver);
	}
	/**
	 * Builds the addShare bundle: the merchant name as title, the getURl tracking link,
	 * weibo_login as comment, weiboText as summary, and the raw image url.
	 */
	public void qqWeibo(String mAccessToken,String mOpenId){
					Bundle bundle = new Bundle();
					
					String comment = getString(R.string.weibo_login);
					String summary = weiboText();
					summary.trim();
					comment.trim();
					String images = url;
					bundle.putString("title", merchantName); 
					bundle.putString("url", getURl());
					bundle.putString("comment", comment);
					bundle.putString("summary", summary);
					bundle.putString("images", images);
					bundle.putString("type", "4");
					
					TencentOpenAPI.addShare(mAccessToken, DWConstantVariable.mAppid, mOpenId, bundle, new com.tencent.tauth.http.Callback() {
						@Override
						public void onSuccess(Object obj) {
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									uploadEndHandler.sendEmptyMessage(1);
								}
							});
							
						}
						@Override
						public void onFail(int ret, String msg) {
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Dropping the stored token on failure makes the next tap go
									// through authorization again.
									ctx.getSharedPreferences("qqweibo", Context.MODE_PRIVATE).edit().remove("mAccessToken").commit();
									uploadEndHandler.sendEmptyMessage(0);
								}
							});
						}
					});
				
	
	}
	@Override
	public void onWXShareSuccess() {
		// Records a successful WeChat share, passing channel code 2 with the share context and
		// coordinates.
		shareHandler = ShareHandler.getInstance(PartakeActivity.this.getApplicationContext(), 2,share,merchantinfo,merchantName,SystemUtil.isStrNull(latitude),SystemUtil.isStrNull(longitude));

	}
	@Override
	public void onWXShareFaild() {
		
	}

}
