/*
 * Runs an Alipay payment for the Activity it is given. The constructor uses MobileSecurePayHelper
 * to look for the pay service, and if it is present, checks the partner and seller settings.
 * Either payOrder builds a query URL and calls getUrlData. getUrlData downloads the order text,
 * strips its XML wrapper and passes the text to MobileSecurePayer.pay along with mHandler. The
 * payment result then comes back as a message to mHandler, which closes the progress dialog opened
 * by getUrlData, checks the signature and shows the outcome in a dialog.
 */
package com.cyraria.andriod.alipay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.andriod.util.SystemUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * 	Alipay.java
 * 
 *  Description: Alipay利用模块
 * 
 */
public class Alipay {
	// alipay对象在初始化时所传送的Activity对象一般为被调用所在的Activity
	private Activity mContext = null;
	// 支付模块
	private MobileSecurePayHelper mspHelper;
	// 进度条
	private ProgressDialog proDialog;
	
	// 支付宝支付结果处理
    private Handler mHandler = new Handler() {
        // Parses the result string carried in msg.obj. The cast throws if obj is not a String, and
        // the outer catch only logs that.
        public void handleMessage(Message msg) {
        	try {
        		// Runs before the switch, so the progress dialog closes for every message,
        		// including ones whose what value is not handled.
        		closeProgress();

        		// 返回结果
				String strRet = (String)msg.obj;

                switch (msg.what) {
                // Case 1 equals AlixId.RQF_PAY (BASE_ID 0 + 1), the request code that getUrlData
                // passes to pay.
                case 1:
                	// Both strings are first used only for their markers. memo is then overwritten
                	// with the extracted value. For example, with "memo={9000};result=...", the
                	// start is 0 + 6 = 6, "};result=" is found at 10, and substring(6,10) gives
                	// "9000". If either marker is missing, indexOf returns -1 and substring
                	// throws.
                	String memo = "memo={";
                	String result = "};result=";
                    try {
                    	// 获取参数<memo=>的下标
                        int imemoStart = strRet.indexOf("memo=");
                        // 位移到实际的值
                        imemoStart += memo.length();
                        // 获取参数<};result=>的下标
                        int imemoEnd = strRet.indexOf(result);
                        // 获取memo参数的内容
                        memo = strRet.substring(imemoStart, imemoEnd);

                        // 对返回的结果进行验签
                        ResultChecker resultChecker = new ResultChecker(strRet);
                        // 验签信息不同则提示失败
                        if (resultChecker.checkSign() == 1) {
                        	// A checkSign result of 1 counts as a failed signature. The break
                        	// skips the status dialogs but still reaches super.handleMessage.
                        	BaseHelper.showDialog(mContext,
                    				mContext.getString(R.string.title),
                    				mContext.getResources()
                    						.getString(R.string.check_sign_failed),
                    				android.R.drawable.ic_dialog_alert);
                        	break;
                        }
                        
                        // memo=9000 表示返回成功
                        if("9000".equals(memo)) {
                        	BaseHelper.showDialog(mContext,
            						mContext.getString(R.string.title),
            						mContext.getResources()
            							.getString(R.string.buy_msg), R.drawable.infoicon);
                        }
                        else {
                        	BaseHelper.showDialog(mContext, mContext.getString(R.string.title), memo,
                        			R.drawable.infoicon);
                        }
                    } catch (Exception e) {
                    	// Any parse or check error falls back to showing the raw result string.
                    	SystemUtil.Log(e);
                    	BaseHelper.showDialog(mContext, mContext.getString(R.string.title), strRet,
                    			R.drawable.infoicon);
                    }
                	break;
                default:
                	break;
                }
                
                super.handleMessage(msg);
			} catch (Exception e) {
				SystemUtil.Log(e);
			}
        }
    };
	
	/**
	 * 构造函数
	 * 
	 * @param context
	 * 			activity对象
	 */
	public Alipay(Activity context) {
		mContext = context;
        mspHelper = new MobileSecurePayHelper(mContext);

        // If the pay service is not found, the constructor returns without running checkInfo.
        boolean isMobile_spExist = mspHelper.detectMobile_sp();
        if (!isMobile_spExist)
            return;

        // An empty configuration only shows a dialog. The object is still built and payOrder can
        // still be called.
        if (!checkInfo()) {
            BaseHelper.showDialog(mContext, mContext.getString(R.string.title),
            		mContext.getString(R.string.pay_title), R.drawable.infoicon);
        }
	}
	
