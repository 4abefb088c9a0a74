/*
 * Runs the phone-and-SMS-code step shared by sign-up, password recovery and linking a third-party
 * account, with the mode chosen by intent extras in initial. The get-code button posts
 * system/sendSms and, on success, starts a once-per-second countdown that keeps the button
 * disabled. The next button posts system/validateSms; if the code matches, control goes one of two
 * ways. For a third-party account, the phone is set on the entity and system/thirdRegist is
 * posted, returning the entity to the caller. Otherwise the phone and code are handed to
 * NewPasswordActivity in the matching mode.
 */
package com.valneria.aichegoUser.forgetpwd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valneria.aichegoUser.MyApplication;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.ServiceAgreementActivity;
import com.valneria.aichegoUser.base.BaseActivity;
import com.valneria.aichegoUser.entity.ThirdAccountEntity;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.ConfirmCodeCallBack;
import com.valneria.aichegoUser.net.callback.ThirdRegistCalllback;
import com.valneria.aichegoUser.net.callback.ValidateConfirmCodeCallBack;
import com.valneria.aichegoUser.utils.LoadingDialog;
import com.valneria.aichegoUser.utils.MyUtils;
import com.valneria.aichegoUser.utils.PreferencesUtil;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 用来输入电话号码和验证码的
 */
public class ConfirmPhoneActivity extends BaseActivity {

	@ViewInject(R.id.et_phonenumber)
	private EditText etphone;
	@ViewInject(R.id.et_confirmcode)
	private EditText etCode;
	@ViewInject(R.id.cb_service_agreement)
	private CheckBox cbServiceAgreement;
	@ViewInject(R.id.btn_get_confirmcode)
	private Button getCodeBtn;

	/**
	 * Length of the resend lockout in countdown ticks; each tick is posted 1000 ms after the last.
	 */
	private static final int MAX_TIME_COUNT = 60;
	/**
	 * Shared between startCountDown, which resets it, and countDownRunnable, which shows and
	 * decrements it.
	 */
	private int timeCount = MAX_TIME_COUNT;

	/**
	 * Set from the "isFindPwd" extra; when true the phone field is locked, the agreement row is
	 * hidden and the agreement check in validateSmsCode is skipped.
	 */
	private boolean isFindPwd = false;// 是否是找回密码逻辑

	private boolean isThirdRegist = false;// 是否是第三方快速注册

	/**
	 * Read only when isThirdRegist is true; validateSmsCode fills in its mobile before it is sent
	 * to system/thirdRegist and returned to the caller.
	 */
	private ThirdAccountEntity thirdAccount;
	
	/**
	 * Filled only in password-recovery mode, from the "phoneNum" extra, to prefill the phone
	 * field; the click handlers read the field's current text instead.
	 */
	private String phoneNum;//保存注册的电话号码

	@Override
	protected int getContentView() {
		return R.layout.activity_regist;
	}

	@Override
	protected void initial(Bundle savedInstanceState, CustomActionbar actionbar) {
		actionbar.setTitle("注册");
		actionbar.showBackBtn(true);
		// Recovery mode swaps the title, hides the whole agreement row (the checkbox's parent) and
		// locks the phone number passed in by the caller.
		isFindPwd = getIntent().getBooleanExtra("isFindPwd", isFindPwd);
		if (isFindPwd) {
			actionbar.setTitle("找回密码");
			((View) cbServiceAgreement.getParent()).setVisibility(View.GONE);
			phoneNum = getIntent().getStringExtra("phoneNum");
			etphone.setText(phoneNum);
			etphone.setEnabled(false);
		}

		// Checked separately from recovery mode, so when both extras are set this title replaces
		// the recovery title.
		isThirdRegist = getIntent().getBooleanExtra("isThirdRegist", isThirdRegist);
		if (isThirdRegist) {
			thirdAccount = (ThirdAccountEntity) getIntent().getSerializableExtra("thirdAccount");
			actionbar.setTitle("绑定手机");
		}
	}

