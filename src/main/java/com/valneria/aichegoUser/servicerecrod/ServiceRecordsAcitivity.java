/*
 * Shows service records as two swipeable tabs: onCreate creates the two fragments, hands them with
 * their titles to ServiceRecordsAdapter, and binds the tab strip to the pager. getContentView
 * supplies the layout, and initial sets the action bar title and back button.
 */
package com.valneria.aichegoUser.servicerecrod;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseActivity;
import com.valneria.aichegoUser.servicerecrod.adapter.ServiceRecordsAdapter;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.astuetz.PagerSlidingTabStrip;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ServiceRecordsAcitivity extends BaseActivity {
	@ViewInject(R.id.services_records_tabs)
	private PagerSlidingTabStrip pst;
	@ViewInject(R.id.service_records_content)
	private ViewPager pager;
	
	private List<Fragment> listViews = new ArrayList<Fragment>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listViews.add(new MessageServiceRecordsFragment());
		listViews.add(new IMMessServiceRecordsFragment());
		// Titles pair with fragments by index, so the first title labels
		// MessageServiceRecordsFragment and the second labels IMMessServiceRecordsFragment.
		pager.setAdapter(new ServiceRecordsAdapter(getSupportFragmentManager(), listViews, 
				new String[] {"留言咨询", "即时咨询"}));
		// Bound after setAdapter because the strip builds its tabs from the pager's adapter.
		pst.setViewPager(pager);
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_service_records;
	}

	@Override
	protected void initial(Bundle savedInstanceState, CustomActionbar actionbar) {
		actionbar.setTitle("服务记录");
		actionbar.showBackBtn(true);
	}

}
