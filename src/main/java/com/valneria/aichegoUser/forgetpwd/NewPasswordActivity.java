/*
 * Takes a new password twice and, after matching both entries against a regex from string
 * resources, either registers the account or resets its password. The mode comes from the MODE
 * extra: MODE_REGIST posts system/regist with the phone, while MODE_FIND_PASSWORD posts
 * system/retrievePassword with the phone and SMS code forwarded by ConfirmPhoneActivity. Both
 * paths show a loading dialog that their callbacks close, and they leave the screen only on
 * success.
 */
package com.valneria.aichegoUser.forgetpwd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valneria.aichegoUser.MyApplication;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseActivity;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.RegistCallBack;
import com.valneria.aichegoUser.net.callback.RetrievePasswordCallback;
import com.valneria.aichegoUser.utils.LoadingDialog;
import com.valneria.aichegoUser.utils.PreferencesUtil;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.regex.Pattern;

/**
 * 修改或设置密码的界面
 */
public class NewPasswordActivity extends BaseActivity {

	public static final String MODE = "mode";
	public static final int MODE_REGIST = 1;
	public static final int MODE_FIND_PASSWORD = 2;
	/**
	 * Stays -1 when the MODE extra is missing or unknown; submit then validates input but sends
	 * nothing.
	 */
	private int curMode = -1;
	private String phoneNum;
	private String code;

	@ViewInject(R.id.et_new_password)
	private EditText etNewPwd;
	@ViewInject(R.id.et_confirm_password)
	private EditText etConfirmPwd;

	@Override
	protected int getContentView() {
		return R.layout.activity_new_password;
	}

	@Override
	protected void initial(Bundle savedInstanceState, CustomActionbar actionbar) {
		actionbar.showBackBtn(true);
		switch (getIntent().getIntExtra(MODE, -1)) {
		case MODE_REGIST:
			actionbar.setTitle("注册");
			// Only sign-up mode restores the phone from saved state; recovery mode always rereads
			// the phone and code from the intent.
			if (savedInstanceState != null) {
				phoneNum = savedInstanceState.getString("phoneNum");
			} else {
				phoneNum = getIntent().getStringExtra("phoneNum");
			}
			curMode = MODE_REGIST;
			break;
		case MODE_FIND_PASSWORD:
			curMode = MODE_FIND_PASSWORD;
			actionbar.setTitle("找回密码");
			phoneNum = getIntent().getStringExtra("phoneNum");
			code = getIntent().getStringExtra("code");
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the phone before calling super so sign-up mode can restore it when the activity is
		// recreated.
		outState.putString("phoneNum", phoneNum);
		super.onSaveInstanceState(outState);
	}

	@OnClick(R.id.ib_submit)
	private void submit(View v) {
		// Both entries are trimmed first, so surrounding spaces neither count toward the regex nor
		// cause a mismatch.
		String npwd = etNewPwd.getText().toString().trim();
		String cnpwd = etConfirmPwd.getText().toString().trim();
		if (TextUtils.isEmpty(cnpwd) || TextUtils.isEmpty(npwd)) {
			com.valneria.aichegoUser.utils.T.showShort(this, "新密码与确认密码不能为空");
		} else if (!npwd.equals(cnpwd)) {
			com.valneria.aichegoUser.utils.T.showShort(this, "两次密码输入不一致");
		} else {
			// The regex is read from resources and compiled on every submit; the message below
			// assumes it enforces 6 to 16 allowed characters.
			Pattern pattern = Pattern.compile(getString(R.string.password_regx));
			if (!pattern.matcher(npwd).matches()) {
				com.valneria.aichegoUser.utils.T.showShort(this, "请使用6-16位的合法字符");
			} else {
				switch (curMode) {
				case MODE_REGIST:
					registUser(npwd);
					break;
				case MODE_FIND_PASSWORD:
					findPwdBack(npwd, phoneNum, code);
					break;
				}
			}
		}
	}

	/**
	 * 找回密码
	 */
	private void findPwdBack(String pwd, String mobile, String code) {
		RequestParams rp = new RequestParams();
		// This endpoint takes the phone as "mobileNum", while sign-up and SMS calls use
		// "phoneNum".
		rp.addBodyParameter("mobileNum", mobile);
		rp.addBodyParameter("token", MyApplication.getInstance().getTokenSafety());
		rp.addBodyParameter("newPassword", pwd);
		rp.addBodyParameter("code", code);
		LoadingDialog.BUILDER.showDialog(this);
		MyHttpUtils.newIns().post("system/retrievePassword", rp, new RetrievePasswordCallback() {
			
			@Override
			protected void onResult(int resultCode) {
				switch (resultCode) {
				// Only success closes the screen; a wrong code, unbound phone or bad phone format
				// shows a message and lets the user retry.
				case RESULT_CODE_SUCCESS:
					com.valneria.aichegoUser.utils.T.showShort(NewPasswordActivity.this, "密码已重置");
					onBackPressed();
					break;

				case RESULT_CODE_CODE_ERROR:
					com.valneria.aichegoUser.utils.T.showShort(NewPasswordActivity.this, "验证码错误");
					break;
				case RESULT_CODE_MOBILE_NOT_BIND:
					com.valneria.aichegoUser.utils.T.showShort(NewPasswordActivity.this, "手机号不存在");
					break;
				case RESULT_CODE_MOBILE_ERROR:
					com.valneria.aichegoUser.utils.T.showShort(NewPasswordActivity.this, "手机号格式错误");
					break;

				}
				// Reached for every result code, including ones with no case above, which only
				// dismiss the dialog.
				LoadingDialog.BUILDER.close();
			}
			
			public void onFailure(int code, String info) {
				super.onFailure(code, info);
				LoadingDialog.BUILDER.close();
			};
		});

	}

	private void registUser(String npwd) {
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("phoneNum", phoneNum);
		rp.addBodyParameter("token", PreferencesUtil.getString("deivceTokenId", ""));
		rp.addBodyParameter("password", npwd);
		LoadingDialog.BUILDER.showDialog(this);
		MyHttpUtils.newIns().post("system/regist", rp, new RegistCallBack() {
			@Override
			public void onResult(int code, String info) {
				LoadingDialog.BUILDER.close();
				com.valneria.aichegoUser.utils.T.showShort(NewPasswordActivity.this, info);
				if (code==CODE_SUCCESS) {
					onBackPressed();
				}
			}
			public void onFailure(int code, String info) {
				super.onFailure(code, info);
				LoadingDialog.BUILDER.close();
			};
		});
	}

}