	// 获取验证码
	@OnClick(R.id.btn_get_confirmcode)
	private void getConfirmCode(View v) {
		final String phoneNum = etphone.getText().toString();
		if (TextUtils.isEmpty(phoneNum)) {
			com.valneria.aichegoUser.utils.T.showShort(this, "手机号不能为空");
		} else if (!MyUtils.isMobileNO(phoneNum)) {
			com.valneria.aichegoUser.utils.T.showShort(this, "请输入正确的手机号");
		} else {
			// Disabled before the request goes out so repeated taps cannot send several SMS
			// requests; every outcome below either re-enables it or hands it to the countdown.
			getCodeBtn.setEnabled(false);
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("token", PreferencesUtil.getString("deivceTokenId", ""));
			rp.addBodyParameter("phoneNum", phoneNum);
			MyHttpUtils.newIns().post("system/sendSms", rp, new ConfirmCodeCallBack() {

				@Override
				public void onResult(boolean success, String info) {
					// A success leaves the button disabled while the countdown runs; a rejection
					// re-enables it at once. The server's info text is shown either way.
					if (success) {
						startCountDown();
					} else {
						getCodeBtn.setEnabled(true);
					}
					com.valneria.aichegoUser.utils.T.showShort(ConfirmPhoneActivity.this, info);
				}

				// Network or server failure re-enables the button before the callback's own
				// failure handling runs.
				public void onFailure(int code, String info) {
					getCodeBtn.setEnabled(true);
					super.onFailure(code, info);
				};

			});
		}

	}

	private void startCountDown() {
		// Resetting here restarts a full lockout each time a code is sent successfully.
		timeCount = MAX_TIME_COUNT;
		getCodeBtn.setEnabled(false);
		getHandler().post(countDownRunnable);
	}

	/**
	 * Each run shows the remaining seconds and posts itself again after one second. Starting from
	 * 60 it shows "60s", "59s" … "0s"; on the next run timeCount is -1, so the button is
	 * re-enabled and its label reset.
	 */
	private Runnable countDownRunnable = new Runnable() {

		@Override
		public void run() {
			if (timeCount >= 0) {
				getCodeBtn.setText(timeCount + "s");
				timeCount--;
				getHandler().postDelayed(countDownRunnable, 1000);
			} else {
				getCodeBtn.setEnabled(true);
				getCodeBtn.setText(R.string.btn_get_confirm_code);
			}
		}
	};

	@OnClick(R.id.tv_service_agreement)
	private void showServiceAgreement(View v) {
		startActivity(new Intent(this, ServiceAgreementActivity.class));
	}

	//验证验证码
	@OnClick(R.id.ib_next)
	private void validateSmsCode(View v) {
		// The agreement must be ticked only for sign-up and third-party linking; in recovery mode
		// the checkbox row is hidden, so it is skipped.
		if (!isFindPwd && !cbServiceAgreement.isChecked()) {
			com.valneria.aichegoUser.utils.T.showShort(getApplicationContext(), "需要同意爱车GO协议");
		} else {
			final String code = etCode.getText().toString();
			final String phoneNum = etphone.getText().toString();
			if (TextUtils.isEmpty(phoneNum)) {
				com.valneria.aichegoUser.utils.T.showShort(this, "手机号不能为空");
			} else if (!MyUtils.isMobileNO(phoneNum)) {
				com.valneria.aichegoUser.utils.T.showShort(this, "请输入正确的手机号");
			} else if (TextUtils.isEmpty(code)) {
				com.valneria.aichegoUser.utils.T.showShort(this, "验证码不能为空");
			} else {
				// The loading dialog is closed in both onResult and onFailure, so it never
				// outlives the request.
				LoadingDialog.BUILDER.showDialog(this);
				RequestParams rp = new RequestParams();
				rp.addBodyParameter("token", MyApplication.getInstance().getTokenSafety());
				rp.addBodyParameter("code", code);
				rp.addBodyParameter("phoneNum", phoneNum);
				MyHttpUtils.newIns().post("system/validateSms", rp, new ValidateConfirmCodeCallBack() {
					@Override
					public void onResult(boolean isSuccess) {
						LoadingDialog.BUILDER.close();
						if (isSuccess) {
							// For third-party linking the verified phone becomes the account's
							// mobile, and the loading dialog is shown again by sanFangRegist.
							if (isThirdRegist) {// 第三平台快速注册
								thirdAccount.setMobile(phoneNum);
								sanFangRegist(thirdAccount);
							} else {
								// 跳转到输入新密码界面
								Intent intent = new Intent(ConfirmPhoneActivity.this, NewPasswordActivity.class);
								// The code is forwarded because recovery mode sends it to
								// system/retrievePassword. For example, arriving from
								// ForgetInputNumberActivity with isFindPwd true gives
								// MODE_FIND_PASSWORD (2).
								intent.putExtra(NewPasswordActivity.MODE, isFindPwd ? NewPasswordActivity.MODE_FIND_PASSWORD
										: NewPasswordActivity.MODE_REGIST);
								intent.putExtra("phoneNum", phoneNum);
								intent.putExtra("code", code);
								startActivity(intent);
								// Finishing removes this screen, so back from the password screen
								// does not return to code entry.
								finish();
							}
						} else {
							com.valneria.aichegoUser.utils.T.showShort(ConfirmPhoneActivity.this, "验证码不一致");
						}

					}

					public void onFailure(int code, String info) {
						LoadingDialog.BUILDER.close();
						super.onFailure(code, info);
					};
				});
			}
		}
	}

