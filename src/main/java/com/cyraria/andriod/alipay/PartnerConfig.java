/*
 * Keeps fixed merchant settings as string constants: partner and seller IDs, key text, and the
 * name of the plugin apk. Alipay.checkInfo only tests that PARTNER and SELLER are non-null and
 * non-empty, so any non-empty text passes.
 */
package com.cyraria.andriod.alipay;

/**
 * 商户的基本信息<br/> 1、partner和seller获取失败,请检查包名跟签名 2、keystore是商户的证书文件，请改为自己的
 * 3、partner和seller获取失败,请检查包名跟签名。<br/>
 * 4、keystore是商户的证书文件，请改为自己的.<br/>
 * 
 */
public class PartnerConfig {
	// 合作伙伴ID
	public final static String PARTNER = "YOUR_PARTNER_ID";

	// 卖家支付宝帐号
	public final static String SELLER = "YOUR_SELLER_ID";

	// 商户私钥，PKCS8格式
	public final static String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
	
	public final static String RSA_ALIPAY_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDbeE3XDBmM99jLTYfi1uqtPiMcu3nEYWIkn0kRtD1hqyr58chLr8WYjQD53g5JD6EG90x7MQ5Cnxo5WJ0TQIc3bgYrs3+hOkDjg0SaPJut5oFe14qUDxwr2ea5OLmJVaCshqR3r06ajfa2iA2CrLsR7pMirpxaNvkV/uieRdQmzwIDAQAB";
	
	// 安全支付服务apk的名称，必须与assets目录下的apk名称一致
	public final static String ALIPAY_PLUGIN_NAME = "alipay_plugin223_0309.apk";

}
