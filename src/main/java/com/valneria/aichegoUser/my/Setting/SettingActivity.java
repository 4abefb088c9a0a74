/*
 * Drives the settings screen: it shows the cache size and a push toggle, hides account rows
 * depending on login state, and fetches share content in the background at startup. Cache clearing
 * runs on an AsyncTask whose completion callback sends WHAT_UPDATE_CACHESIZE to messageEvent,
 * which refreshes the size and chains a second clean before announcing success. Logout wipes
 * stored credentials and third-party accounts, broadcasts a login-status event and opens the login
 * screen. The activity is also the share listener, so share results from the dialog arrive in
 * onCancel, onComplete and onError.
 */
package com.valneria.aichegoUser.my.Setting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.valneria.aichegoUser.LoginActivity;
import com.valneria.aichegoUser.MyApplication;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseActivity;
import com.valneria.aichegoUser.base.EventReceiver;
import com.valneria.aichegoUser.entity.ShareContentEntity;
import com.valneria.aichegoUser.entity.User;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.GetShareContentCallback;
import com.valneria.aichegoUser.pushmessage.XGPushManagerProxy;
import com.valneria.aichegoUser.share.ShareDialog;
import com.valneria.aichegoUser.share.ShareUtils;
import com.valneria.aichegoUser.utils.BitmapHelp;
import com.valneria.aichegoUser.utils.Constant;
import com.valneria.aichegoUser.utils.DataCleanManager;
import com.valneria.aichegoUser.utils.PreferencesUtil;
import com.valneria.aichegoUser.utils.T;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

