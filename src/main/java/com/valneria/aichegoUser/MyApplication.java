/*
 * Keeps a process-wide instance set in onCreate, which also starts push registration, image
 * loading, WeChat pay and the map SDK. The current user exists only as JSON in preferences:
 * setUser writes it, and getCurrentUser parses it again on each call and returns null when nothing
 * is stored.
 */
package com.valneria.aichegoUser;

import android.app.Application;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.valneria.aichegoUser.Pay.wechatpay.WXPay;
import com.valneria.aichegoUser.entity.User;
import com.valneria.aichegoUser.pushmessage.XGPushManagerProxy;
import com.valneria.aichegoUser.utils.BitmapHelp;
import com.valneria.aichegoUser.utils.GsonUtils;
import com.valneria.aichegoUser.utils.PreferencesUtil;
import com.lidroid.xutils.util.LogUtils;

public class MyApplication extends Application {
	private static MyApplication instance = null;
	@Override
	public void onCreate() {
		
		super.onCreate();
		instance = this;
		XGPushManagerProxy.autoRegistCommon(this);
		BitmapHelp.initial(this);
		// Turns off xUtils info-level logging for the whole app.
		LogUtils.allowI = false;
		WXPay.initializeWeiXinPay(this);
		SDKInitializer.initialize(getApplicationContext());
		
	}
	
	public static MyApplication getInstance(){
		return instance;
	}
	
	public User getCurrentUser() {
		// An empty default means no stored user, which yields null; re-reading on each call makes
		// a setUser change visible at once.
		String jsonUserData = PreferencesUtil.getString("userJsonData", ""); 
		return TextUtils.isEmpty(jsonUserData) ? null:GsonUtils.parseJson(User.class, jsonUserData);
	}
	
	/**
	 * Gives the user's token when someone is logged in, otherwise the value stored under
	 * deivceTokenId, and an empty string when neither is stored.
	 */
	public String getTokenSafety(){
		User u = getCurrentUser();
		String tokenId = "";
		if(u != null)
			tokenId = u.getToken();
		else
			tokenId = PreferencesUtil.getString("deivceTokenId", "");
		return tokenId;
	}
	
	public void setUser(User u){
		PreferencesUtil.put("userJsonData", GsonUtils.serializeToJson(u));
	}
	
	public boolean isSdcardExist(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