	// 三方平台快速注册
	private void sanFangRegist(final ThirdAccountEntity thirdAccountparam) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", PreferencesUtil.getString("deivceTokenId", ""));
		params.addBodyParameter("tokenkey", thirdAccountparam.getTokenkey());
		params.addBodyParameter("source", thirdAccountparam.getSource());
		params.addBodyParameter("nickname", thirdAccountparam.getNickname());
		params.addBodyParameter("regIp", thirdAccountparam.getIp());
		params.addBodyParameter("headUrl", thirdAccountparam.getHeadUrl());
		params.addBodyParameter("mobile", thirdAccountparam.getMobile());
		LoadingDialog.BUILDER.showDialog(this);
		// The loading dialog is closed after the result switch, so every result code, known or
		// not, dismisses it.
		MyHttpUtils.newIns().post("system/thirdRegist", params, new ThirdRegistCalllback() {
			@Override
			protected void onResult(int resultCode) {
				switch (resultCode) {
				case RESULT_CODE_REGIST_SUCCESS:
				// A new registration and an account already bound both count as success. The
				// thirdAccount field, the same object passed in from validateSmsCode, is returned
				// as "data" with RESULT_OK before the screen closes.
				case RESULT_CODE_THIRD_HAS_BINDED:
					Intent intent = new Intent();
					intent.putExtra("data", thirdAccount);
					setResult(Activity.RESULT_OK, intent);
					onBackPressed();
					break;
				case RESULT_CODE_HAS_BINDED_BY_OTHERS:
					com.valneria.aichegoUser.utils.T.showShort(ConfirmPhoneActivity.this, "该手机已绑定该三方平台的其他账户");
					break;
				case RESULT_CODE_PHONENUMBER_ERROR:
					com.valneria.aichegoUser.utils.T.showShort(ConfirmPhoneActivity.this, "手机号码错误");
					break;
				case RESULT_CODE_EQUAL_USER:
					com.valneria.aichegoUser.utils.T.showShort(ConfirmPhoneActivity.this, "该手机已绑定该三方平台");
					break;
				case RESULT_CODE_HAS_BINDED_THIRD:
					com.valneria.aichegoUser.utils.T.showShort(ConfirmPhoneActivity.this, "该手机已绑定三方账户");
					break;
				case RESULT_CODE_HAS_THIRD_ERROR:
					com.valneria.aichegoUser.utils.T.showShort(ConfirmPhoneActivity.this, "三方账号唯一标识重复");
					break;
				// Any code not listed above falls back to a generic failure message and keeps the
				// user on this screen.
				default:
					com.valneria.aichegoUser.utils.T.showShort(ConfirmPhoneActivity.this, "快捷注册失败");
					break;
				}
				LoadingDialog.BUILDER.close();
			}

			public void onFailure(int code, String info) {
				super.onFailure(code, info);
				LoadingDialog.BUILDER.close();
			};
		});

	}

}
