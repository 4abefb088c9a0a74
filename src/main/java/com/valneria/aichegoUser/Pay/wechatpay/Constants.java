/*
 * Holds the WeChat Pay API key, app ID and merchant number for payment code.
 */
package com.valneria.aichegoUser.Pay.wechatpay;

public class Constants {

	// 商户支付密钥
	public static final String API_KEY = "YOUR_API_KEY";

	// 应用ID
	public static final String APP_ID = "YOUR_APP_ID";

	// 商户号
	public static final String MCH_ID = "";

	
	
}
