/*
 * Signs a user in either with a typed username and password or through WeChat, QQ or Sina Weibo
 * authorization. Account login posts to the login endpoint. On success it saves the name and a
 * hash of the password, binds push messages to the device UUID, broadcasts a login-status change
 * and closes the screen. Third-party login first obtains the platform's user id, then hands it
 * through messageEvent to sanFangLogin. An unknown account leads to phone-confirmation
 * registration, whose result triggers one more login attempt without further registration. The
 * saved thirdSource and thirdToken are what LaunchActivity later reads for automatic login.
 */
package com.valneria.aichegoUser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.valneria.aichegoUser.base.BaseActivity;
import com.valneria.aichegoUser.base.EventReceiver;
import com.valneria.aichegoUser.entity.ThirdAccountEntity;
import com.valneria.aichegoUser.entity.User;
import com.valneria.aichegoUser.forgetpwd.ConfirmPhoneActivity;
import com.valneria.aichegoUser.forgetpwd.ForgetInputNumberActivity;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.LoginCallBack;
import com.valneria.aichegoUser.net.callback.ThirdLoginCallback;
import com.valneria.aichegoUser.pushmessage.XGPushManagerProxy;
import com.valneria.aichegoUser.share.ShareUtils;
import com.valneria.aichegoUser.utils.Constant;
import com.valneria.aichegoUser.utils.LoadingDialog;
import com.valneria.aichegoUser.utils.MyUtils;
import com.valneria.aichegoUser.utils.PreferencesUtil;
import com.valneria.aichegoUser.utils.T;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

public class LoginActivity extends BaseActivity {

	/**
	 * Request code for the phone-confirmation registration started from sanFangLogin;
	 * onActivityResult matches on it.
	 */
	private final int REQUEST_CODE_FOR_THIRD_REGIST = 1;

	private final int THIRD_REGIST = 1;
	/**
	 * Event posted from the authorization callback and handled in messageEvent.
	 */
	private final int THIRD_LOGIN = 2;

	@ViewInject(R.id.et_username)
	private EditText username;
	@ViewInject(R.id.et_password)
	private EditText password;

	@Override
	protected int getContentView() {
		return R.layout.activity_login;
	}

	@Override
	protected void initial(Bundle savedInstanceState, CustomActionbar actionbar) {
		actionbar.hide();
		// The name saved by putMd5String after a successful login is read back with getMd5String
		// to prefill the field.
		if (!TextUtils.isEmpty(PreferencesUtil.getMd5String("userName"))) {
			username.setText(PreferencesUtil.getMd5String("userName"));
		}
	}

	@OnClick(R.id.iv_back)
	public void back(View v) {
		onBackPressed();
	}

