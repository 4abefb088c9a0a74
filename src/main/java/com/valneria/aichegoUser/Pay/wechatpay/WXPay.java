package com.valneria.aichegoUser.Pay.wechatpay;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The WeChat Pay API of the app. The answer of a payment arrives at wxapi.WXPayEntryActivity.
 */
public class WXPay {

	/**
	 * Null until initializeWeiXinPay runs; pay and getAPI before that find no API.
	 */
	private static IWXAPI api;

	public static void initializeWeiXinPay(Context context) {
		api = WXAPIFactory.createWXAPI(context, Constants.APP_ID);
		// Registers the same APP_ID the API was created with.
		api.registerApp(Constants.APP_ID);
	}

	public static IWXAPI getAPI() {
		return api;
	}

	/**
	 * Throws NullPointerException if initializeWeiXinPay has not run.
	 */
	public static void pay(PayReq req) {
		api.sendReq(req);
	}
}
