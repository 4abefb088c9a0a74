/*
 * Second reservation step: takes the CreateOrder from the previous screen, embeds
 * ServiceItemsFragment in a container and keeps a summary of the selected items' count and total
 * market price. Messages with EVENT_SERVER_ITEM_LOADED_RESIZE set the container height and total
 * item count, and EVENT_ON_SERVER_ITEM_SELECTED refreshes the summary. A remark is edited in
 * WriteRemarkActivity and stored in the order. Submitting requires a logged-in user and at least
 * one selected item before the order goes to PayActivity.
 */
package com.valneria.aichegoUser.ReservationService;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valneria.aichegoUser.LoginActivity;
import com.valneria.aichegoUser.MyApplication;
import com.valneria.aichegoUser.Pay.PayActivity;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseActivity;
import com.valneria.aichegoUser.entity.CreateOrder;
import com.valneria.aichegoUser.entity.ServerItem;
import com.valneria.aichegoUser.utils.Constant;
import com.valneria.aichegoUser.utils.T;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.DecimalFormat;
import java.util.List;

public class WriteServiceInfoActivity extends BaseActivity {
	/**
	 * For EVENT_SERVER_ITEM_LOADED_RESIZE, msg.obj holds the new container height in pixels as an
	 * Integer and msg.arg1 holds the number of items loaded.
	 */
	public static final int EVENT_SERVER_ITEM_LOADED_RESIZE = 1;
	public static final int EVENT_ON_SERVER_ITEM_SELECTED = 2;
	@ViewInject(R.id.fragment_container_service_items)
	private View serverItemContainer;
	private ServiceItemsFragment serviceItemsFragment;
	@ViewInject(R.id.server_item_count)
	private TextView totalServerCount;
	@ViewInject(R.id.server_item_chosed_count)
	private TextView selectedServerCount;
	@ViewInject(R.id.server_remark)
	private TextView remark;
	private CreateOrder co = null;

	@Override
	protected int getContentView() {
		return R.layout.activity_write_service_info;
	}

	@Override
	protected void initial(final Bundle savedInstanceState, final CustomActionbar actionbar) {
		actionbar.showBackBtn(true);
		actionbar.setTitle("预约服务");
		co = (CreateOrder) getIntent().getSerializableExtra("data_create_order");
		// The string resource's "N" placeholder shows 0 until the items have loaded.
		totalServerCount.setText(getString(R.string.alert_server_item_count).replace("N", "0"));

		serviceItemsFragment = ServiceItemsFragment.newInstance((ScrollView) findViewById(R.id.scrollview));
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_service_items, serviceItemsFragment).commit();

		// Runs right after commit, before the fragment necessarily has data; the null check in
		// onServerItemSelectedUI then yields zero items and 0.00.
		onServerItemSelectedUI();
	}

	@Override
	protected void messageEvent(final int event, final Message msg) {
		if (event == EVENT_ON_SERVER_ITEM_SELECTED) {
			onServerItemSelectedUI();
		} else if (event == EVENT_SERVER_ITEM_LOADED_RESIZE) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) serverItemContainer.getLayoutParams();
			lp.height = (Integer) msg.obj;
			totalServerCount.setText(getString(R.string.alert_server_item_count).replace("N", msg.arg1 + ""));
			serverItemContainer.setLayoutParams(lp);
		}
	}

	private void onServerItemSelectedUI() {
		final List<ServerItem> items = serviceItemsFragment.getSelectedData();
		// Both totals are reset on every call so repeated selection events recompute rather than
		// accumulate.
		co.serverCount = 0;
		co.totalMoney = 0;
		if (items != null) {
			co.serverCount = items.size();
			co.totalMoney = 0;
			for (int i = 0; i < items.size(); i++) {
				co.totalMoney += items.get(i).getMarketPrice();
				Log.i("", String.valueOf(items.get(i).getMarketPrice()));
			}
		}
		// For prices 50 and 38.5 the total becomes 88.5, formatted as "88.50" and passed with the
		// count into the resource string.
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		String m = decimalFormat.format(co.totalMoney);
		String str = getString(R.string.alert_server_item_chosed_count, co.serverCount, m);
		SpannableStringBuilder builder = new SpannableStringBuilder(str);
		ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.main_tone_yellow));
		// lastIndexOf finds the amount rather than an earlier identical digit run, such as the
		// count, and colours it from there.
		builder.setSpan(span, str.lastIndexOf(m), str.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		selectedServerCount.setText(builder);
	}

	@OnClick(R.id.view_pay_container)
	public void submitOrder(View v) {
		// Without a user the login screen opens and nothing is submitted; the user has to tap
		// again after logging in.
		if (MyApplication.getInstance().getCurrentUser() == null) {
			Intent loginintent = new Intent(this, LoginActivity.class);
			startActivity(loginintent);
		} else {

			// Rebuilt from the fragment on each submit so the goods always match the current
			// selection.
			co.selectedGoods.clear();
			co.selectedGoods.addAll(serviceItemsFragment.getSelectedData());
			if (co.selectedGoods.size() == 0)
				T.showShort(getApplicationContext(), "请选择服务项目");
			else {
				Intent intent = new Intent(this, PayActivity.class);
				intent.putExtra("data_create_order", co);
				startActivity(intent);
			}
		}
	}

	@OnClick(R.id.server_remark)
	public void writeRemark(final View view) {
		final Intent intent = new Intent(this, WriteRemarkActivity.class);
		// The current remark is passed in so the editor starts with it.
		intent.putExtra("data_remark", remark.getText().toString());
		startActivityForResult(intent, Constant.REQUEST_GET_REMARKS);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int responseCode, final Intent data) {
		if (requestCode == Constant.REQUEST_GET_REMARKS && responseCode == Activity.RESULT_OK) {
			// Defaults to an empty remark when no result intent is delivered.
			String rk = "";
			if (data != null)
				rk = data.getStringExtra("data_remark");
			remark.setText(rk);
			co.user_remark = rk;
		}
		super.onActivityResult(requestCode, responseCode, data);
	}
}