	@OnClick(R.id.tv_go_regist)
	public void goRegist(View v) {
		Intent intent = new Intent(this, ConfirmPhoneActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.btn_login)
	public void login(View v) {
		final String un = username.getText().toString().trim();
		final String pwd = password.getText().toString().trim();
		// Both inputs are trimmed first, so a field of only spaces counts as empty and no request
		// is sent.
		if (TextUtils.isEmpty(un) || TextUtils.isEmpty(pwd)) {
			T.showShort(this, R.string.error_empty_username_or_password);
		} else {
			LoadingDialog.BUILDER.showDialog(this);

			RequestParams rp = new RequestParams();
			rp.addBodyParameter("loginKey", un);
			rp.addBodyParameter("password", pwd);
			rp.addBodyParameter("token", PreferencesUtil.getString("deivceTokenId", ""));
			MyHttpUtils.newIns().post("system/login", rp, new LoginCallBack() {

				@Override
				public void onFailure(int code, String info) {
					// The dialog is closed before the base failure handling, so it does not stay
					// open after a failed request.
					LoadingDialog.BUILDER.close();
					super.onFailure(code, info);
				}

				@Override
				public void onResult(int code, User user, String info) {
					LoadingDialog.BUILDER.close();
					if (code == CODE_SUCCESS) {
						// Only a successful login saves credentials: the name as entered and the
						// MD5 of the password, not the password itself.
						PreferencesUtil.putMd5String("userName", un);
						PreferencesUtil.putMd5String("passWord", MyUtils.md5(pwd));
						XGPushManagerProxy.autoBindAccount(getApplicationContext(),
								MyUtils.getUUID(getApplicationContext()));
						EventReceiver.sendBroadcastMessage(getApplicationContext(), Constant.EVENT_LOGIN_STATUS_CHANGED);
						// Leaving through onBackPressed returns the user to the screen that opened
						// login.
						onBackPressed();
					} else if (code == CODE_PWD_ERROR) {
						T.showShort(LoginActivity.this, "密码错误");
					} else if (code == CODE_USER_NOT_EXIST) {
						T.showShort(LoginActivity.this, "用户不存在");
					} else {
						T.showShort(LoginActivity.this, "登录失败,请核对用户名密码");
					}
				}

			});
		}
	}

	@OnClick(R.id.tv_go_found_pwd)
	public void goFoundPwd(View v) {
		Intent intent = new Intent(this, ForgetInputNumberActivity.class);
		intent.putExtra("phoneNum", username.getText().toString().trim());
		startActivity(intent);
	}

	/**
	 * 使用第三方授权登录
	 */
	@OnClick({ R.id.wechat_login, R.id.qq_login, R.id.weibo_login })
	private void loginByOther(View view) {
		switch (view.getId()) {
		case R.id.wechat_login:
			// Only WeChat is checked for an installed client by package name. QQ and Weibo go
			// straight to authorization.
			if (ShareUtils.isAvailable(this, "com.tencent.mm")) {
				LoadingDialog.BUILDER.showDialog(this, "正在启动授权");
				loginSanFang(Wechat.NAME);
			} else {
				T.showShort(this, "未安装微信客户端");
			}
			break;
		case R.id.qq_login:
			LoadingDialog.BUILDER.showDialog(this, "正在启动授权");
			loginSanFang(QQ.NAME);
			break;
		case R.id.weibo_login:
			LoadingDialog.BUILDER.showDialog(this, "正在启动授权");
			loginSanFang(SinaWeibo.NAME);
			break;
		default:
			break;
		}
	}

	private void loginSanFang(final String platName) {
		ShareSDK.initSDK(this);
		Platform pf = ShareSDK.getPlatform(platName);
		// An authorization already stored for the platform is removed before showUser, so each tap
		// starts a new authorization rather than reusing a stored one.
		if (pf.isValid()) {
			pf.removeAccount();
		}
		pf.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				throwable.printStackTrace();
				T.showShort(LoginActivity.this, "授权错误");
				LoadingDialog.BUILDER.close();
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
				LoadingDialog.BUILDER.close();
				// The three branches differ only in the source tag sent to the server: "weixin",
				// "sina" or "qq". The platform's user id becomes the login key. A platform name
				// matching none of them closes the dialog and does nothing else.
				if (platName.equals(Wechat.NAME)) {
					ThirdAccountEntity entity = new ThirdAccountEntity();
					entity.setSource("weixin");
					entity.setHeadUrl(platform.getDb().getUserIcon());
					entity.setNickname(platform.getDb().getUserName());
					entity.setTokenkey(platform.getDb().getUserId());
					// The entity goes through sendMessage to messageEvent, which calls
					// sanFangLogin with autoReg true.
					sendMessage(THIRD_LOGIN, entity);
				} else if (platName.equals(SinaWeibo.NAME)) {
					final ThirdAccountEntity entity = new ThirdAccountEntity();
					entity.setSource("sina");
					entity.setHeadUrl(platform.getDb().getUserIcon());
					entity.setNickname(platform.getDb().getUserName());
					entity.setTokenkey(platform.getDb().getUserId());
					sendMessage(THIRD_LOGIN, entity);
				} else if (platName.equals(QQ.NAME)) {
					ThirdAccountEntity entity = new ThirdAccountEntity();
					entity.setSource("qq");
					entity.setHeadUrl(platform.getDb().getUserIcon());
					entity.setNickname(platform.getDb().getUserName());
					entity.setTokenkey(platform.getDb().getUserId());
					sendMessage(THIRD_LOGIN, entity);
				}
			}

			@Override
			public void onCancel(Platform platform, int action) {
				LoadingDialog.BUILDER.close();
				T.showShort(LoginActivity.this, "授权取消");
			}
		});
		pf.showUser(null);
		pf.removeAccount();
	}

	/**
	 * autoReg decides what an unknown account means: true opens registration, and false just
	 * reports failure. For example, the first attempt from authorization passes true, gets
	 * RESULT_CODE_USER_NOT_EXIST and opens ConfirmPhoneActivity. When that returns RESULT_OK,
	 * onActivityResult calls again with false, so a second not-found ends with a toast instead of
	 * another registration.
	 */
	private void sanFangLogin(final ThirdAccountEntity entity, final boolean autoReg) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", MyApplication.getInstance().getTokenSafety());
		params.addBodyParameter("loginKey", entity.getTokenkey());
		params.addBodyParameter("source", entity.getSource());
		LoadingDialog.BUILDER.showDialog(this);
		MyHttpUtils.newIns().post("system/thirdLogin", params, new ThirdLoginCallback() {

			@Override
			protected void onResult(int code, User user) {
				LoadingDialog.BUILDER.close();
				if (code == RESULT_CODE_SUCCESS) {
					// These saved values are read by LaunchActivity to choose a third-party
					// automatic login at the next start.
					PreferencesUtil.put("thirdSource", entity.getSource());
					PreferencesUtil.put("thirdToken", entity.getTokenkey());
					MyApplication.getInstance().setUser(user);
					XGPushManagerProxy.autoBindAccount(getApplicationContext(),
							MyUtils.getUUID(getApplicationContext()));
					Constant.isThirdLogin = true;
					EventReceiver.sendBroadcastMessage(getApplicationContext(), Constant.EVENT_LOGIN_STATUS_CHANGED);
					onBackPressed();
				} else if (code == RESULT_CODE_USER_NOT_EXIST) {
					if (autoReg) {
						Intent intent = new Intent(LoginActivity.this, ConfirmPhoneActivity.class);
						intent.putExtra("isThirdRegist", true);
						intent.putExtra("thirdAccount", entity);
						startActivityForResult(intent, REQUEST_CODE_FOR_THIRD_REGIST);
					} else {
						T.showShort(LoginActivity.this, "登录失败");
					}
				} else {
					T.showShort(LoginActivity.this, "登录失败");
				}
			}

			@Override
			public void onFailure(int code, String info) {
				super.onFailure(code, info);
				LoadingDialog.BUILDER.close();
			}
		});
	}

	@Override
	protected void messageEvent(int event, Message msg) {
		// The base class handles events first; only THIRD_LOGIN is acted on here.
		super.messageEvent(event, msg);
		switch (event) {
		case THIRD_LOGIN:
			sanFangLogin((ThirdAccountEntity) msg.obj, true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_FOR_THIRD_REGIST && resultCode == RESULT_OK) {
			// The retry uses the entity returned under "data" by the registration screen, with
			// autoReg false, so it cannot loop back into registration.
			sanFangLogin((ThirdAccountEntity) data.getSerializableExtra("data"), false);
		}
	}

}
