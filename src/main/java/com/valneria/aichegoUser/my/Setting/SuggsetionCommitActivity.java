/*
 * Lets a signed-in user type feedback and post it to the server, with a live count of characters
 * left. Setup in initial reads the input field's length limit once and recomputes the counter
 * after every edit. The submit button checks the trimmed text, then submitData sends it with the
 * user's token, or opens the login screen when no user is stored. The loading dialog shown before
 * the request is closed on success, on a false result and on failure, and only success closes the
 * screen.
 */
package com.valneria.aichegoUser.my.Setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.valneria.aichegoUser.LoginActivity;
import com.valneria.aichegoUser.MyApplication;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseActivity;
import com.valneria.aichegoUser.entity.User;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.SubmitFeedBackCallBack;
import com.valneria.aichegoUser.utils.LoadingDialog;
import com.valneria.aichegoUser.utils.T;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;

public class SuggsetionCommitActivity extends BaseActivity {

	@ViewInject(R.id.edt_content)
	private EditText edtContent;
	@ViewInject(R.id.leave_letters)
	private TextView tvLeaveLetters;
	/**
	 * Limit read from the field's LengthFilter in initial and used by the counter on each edit;
	 * stays 0 if none is found.
	 */
	private int maxLength = 0;
	@Override
	protected int getContentView() {
		return R.layout.activity_setting_suggestion_commit;
	}

	@Override
	protected void initial(Bundle savedInstanceState, CustomActionbar actionbar) {
		actionbar.setTitle("意见反馈");
		actionbar.showBackBtn(true);
		
		// Right-hand action bar button opens the list of earlier feedback.
		actionbar.addButtonRight("记录", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SuggsetionCommitActivity.this,SuggestionListAcitivity.class));
			}
		});
		
		
		maxLength = getMaxLength(edtContent);
		edtContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String data = s.toString();
				// Remaining count is the limit minus the untrimmed length, e.g. a limit of 200
				// with 15 characters typed shows 185.
				tvLeaveLetters.setText(maxLength - data.length()+"");
			}
		});
	}
	
	// Reads the max length of the EditText's LengthFilter via reflection
	public int getMaxLength(EditText et) {
	    // Returns 0 when no LengthFilter is set or any reflection step throws; if several
	    // LengthFilters exist, the last one checked wins.
	    int length = 0;
	    try {
	        InputFilter[] inputFilters = et.getFilters();
	        for (InputFilter filter : inputFilters) {
	            Class<?> c = filter.getClass();
	            if (c.getName().equals("android.text.InputFilter$LengthFilter")) {
	                Field[] f = c.getDeclaredFields();
	                for (Field field : f) {
	                    if (field.getName().equals("mMax")) {
	                        field.setAccessible(true);
	                        length = (Integer) field.get(filter);
	                    }
	                }
	            }
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return length;
	}
	
	@OnClick(R.id.secondary_action_button)
	private void submit(View view){
		// Trimmed so that whitespace-only input counts as empty and is rejected with a toast; the
		// trimmed text is what gets sent.
		String content = edtContent.getText().toString().trim();
		if(TextUtils.isEmpty(content)){
			T.showShort(this, "请填写反馈内容");
		}else{
			submitData(content);
		}
		
	}
	
	private void submitData(String content){
		User user = MyApplication.getInstance().getCurrentUser();
		// Without a stored user there is no token to send, so the request is skipped and the login
		// screen opens instead.
		if(user == null){
			T.showShort(this, "您还没有登录");
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
		}else{

			RequestParams params = new RequestParams();
			params.addBodyParameter("token", user.getToken());
			params.addBodyParameter("content", content);
			LoadingDialog.BUILDER.showDialog(this);
			MyHttpUtils.newIns().post("feedBack/addFeedBack", params, new SubmitFeedBackCallBack(){

				@Override
				public void onResult(boolean isSuccess) {
					if(isSuccess){
						T.showShort(SuggsetionCommitActivity.this, "提交成功");
						LoadingDialog.BUILDER.close();
						finish();
					}else{
						T.showShort(SuggsetionCommitActivity.this, "提交失败");
						LoadingDialog.BUILDER.close();
					}
				}
				@Override
				public void onFailure(int code, String info) {
					// A failed request ends like a false result: toast and dialog closed, screen
					// kept open so the text can be sent again.
					super.onFailure(code, info);
					T.showShort(SuggsetionCommitActivity.this, "提交失败");
					LoadingDialog.BUILDER.close();
				}
			});
		
		}
	}

}
