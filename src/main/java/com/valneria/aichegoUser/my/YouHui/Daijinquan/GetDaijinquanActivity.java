/*
 * Lets the user pick one usable cash coupon for an order. It reads the order amount from the
 * launching Intent and requests the coupons usable for that amount with the current user's token,
 * showing a loading dialog. The reply fills the adapter, and tapping a row returns that coupon to
 * the caller as a RESULT_OK extra.
 */
package com.valneria.aichegoUser.my.YouHui.Daijinquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.valneria.aichegoUser.MyApplication;
import com.valneria.aichegoUser.base.BaseListActivity;
import com.valneria.aichegoUser.entity.CashCoupon;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.GetUseableCashCoupons;
import com.valneria.aichegoUser.utils.LoadingDialog;
import com.valneria.aichegoUser.utils.T;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

/**
 * 可供选择的代金券列表
 */
public class GetDaijinquanActivity extends BaseListActivity {

	private DaijinquanAdapter adapter = null;

	@Override
	protected void initialData(Bundle savedInstanceState, CustomActionbar actionbar) {
		actionbar.setTitle("选择代金券");
		String orderAmount = getIntent().getStringExtra("orderAmount"); // 交易金额
		getUseableDaijinquan(orderAmount);
		// Pull gestures are off, so the single request above is the only load.
		getPullToRefreshListView().setMode(PullToRefreshBase.Mode.DISABLED);

	}

	@Override
	protected BaseAdapter getAdapter() {
		return adapter = new DaijinquanAdapter(this);
	}

	private void getUseableDaijinquan(String orderAmount) {
		LoadingDialog.BUILDER.showDialog(this);
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("orderAmount", orderAmount);
		rp.addQueryStringParameter("token", MyApplication.getInstance().getCurrentUser().getToken());

		MyHttpUtils.newIns().get("vouchers/getCanUseVouchers", rp,
				new GetUseableCashCoupons() {

					@Override
					public void onResult(List<CashCoupon> cashCoupons) {
						// A reply that arrives after the dialog has closed is dropped; an empty
						// reply still clears any old rows and shows a notice.
						if (LoadingDialog.BUILDER.isShowing()) {
							LoadingDialog.BUILDER.close();
							if (cashCoupons.size() == 0) {
								T.showShort(getApplicationContext(),
										"没有符合要求的代金券");
							}
							adapter.getData().clear();
							adapter.getData().addAll(cashCoupons);
							adapter.notifyDataSetChanged();

						}
					}

					@Override
					public void onFailure(int status, String info) {
						// Closes the dialog first so a failed load does not leave the spinner
						// blocking the screen.
						LoadingDialog.BUILDER.close();
						super.onFailure(status, info);
					}
				});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

		CashCoupon cc  = (CashCoupon) parent.getAdapter().getItem(position);
		// A null item leaves the screen open; otherwise the coupon is returned under the key
		// data_cash_coupon, so CashCoupon must be storable as an Intent extra.
		if(cc != null){
			Intent data = new Intent();
			data.putExtra("data_cash_coupon", cc);
			setResult(RESULT_OK, data);
			finish();
		}
	}

}
