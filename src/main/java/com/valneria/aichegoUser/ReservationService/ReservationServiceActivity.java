/*
 * Screen titled for reservation service that places WritePersonInfoFragment into the rootview
 * container as its content.
 */
package com.valneria.aichegoUser.ReservationService;

import android.os.Bundle;

import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseActivity;
import com.valneria.aichegoUser.view.CustomActionbar;

public class ReservationServiceActivity extends BaseActivity {

	@Override
	protected int getContentView() {
		return R.layout.activity_reservation_service;
	}

	@Override
	protected void initial(Bundle savedInstanceState, CustomActionbar actionbar) {
		actionbar.setTitle("预约服务");

		// Uses replace rather than add, so the container holds a single fragment each time initial
		// runs.
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.rootview, WritePersonInfoFragment.newInstance())
		.commit();
	}

}