public class SettingActivity extends BaseActivity implements
		PlatformActionListener {
	/**
	 * Message id sent from the clear-cache completion callback and handled in messageEvent.
	 */
	private final int WHAT_UPDATE_CACHESIZE = 1;
	@ViewInject(R.id.tv_cache_size)
	private TextView cacheSize;
	@ViewInject(R.id.btn_push_setting)
	private CheckBox pushSetting;

	/**
	 * Request code checked in onActivityResult to recognise a return from ModifyPasswordActivity.
	 */
	private final int REQUEST_CODE_FOR_MODIFY_PASSWORD = 1;
	@ViewInject(R.id.btn_exit_login)
	private Button btnExit;
	@ViewInject(R.id.modify_password_divder)
	private View modifyDivider;
	@ViewInject(R.id.btn_modify_password)
	private View modifyWrap;

	/**
	 * Filled asynchronously by getShareContent; stays null until the request succeeds, which
	 * toShare checks before opening the dialog.
	 */
	private ShareContentEntity shareContent;

	@Override
	protected int getContentView() {
		return R.layout.activity_setting;
	}

	@Override
	protected void initial(Bundle savedInstanceState, CustomActionbar actionbar) {
		actionbar.setTitle("设置");
		actionbar.showBackBtn(true);
		cacheSize.setText(getCacheFormatSize());
		// The toggle starts from the stored push state, and the listener is attached only after
		// setChecked so this initial value does not trigger a register or unregister.
		boolean isOpen = XGPushManagerProxy.getPushSettingState();
		pushSetting.setChecked(isOpen);
		pushSetting
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The choice is persisted first, then the push service is registered or
						// unregistered to match it.
						PreferencesUtil.put("PUSH_SETTING", isChecked);
						if (isChecked) {
							XGPushManagerProxy.autoRegistCommon(getApplicationContext());
						} else {
							XGPushManagerProxy.unregistXGPush(getApplicationContext());
						}
					}
				});

		// 如果是未登陆则隐藏退出登录按钮
		User user = MyApplication.getInstance().getCurrentUser();
		// With no current user, the exit button and the modify-password row with its divider are
		// all hidden.
		if (user == null) {
			btnExit.setVisibility(View.GONE);
			modifyDivider.setVisibility(View.GONE);
			modifyWrap.setVisibility(View.GONE);
		} else {
			// A third-party login keeps the exit button but hides the modify-password row.
			if (Constant.isThirdLogin) {
				modifyDivider.setVisibility(View.GONE);
				modifyWrap.setVisibility(View.GONE);
			}
		}

		// Started here so the content is usually ready by the time the user taps share.
		getShareContent();
	}

	private void getShareContent() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", "3"); 
		params.addBodyParameter("id", ""); 

		// On success the entity is kept in shareContent; on failure the field stays as it was, so
		// toShare retries.
		MyHttpUtils.newIns().post("system/share", params,
				new GetShareContentCallback() {

					@Override
					protected void onResult(ShareContentEntity entity) {	
						shareContent = entity;
					}

					@Override
					public void onFailure(int code, String info) {
						super.onFailure(code, info);
					}
				});

	}

	private String getCacheFormatSize() {
		return DataCleanManager.getFormatSize(getCacheSize());
	}

	/**
	 * Adds the internal and external cache folders; if either lookup throws, the sum is never
	 * assigned and 0 is returned.
	 */
	private long getCacheSize() {
		long size = 0L;
		try {
			long interSize = DataCleanManager.getFolderSize(getCacheDir());
			long extSize = DataCleanManager.getFolderSize(getExternalCacheDir());
			size = interSize + extSize;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * Clears the external and internal caches, then the bitmap memory and disk caches; only the
	 * last call takes the callback, so completion is reported after it.
	 */
	private void cleanCache(final DataCleanManager.IClearCompletedListener callback) {
		DataCleanManager.cleanExternalCache(this);
		DataCleanManager.cleanInternalCache(this);
		BitmapHelp.getBitmapUtils().clearCache();
		BitmapHelp.getBitmapUtils().clearDiskCache();
		DataCleanManager.clearCache(this, callback);
	}

	@OnClick(R.id.btn_modify_password)
	private void goModifyPassword(View v) {
		Intent intent = new Intent(this, ModifyPasswordActivity.class);
		startActivityForResult(intent, REQUEST_CODE_FOR_MODIFY_PASSWORD);
	}

	@OnClick(R.id.btn_about)
	private void goAbout(View v) {
		startActivity(new Intent(this, AboutAcitivity.class));
	}

	@OnClick(R.id.btn_suggestion)
	private void goSuggestion(View v) {
		startActivity(new Intent(this, SuggsetionCommitActivity.class));
	}

	/**
	 * Logout clears stored login data, removes the saved QQ, Wechat and SinaWeibo accounts and
	 * resets the third-party flag.
	 */
	@OnClick(R.id.btn_exit_login)
	private void loginOut(View v) {
		// ShareSDK is initialised first so getPlatform can return the platform objects used below.
		ShareSDK.initSDK(this);
		PreferencesUtil.remove("userJsonData");
		PreferencesUtil.remove("passWord");
		PreferencesUtil.remove("tokenGetTime");
		PreferencesUtil.remove("thirdSource");
		PreferencesUtil.remove("thirdToken");

		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		qq.removeAccount();// 清空的關鍵代碼
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		wechat.removeAccount();// 清空的關鍵代碼
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.removeAccount();// 清空的關鍵代碼

		Constant.isThirdLogin = false;
		// The broadcast lets other screens react to the changed login status.
		EventReceiver.sendBroadcastMessage(getApplicationContext(), Constant.EVENT_LOGIN_STATUS_CHANGED);

		// The login screen is opened and this screen is then closed through the back action.
		startActivity(new Intent(this, LoginActivity.class));
		onBackPressed();
	}

	/**
	 * Non-null while a clean is running, so repeated taps are ignored; reset to null only in
	 * messageEvent.
	 */
	private AsyncTask<Object, Object, Object> clearTask;
	/**
	 * Toggles between the two passes of one clear: true means the next completion starts a second
	 * pass, false means it ends with the toast.
	 */
	private boolean isReClean = true;

	@OnClick(R.id.btn_clear_cache)
	private void clearCache(View v) {
		if (clearTask == null) {
			// The task is created per pass because an AsyncTask can run only once.
			clearTask = new AsyncTask<Object, Object, Object>() {
				@Override
				protected Object doInBackground(Object... params) {
					// The callback may arrive on a background thread, so it only sends a message
					// and leaves the UI work to messageEvent.
					cleanCache(new DataCleanManager.IClearCompletedListener() {

						@Override
						public void onClearCompleted(boolean isSuccess) {

							sendMessage(WHAT_UPDATE_CACHESIZE);
						}
					});
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
					cacheSize.setText(getCacheFormatSize());
				}
			};
			clearTask.execute();
		}
	}

	@Override
	protected void messageEvent(int event, Message msg) {
		super.messageEvent(event, msg);
		switch (event) {
		case WHAT_UPDATE_CACHESIZE:
			cacheSize.setText(getCacheFormatSize());
			// Clearing the task here lets clearCache(null) below start a new pass.
			clearTask = null;
			// Trace: first completion sees true, flips to false and cleans again; second
			// completion sees false, flips back to true and shows the toast, so the next tap
			// starts again with two passes.
			if (isReClean) {
				isReClean = !isReClean;
				clearCache(null);
			} else {
				isReClean = !isReClean;
				T.showShort(this, "清理完成!");
			}
			break;
		default:
			break;
		}
	}

	@OnClick(R.id.btn_share_aichego)
	private void toShare(View v) {
		// Without share content the request is retried and the user is told to try later instead
		// of seeing an empty dialog.
		if (shareContent == null) {
			getShareContent();
			T.showShort(this, "网络异常,请稍后重试");
			return;
		}
		ShareDialog dialog = new ShareDialog(this) {
			@Override
			public void onClick(View v) {
				// The description serves as the share title and the thumb as the image path for
				// every target.
				String title = shareContent.getDescript();
				String url = shareContent.getUrl();
				String filePath = shareContent.getThumb();

				switch (v.getId()) {
				case R.id.btn_share_by_wechat:
					// The Wechat and Wechat moments targets need the client installed, checked by
					// package name; otherwise a toast is shown.
					if (ShareUtils.isAvailable(SettingActivity.this,
							"com.tencent.mm")) {

						ShareUtils.shareByWechat(SettingActivity.this,
								null, title, filePath, url,
								SettingActivity.this);
					} else {
						T.showShort(SettingActivity.this, "未安装微信客户端");
					}
					break;
				case R.id.btn_share_by_wechatfriends:
					if (ShareUtils.isAvailable(SettingActivity.this,
							"com.tencent.mm")) {
						ShareUtils.shareByWechatMoments(
								SettingActivity.this, title, null,
								filePath, url, SettingActivity.this);
					} else {
						T.showShort(SettingActivity.this, "未安装微信客户端");
					}
					break;
				case R.id.btn_share_by_qq:
					if (ShareUtils.isAvailable(SettingActivity.this,
							"com.tencent.mobileqq")) {
						ShareUtils.shareByQQ(SettingActivity.this, title,
								null, filePath, url, SettingActivity.this);
					} else {
						T.showShort(SettingActivity.this, "未安装QQ客户端");
					}
					break;
				case R.id.btn_share_by_weibo:
					// The Weibo share is called without an install check and sends the title and
					// link joined into one text.
					ShareUtils.shareByWeiBo(SettingActivity.this, title
							+ url, filePath, SettingActivity.this);
					break;
				default:
					break;
				}
			}
		};
		dialog.show();
	}

	@OnClick(R.id.btn_evaluation)
	private void toEvaluation(View v) {

	}

	@Override
	public void onCancel(Platform platform, int action) {
		T.showShort(this, "取消分享");
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> result) {

		// Only share actions produce a success toast; other actions are ignored.
		if (action == Platform.ACTION_SHARE) {// 如果是分享回调
			if (platform.getName().equals(SinaWeibo.NAME)) {
				// For SinaWeibo the toast appears only when the Weibo app is not installed.
				if (!ShareUtils.isAvailable(this, "com.sina.weibo")) {
					T.showShort(this, "分享成功");
				}
			} else if (platform.getName().equals(QQ.NAME)) {
				T.showShort(this, "分享成功");

			} else if (platform.getName().equals(Wechat.NAME)) {
				T.showShort(this, "分享成功");
			} else if (platform.getName().equals(WechatMoments.NAME)) {
				T.showShort(this, "分享成功");
			}
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		throwable.printStackTrace();
		T.showShort(this, "分享失败");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful password change closes the settings screen as well.
		if (requestCode == REQUEST_CODE_FOR_MODIFY_PASSWORD
				&& resultCode == RESULT_OK) {
			onBackPressed();
			return;
		}
	}
}
