/*
 * Shows the about screen: it sets the title and back button, then fills the version text by
 * formatting the `about_version_name` string resource with the version name from `MyUtils`.
 */
package com.valneria.aichegoUser.my.Setting;

import android.os.Bundle;
import android.widget.TextView;

import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseActivity;
import com.valneria.aichegoUser.utils.MyUtils;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 关于爱车go
 */
public class AboutAcitivity extends BaseActivity {
	@ViewInject(R.id.tv_version_code)
	private TextView versionCode;


	@Override
	protected int getContentView() {
		return R.layout.activity_setting_about;
	}

	@Override
	protected void initial(Bundle savedInstanceState, CustomActionbar actionbar) {
		actionbar.setTitle("关于爱车GO");
		actionbar.showBackBtn(true);
		versionCode.setText(getString(R.string.about_version_name, MyUtils.getVersionName(this)));
	}


}
