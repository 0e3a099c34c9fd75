/*
 * Verifies the signature in a payment result string with SHA1withRSA and the public key in
 * PartnerConfig. It takes the text between "result={" and the last "}" and treats everything
 * before "&sign_type=" as the signed content. The signature is the rest after "&sign=", with
 * quotes removed.
 */
package com.cyraria.andriod.alipay;

import android.util.Base64;

import com.cyraria.andriod.util.SystemUtil;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 用支付宝公钥验证支付结果result={...}里的签名
 */
public class ResultChecker {
	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	private String mContent;

	public ResultChecker(String content) {
		mContent = content;
	}

	public int checkSign() {
		int retVal = RESULT_CHECK_SIGN_SUCCEED;
		try {
			int start = mContent.indexOf("result={");
			if (start < 0) {
				return RESULT_INVALID_PARAM;
			}
			// For result={a=1&sign_type="RSA"&sign="XYZ"}, signContent becomes a=1 and sign
			// becomes XYZ; if the last brace comes before start, substring throws and
			// RESULT_INVALID_PARAM is returned.
			String result = mContent.substring(start + "result={".length(), mContent.lastIndexOf("}"));
			int signTypeIndex = result.indexOf("&sign_type=");
			int signIndex = result.indexOf("&sign=");
			// 没有签名的结果（如未付款）不需验签
			if (signTypeIndex < 0 || signIndex < 0) {
				return retVal;
			}
			String signContent = result.substring(0, signTypeIndex);
			// The signature runs to the end of the result, so it must be the last field.
			String sign = result.substring(signIndex + "&sign=".length()).replace("\"", "");
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(
					PartnerConfig.RSA_ALIPAY_PUBLIC, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initVerify(pubKey);
			signature.update(signContent.getBytes("utf-8"));
			if (!signature.verify(Base64.decode(sign, Base64.DEFAULT))) {
				retVal = RESULT_CHECK_SIGN_FAILED;
			}
		} catch (Exception e) {
			// Any parsing or crypto failure, including null content, gives RESULT_INVALID_PARAM.
			retVal = RESULT_INVALID_PARAM;
			SystemUtil.Log(e);
		}
		return retVal;
	}
}
