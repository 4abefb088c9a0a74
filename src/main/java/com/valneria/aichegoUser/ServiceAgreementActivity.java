package com.valneria.aichegoUser;

import android.os.Bundle;

import com.valneria.aichegoUser.base.BaseActivity;
import com.valneria.aichegoUser.view.CustomActionbar;

/**
 * Shows the service agreement that registration asks the user to accept; the text is the
 * service_agreement string set in the layout.
 */
public class ServiceAgreementActivity extends BaseActivity {

	@Override
	protected int getContentView() {
		return R.layout.activity_service_agreement;
	}

	@Override
	protected void initial(Bundle savedInstanceState, CustomActionbar actionbar) {
		// Nothing else to set up: the agreement text comes entirely from the layout.
		actionbar.setTitle("服务协议");
		// Back returns to the screen that opened the agreement.
		actionbar.showBackBtn(true);
	}

}
