/*
 * Builds the quoted key="value" order string for Alipay mobile payment, then signs text with
 * SHA1withRSA over its UTF-8 bytes using the Base64 PKCS#8 key. sign catches every exception and
 * returns "" instead.
 */
package com.GardeLia.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/** Builds and signs the Alipay order string. */
public class AlipayService {
	private static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	private static final String SELLER = "YOUR_ALIPAY_SELLER";
	private static final String NOTIFY_URL = "YOUR_ALIPAY_NOTIFY_URL";
	/** PKCS#8 private key, Base64. */
	private static final String RSA_PRIVATE = "YOUR_ALIPAY_RSA_PRIVATE_KEY";

	public static String getOrderInfo(String subject, String body, String price) {
		// The trade number is the local time down to the second plus a random 0–9999, with no
		// padding. Two orders in the same second collide only if they draw the same number.
		String outTradeNo = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())
				+ new Random().nextInt(10000);
		// Every field except out_trade_no, subject, body and total_fee is constant.
		return "partner=\"" + PARTNER + "\"&seller_id=\"" + SELLER + "\"&out_trade_no=\"" + outTradeNo
				+ "\"&subject=\"" + subject + "\"&body=\"" + body + "\"&total_fee=\"" + price
				+ "\"&notify_url=\"" + NOTIFY_URL + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
	}

	/** SHA1withRSA signature in Base64, or "" when it cannot sign (no key configured). */
	public static String sign(String content) {
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT))));
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on one line; DEFAULT would insert line breaks.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}
}
