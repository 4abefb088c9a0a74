/*
 * Changes the signed-in user's password. `submit` checks the three fields in order, with one toast
 * for the first problem found, then tests the new password against a regex resource.
 * `modifyPassword` then posts the token with the new and old passwords. On result 1302 it clears
 * the stored login keys, broadcasts a login-status change, opens the login screen and closes
 * itself with `RESULT_OK`.
 */
package com.valneria.aichegoUser.my.Setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valneria.aichegoUser.LoginActivity;
import com.valneria.aichegoUser.MyApplication;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseActivity;
import com.valneria.aichegoUser.base.EventReceiver;
import com.valneria.aichegoUser.entity.User;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.ModifyPasswordCallback;
import com.valneria.aichegoUser.utils.Constant;
import com.valneria.aichegoUser.utils.LoadingDialog;
import com.valneria.aichegoUser.utils.PreferencesUtil;
import com.valneria.aichegoUser.utils.T;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.regex.Pattern;

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends BaseActivity {
	@ViewInject(R.id.edt_old_pwd)
	private EditText edtOld;
	@ViewInject(R.id.edt_new_pwd)
	private EditText edtNew;
	@ViewInject(R.id.edt_confirm_new_pwd)
	private EditText edtNewConfirm;

	/**
	 * Becomes true only after a successful change and makes `onBackPressed` report `RESULT_OK` to
	 * the caller.
	 */
	private boolean isUpdated = false;
	@Override
	protected int getContentView() {
		return R.layout.activity_setting_modifypwd;
	}


	@Override
	protected void initial(Bundle savedInstanceState, CustomActionbar actionbar) {
		actionbar.setTitle("设置");
		actionbar.showBackBtn(true);
	}

	@OnClick(R.id.btn_submit)
	private void submit(View v) {
		// Values are trimmed, so whitespace-only input counts as empty and outer spaces never
		// reach the server.
		String old = edtOld.getEditableText().toString().trim();
		String newP = edtNew.getEditableText().toString().trim();
		String newPConfirm = edtNewConfirm.getEditableText().toString().trim();
		if (TextUtils.isEmpty(old)) {
			T.showShort(this, "请输入原密码");
		} else if (TextUtils.isEmpty(newP)) {
			T.showShort(this, "请输入新密码");
		} else if (TextUtils.isEmpty(newPConfirm)) {
			T.showShort(this, "请确认新密码");
		} else if (!newP.equals(newPConfirm)) {
			T.showShort(this, "两次密码输入不一致");
		} else {
			// `matches()` requires the whole new password to fit the `password_regx` pattern, not
			// just a part of it.
			Pattern pattern = Pattern.compile(getString(R.string.password_regx));
			boolean flag = pattern.matcher(newP).matches();
			if (!flag) {
				T.showShort(this, "请使用6-16位的合法字符");
			} else {
				// `newPConfirm` equals `newP` here, since a mismatch was rejected above.
				modifyPassword(old, newPConfirm);
			}
		}
	}

	private void modifyPassword(String old, String newPass) {
		User user = MyApplication.getInstance().getCurrentUser();
		// Without a current user, no request is sent and no loading dialog appears.
		if (user == null) {
			T.showShort(this, "您还没有登录");
		} else {
			LoadingDialog.BUILDER.showDialog(this);
			RequestParams param = new RequestParams();
			param.addBodyParameter("token", user.getToken());
			param.addBodyParameter("newPassword", newPass); 
			param.addBodyParameter("oldPassword", old); 
			MyHttpUtils.newIns().post("system/changePassword", param, new ModifyPasswordCallback() {
				public void onResult(int resultCode) {
					// Codes other than 1300–1302 show no toast, but the loading dialog is still
					// closed below.
					switch (resultCode) {
					case 1300:
						T.showShort(ModifyPasswordActivity.this, "新密码与原密码不能重复");
						break;
					case 1301:
						T.showShort(ModifyPasswordActivity.this, "原密码输入不正确");
						break;
					case 1302:
						T.showShort(ModifyPasswordActivity.this, "密码修改成功");
						isUpdated = true;
						// Removes the saved user JSON, password and token time, then broadcasts
						// `EVENT_LOGIN_STATUS_CHANGED` so listeners see the login state change.
						PreferencesUtil.remove("userJsonData");
						PreferencesUtil.remove("passWord");
						PreferencesUtil.remove("tokenGetTime");
						
						
						EventReceiver.sendBroadcastMessage(getApplicationContext(), Constant.EVENT_LOGIN_STATUS_CHANGED);
						startActivity(new Intent(ModifyPasswordActivity.this, LoginActivity.class));
						// `isUpdated` is already true, so this sets `RESULT_OK` before the
						// activity finishes.
						onBackPressed();
						break;
					}
					LoadingDialog.BUILDER.close();
				};
				
				public void onFailure(int code, String info) {
					super.onFailure(code, info);
					LoadingDialog.BUILDER.close();
				};
			});
		}
	}

	@Override
	public void onBackPressed() {
		if (isUpdated) {
			setResult(RESULT_OK);
		}
		super.onBackPressed();
	}
}