	/**
     * 请求订单并支付
     * 
     * @param amount
     *            订单的金额
     * @param name
     *            订单的名称
     * @param uvid
     * 			  用户唯一标识
     */
    public void payOrder(String amount, String name, String uvid) {
    	// 请求参数UTF-8编码
    	try {
    		// Only name is URL-encoded. amount and uvid go into the query unchanged. If encoding
    		// fails, name stays as passed in.
    		name = URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// 请求服务器
		String reqStr = DWConstants.PAA_SERVER_URL_ + "paytype=" + 0
				+ "&amount=" + amount + "&plat=" + 0 + "&name=" + name
				+ "&uvid=" + uvid;	
		// 获取服务端数据
		getUrlData(reqStr);
    }
	
	/**
     * 请求订单并支付
     * 
     * @param amount
     *            订单的金额
     * @param name
     *            订单的名称
     * @param uid
     * 			  用户唯一标识
     * @param pid
     * 			  商品唯一标识
     * @param num
     * 			  商品数量
     */
    public void payOrder(String amount, String name, String uid, String pid, String num) {
    	// 请求参数UTF-8编码
    	try {
    		// Same flow as the other payOrder, but it uses BUY_SERVER_URL_ and adds the uid, pid
    		// and num parameters.
    		name = URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// 请求服务器
		String reqStr = DWConstants.BUY_SERVER_URL_ + "paytype=" + 0
				+ "&amount=" + amount + "&plat=" + 0 + "&name=" + name
				+ "&uid=" + uid + "&pid=" + pid + "&num=" + num;	
		// 获取服务端数据
		getUrlData(reqStr);
    }

    /**
     * check the account info
     * 验证功能
     * 
     * @return
     */
    private boolean checkInfo() {
    	// 客户号
        String partner = PartnerConfig.PARTNER;
        // 卖家账号
        String seller = PartnerConfig.SELLER;

        // Both values must be non-null and non-empty for this to return true.
        if ((partner != null && partner.length() > 0)
                && (seller != null && seller.length() > 0))
            return true;

        return false;
    }
    
    /**
     * 获取服务端数据
     * 
     * @param reqUrl
     * 			请求的地址HTTP请求
     */
    public void getUrlData(String reqUrl) {
		// Network I/O runs on the calling thread. The connection gets a 20-second connect timeout.
		try {
			// 设定地址
			URL url = new URL(reqUrl);
			// 获取url
			URLConnection ucon = url.openConnection();
			// 设定超时时间
			ucon.setConnectTimeout(20000);
			// 获取流
			InputStream is = ucon.getInputStream();
			// 转换为字节Array
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			// Reads one byte at a time until read returns -1 at end of stream.
			while (true) {
				// 读取数据
				int i = is.read();
				if (i == -1) {
					break;
				}
				// 转换为字节数组
				baos.write(i);
			}
			
			// The fixed wrapper is cut off by length. The 26-character prefix and 22-character
			// suffix are removed, so a 51-character response holding "ABC" gives substring(26,29)
			// = "ABC". A response shorter than the wrapper makes substring throw, which leads to
			// the toast below.
			String mOrderInfo = baos.toString();
			// 获取"<alipays><alipay><![CDATA["的长度
			int start = "<alipays><alipay><![CDATA[".length();
			// 获取"]]></alipay></alipays>"的总长度
			int end = mOrderInfo.length() - "]]></alipay></alipays>".length();
			// 获取参数值
			mOrderInfo = mOrderInfo.substring(start, end);
			
			// A progress dialog appears only if pay returns true. mHandler closes it when the
			// result message arrives.
			MobileSecurePayer msp = new MobileSecurePayer();
			// 开始支付宝支付
			boolean bRet = msp.pay(mOrderInfo, mHandler,
					AlixId.RQF_PAY, mContext);

			// 成功开启则支付宝支付
			if (bRet) {
				// 关闭进度对话框
				closeProgress();
				// 显示支付进度
				proDialog = BaseHelper.showProgress(mContext, null,
						mContext.getString(R.string.now_pay),
						false, true);
			}
			
			is.close();
			baos.close();
		}
		catch(Exception e) {
			// Any failure here, such as a bad URL, a network error or a short response, shows the
			// order-fetch failure toast.
			Toast.makeText(mContext, R.string.uppay_get_order_fail, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
    }
    
    /**
     * 关闭进度条
     */
    void closeProgress() {
    	try {
			// Setting the field to null makes repeated calls do nothing.
			if (proDialog != null) {
				proDialog.dismiss();
				proDialog = null;
			}
    	} catch (Exception e) {
			SystemUtil.Log(e);
		}
    }
}
