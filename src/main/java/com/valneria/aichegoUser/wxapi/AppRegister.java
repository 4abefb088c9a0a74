/*
 * Each time this receiver gets a broadcast, it creates a WeChat API handle for the app id, logs it
 * and registers the app with that id.
 */
package com.valneria.aichegoUser.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
		Log.i("", "------已注册微信支付API appid:YOUR_WECHAT_APP_ID");  
		api.registerApp("YOUR_WECHAT_APP_ID");
	}
}
