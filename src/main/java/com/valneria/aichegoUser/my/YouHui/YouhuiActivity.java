/*
 * Lets a signed-in user enter an invitation code and bind it to their account through the server.
 * The action bar confirm button validates the trimmed input and calls submit, which posts the
 * user's token and the code and maps the server's result code to a toast.
 */
package com.valneria.aichegoUser.my.YouHui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.valneria.aichegoUser.LoginActivity;
import com.valneria.aichegoUser.MyApplication;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseActivity;
import com.valneria.aichegoUser.entity.User;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.BindUserInvitationCallBack;
import com.valneria.aichegoUser.utils.LoadingDialog;
import com.valneria.aichegoUser.utils.T;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

public class YouhuiActivity extends BaseActivity {
	@ViewInject(R.id.editText1)
	private EditText edtInput;

	@Override
	protected int getContentView() {
		return R.layout.activity_youhui;
	}

	@Override
	protected void initial(Bundle savedInstanceState, CustomActionbar actionbar) {
		actionbar.setTitle("优惠");

		actionbar.addButtonRight("确定", new OnClickListener() {

			@Override
			public void onClick(View v) {
				String input = edtInput.getEditableText().toString().trim();
				// Trimmed so blank input is rejected before any request is made.
				if (TextUtils.isEmpty(input)) {
					T.showShort(YouhuiActivity.this, "请填写优惠码");
				} else {
					submit(input);
				}
			}
		});
	}

	private void submit(String code) {
		User user = MyApplication.getInstance().getCurrentUser();
		// No stored user means no token, so the login screen opens instead of sending.
		if (user == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", user.getToken());
			params.addBodyParameter("code", code);

			LoadingDialog.BUILDER.showDialog(this);
			MyHttpUtils.newIns().post("vouchers/bindInvitation", params, new BindUserInvitationCallBack() {

				@Override
				public void onResult(int code) {
					// 1 clears the field for another code, -1 and -2 explain the rejection; any
					// other value shows nothing, but the dialog is still closed below.
					switch (code) {
					case 1:
						T.showShort(YouhuiActivity.this, "绑定成功");
						edtInput.setText("");
						break;
					case -1:
						T.showShort(YouhuiActivity.this, "优惠码不存在");
						break;
					case -2:
						T.showShort(YouhuiActivity.this, "已使用过的优惠码");
						break;
					}
					LoadingDialog.BUILDER.close();
				}

				@Override
				public void onFailure(int code, String info) {
					// Network or server failure closes the dialog without a toast, keeping the
					// entered code in the field.
					super.onFailure(code, info);
					LoadingDialog.BUILDER.close();
				}

			});
		}
	}
}
