/*
 * Builds the parameter map for an app payment order, then turns it into two strings: the
 * URL-encoded parameter list and a sign parameter computed over the same keys. Both sort the keys
 * the same way, so the signed text and the sent text list fields in the same order.
 */
package com.lornedex.count.utils;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 支付宝订单参数与签名
 */
public class OrderInfoUtil2_0 {

	/**
	 * 构造支付订单参数
	 * 
	 * @param app_id 签约的合作者ID
	 * @param rsa2 true 用 RSA2 签名, false 用 RSA
	 */
	public static Map<String, String> buildOrderParamMap(String app_id, boolean rsa2) {
		Map<String, String> keyValues = new HashMap<String, String>();
		keyValues.put("app_id", app_id);
		// out_trade_no is the current time in milliseconds, written inside a JSON string.
		keyValues.put("biz_content", "{\"product_code\":\"QUICK_MSECURITY_PAY\",\"out_trade_no\":\""
				+ System.currentTimeMillis() + "\"}");
		keyValues.put("charset", "utf-8");
		keyValues.put("method", "alipay.trade.app.pay");
		keyValues.put("sign_type", rsa2 ? "RSA2" : "RSA");
		// Locale.US keeps the digits and separators ASCII whatever the device locale is.
		keyValues.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		keyValues.put("version", "1.0");
		return keyValues;
	}

	/**
	 * 订单参数: key=value(URL编码) 以 & 连接
	 */
	public static String buildOrderParam(Map<String, String> map) {
		List<String> keys = new ArrayList<String>(map.keySet());
		// Keys are sorted in String order: app_id, biz_content, charset, method, sign_type,
		// timestamp, version.
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			// Values are URL-encoded here but signed raw in getSign; keys are encoded in neither.
			sb.append(key).append("=").append(encode(map.get(key)));
		}
		return sb.toString();
	}

	/**
	 * 对订单参数签名, 返回 "sign=..."; 没有私钥或签名失败时签名为空
	 */
	public static String getSign(Map<String, String> map, String rsaKey, boolean rsa2) {
		List<String> keys = new ArrayList<String>(map.keySet());
		Collections.sort(keys);
		StringBuilder content = new StringBuilder();
		for (String key : keys) {
			if (content.length() > 0) {
				content.append("&");
			}
			content.append(key).append("=").append(map.get(key));
		}
		String sign = "";
		// A null or empty key skips signing, and the method returns sign= with nothing after it.
		if (rsaKey != null && rsaKey.length() > 0) {
			try {
				// rsaKey is a Base64 PKCS#8 private key.
				PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT));
				PrivateKey priKey = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
				Signature signature = Signature.getInstance(rsa2 ? "SHA256WithRSA" : "SHA1WithRSA");
				signature.initSign(priKey);
				signature.update(content.toString().getBytes("UTF-8"));
				// NO_WRAP keeps the Base64 on one line before it is URL-encoded.
				sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
			} catch (Exception e) {
				// Any failure, such as a malformed key, leaves sign empty.
				e.printStackTrace();
			}
		}
		return "sign=" + encode(sign);
	}

	private static String encode(String value) {
		try {
			// null becomes an empty value. UTF-8 is always supported, so the catch only covers the
			// declared exception.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
