/*
 * Collects the phone number for password recovery and asks system/validateUser whether an account
 * owns it. If a user name, phone or email match is reported, the number goes to
 * ConfirmPhoneActivity in recovery mode. An unknown number opens a dialog whose register action
 * starts ConfirmPhoneActivity with no extras, i.e. in sign-up mode. Any other code shows the
 * server's text.
 */
package com.valneria.aichegoUser.forgetpwd;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valneria.aichegoUser.MyApplication;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseActivity;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.ValidateUserCallBack;
import com.valneria.aichegoUser.utils.LoadingDialog;
import com.valneria.aichegoUser.utils.MyUtils;
import com.valneria.aichegoUser.view.CurPhoneNotRegistDialog;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 输入电话号码的界面
 */
public class ForgetInputNumberActivity extends BaseActivity {

	@ViewInject(R.id.et_phonenumber)
	private EditText etPhone;

	/**
	 * Built once in initial and shown only when validateUser reports CODE_USER_NOT_EXIST.
	 */
	private Dialog noRegDialog;

	@Override
	protected int getContentView() {
		return R.layout.activity_forget_input_phonenumber;
	}

	@Override
	protected void initial(Bundle savedInstanceState, CustomActionbar actionbar) {
		actionbar.setTitle("找回密码");
		actionbar.showBackBtn(true);
		// Prefills from the caller's "phoneNum" extra; it stays editable here, unlike in recovery
		// mode of ConfirmPhoneActivity.
		etPhone.setText(getIntent().getStringExtra("phoneNum"));
		noRegDialog = new CurPhoneNotRegistDialog(this) {
			@Override
			public void goRegist() {
				startActivity(new Intent(ForgetInputNumberActivity.this, ConfirmPhoneActivity.class));
				finish();
			}
		};
	}

	@OnClick(R.id.ib_next)
	private void goNext(View view) {
		validateUser();
	}

	private void validateUser() {
		final String phoneNum = etPhone.getText().toString();
		// An empty number and a badly formed number are rejected locally with separate messages,
		// before any request or loading dialog.
		if (TextUtils.isEmpty(phoneNum)) {
			com.valneria.aichegoUser.utils.T.showShort(this, "手机号不能为空");
		} else if (!MyUtils.isMobileNO(phoneNum)) {
			com.valneria.aichegoUser.utils.T.showShort(this, "请输入正确的手机号");
		} else {
			LoadingDialog.BUILDER.showDialog(this);
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("phoneNum", phoneNum);
			rp.addBodyParameter("token", MyApplication.getInstance().getTokenSafety());
			MyHttpUtils.newIns().post("system/validateUser", rp, new ValidateUserCallBack() {
				@Override
				public void onResult(int code, String info) {
					LoadingDialog.BUILDER.close();
					// Any of the three "exists" codes counts as a known account; the number read
					// back from the field is passed on and locked on the next screen.
					if (code == CODE_USER_NAME_EXIST || code == CODE_USER_PHONE_EXIST
							|| code == CODE_USER_EMAIL_EXIST) {
						// 去确认手机号的activity里找回密码
						Intent intent = new Intent(ForgetInputNumberActivity.this, ConfirmPhoneActivity.class);
						intent.putExtra("isFindPwd", true);
						intent.putExtra("phoneNum", etPhone.getText().toString());
						startActivity(intent);
						finish();
					} else if (code == CODE_USER_NOT_EXIST) {
						// 电话号码没有注册，让用户跳转去注册
						noRegDialog.show();
					} else {
						com.valneria.aichegoUser.utils.T.showShort(ForgetInputNumberActivity.this, info);
					}

				}

				// This callback's failure hook takes an HttpException rather than an int code; it
				// closes the loading dialog and defers to the parent handler.
				public void onFailure(HttpException error, String msg) {
					LoadingDialog.BUILDER.close();
					super.onFailure(error, msg);
				};
			});
		}

	}
}
