/*
 * Runs at startup with the action bar hidden. It registers the device with the server, then tries
 * a silent login if a saved user exists, and finally opens the main screen and closes itself.
 * Steps are chained as events passed to sendMessageDelay with 200 and handled in messageEvent, and
 * every path, on success or failure, ends in START_APP. Saved preferences decide the path:
 * "userJsonData" gates any login, and "thirdToken" chooses a third-party login over an account
 * login.
 */
package com.valneria.aichegoUser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.valneria.aichegoUser.base.BaseActivity;
import com.valneria.aichegoUser.entity.User;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.DeviceRegistCallBack;
import com.valneria.aichegoUser.net.callback.LoginCallBack;
import com.valneria.aichegoUser.net.callback.ThirdLoginCallback;
import com.valneria.aichegoUser.pushmessage.XGPushManagerProxy;
import com.valneria.aichegoUser.utils.Constant;
import com.valneria.aichegoUser.utils.MyUtils;
import com.valneria.aichegoUser.utils.PreferencesUtil;
import com.valneria.aichegoUser.utils.T;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.lidroid.xutils.http.RequestParams;

public class LaunchActivity extends BaseActivity {

	private final int START_APP = 1;
	private final int REGISTE_DEVICE = 2;
	/**
	 * Set in onDestroy and checked only before each registration attempt, so a pending retry stops
	 * once the activity is gone.
	 */
	private boolean stop = false;

	@Override
	protected int getContentView() {
		return R.layout.activity_launch;
	}

	@Override
	protected void initial(Bundle savedInstanceState, CustomActionbar actionbar) {
		actionbar.hide();
		validate();
	}

	private void validate() {
		sendMessageDelay(REGISTE_DEVICE, 200);
	}

	@Override
	protected void messageEvent(int event, Message msg) {
		if (event == START_APP) {
			Intent intent = new Intent(this, MainActivity.class);
			// The flags bring an existing MainActivity forward rather than stacking a second one,
			// and finish removes this launch screen from the back stack.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		} else if (event == REGISTE_DEVICE) {
			registDevice();
		}
	}

	private void registDevice() {
		if (!stop) {
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("uuid", MyUtils.getUUID(getApplicationContext()));
			rp.addBodyParameter("appVersion", String.valueOf(MyUtils.getVersionCode(LaunchActivity.this)));
			MyHttpUtils.newIns().post("system/getToken", rp, new DeviceRegistCallBack() {

				@Override
				public void onFailure(int code, String info) {
					super.onFailure(code, info);
					T.showShort(LaunchActivity.this, R.string.error_device_regist_failure);
					// A failed registration shows a toast and schedules another attempt, so with
					// no network this repeats every 200 until stop is set.
					sendMessageDelay(REGISTE_DEVICE, 200);
				}

				@Override
				public void onResult(int code, String deivceTokenId) {
					// Only a saved user record triggers an automatic login. Without one the app
					// starts signed out.
					if (!TextUtils.isEmpty(PreferencesUtil.getString("userJsonData", ""))) {
						login();
					} else {
						sendMessageDelay(START_APP, 200);
					}

				}
			});
		}
	}

	/**
	 * Platforms are checked in the order QQ, WeChat, Sina Weibo. The first with a valid
	 * authorization starts loginByThird, which sends the saved thirdToken and thirdSource rather
	 * than data read from that platform. With none valid, the app starts without logging in.
	 */
	public void login() {
		if (TextUtils.isEmpty(PreferencesUtil.getString("thirdToken", ""))) {
			loginByAccount();
		} else {
			ShareSDK.initSDK(this);
			Platform pf = ShareSDK.getPlatform(QQ.NAME);
			if (pf.isValid()) {
				loginByThird();
				return;
			}

			pf = ShareSDK.getPlatform(Wechat.NAME);
			if (pf.isValid()) {
				loginByThird();
				return;
			}

			pf = ShareSDK.getPlatform(SinaWeibo.NAME);
			if (pf.isValid()) {
				loginByThird();
				return;
			}
			sendMessageDelay(START_APP, 200);
		}

	}

	private void loginByAccount() {
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("loginKey", PreferencesUtil.getMd5String("userName"));
		rp.addBodyParameter("password", PreferencesUtil.getMd5String("passWord"));
		rp.addBodyParameter("token", PreferencesUtil.getString("deivceTokenId", ""));
		MyHttpUtils.newIns().post("system/login", rp, new LoginCallBack() {

			@Override
			public void onFailure(int code, String info) {
				super.onFailure(code, info);
				sendMessageDelay(START_APP, 200);
			}

			@Override
			public void onResult(int code, User user, String info) {
				// On a wrong password or an unknown user, the saved user record and password are
				// dropped, so the next launch skips automatic login. Other codes keep them.
				if (code == CODE_PWD_ERROR || code == CODE_USER_NOT_EXIST) {
					PreferencesUtil.remove("userJsonData");
					PreferencesUtil.remove("passWord");
				} else if (code == CODE_SUCCESS) {
					XGPushManagerProxy.autoBindAccount(getApplicationContext(),
							MyUtils.getUUID(getApplicationContext()));
				}
				sendMessageDelay(START_APP, 200);
			}
		});
	}

	private void loginByThird() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", MyApplication.getInstance().getTokenSafety());
		params.addBodyParameter("loginKey", PreferencesUtil.getString("thirdToken", ""));
		params.addBodyParameter("source", PreferencesUtil.getString("thirdSource", ""));
		MyHttpUtils.newIns().post("system/thirdLogin", params, new ThirdLoginCallback() {

			@Override
			public void onFailure(int code, String info) {
				sendMessageDelay(START_APP, 200);
			}

			@Override
			protected void onResult(int code, User user) {
				// Only success stores the user and marks the session as third-party. The main
				// screen opens either way.
				if (code == RESULT_CODE_SUCCESS) {
					MyApplication.getInstance().setUser(user);
					Constant.isThirdLogin = true;
				}
				sendMessageDelay(START_APP, 200);
			}
		});
	}

	@Override
	protected void onDestroy() {
		stop = true;
		super.onDestroy();
	}

}
