/*
 * Shows the signed-in user's balance income and spending history as a paged pull-to-refresh list.
 * getBalanceRecord asks the server for one page of ConsumeRecord items. Its callback either
 * replaces the list (pull-down, page 1) or appends to it (pull-up, next page), and stores the
 * server's current and total page counts on the adapter. Those counts decide whether the next
 * pull-up asks for more. RecordAdapter turns each record into a row showing the direction, a
 * channel or order label, a signed amount and the time.
 */
package com.valneria.aichegoUser.my.CashAccount;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.valneria.aichegoUser.MyApplication;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseHolderAdapter;
import com.valneria.aichegoUser.base.BaseListActivity;
import com.valneria.aichegoUser.base.ViewHolder;
import com.valneria.aichegoUser.entity.ConsumeRecord;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.ConsumeRecordCallBack;
import com.valneria.aichegoUser.utils.T;
import com.valneria.aichegoUser.utils.TimeFormate;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

/**
 * @Description:余额收支记录界面
 */
public class BalanceRecordActivity extends BaseListActivity {

	/**
	 * Assigned inside getAdapter. initialData and both refresh handlers read its pageSize, page
	 * and totalPage, so getAdapter must have run before any of them.
	 */
	private RecordAdapter adapter = null;

	@Override
	protected void initialData(Bundle savedInstanceState, CustomActionbar actionbar) {
		actionbar.setTitle("收支明细");
		getBalanceRecord(1, adapter.pageSize, true);
	}

	@Override
	protected BaseAdapter getAdapter() {
		return adapter = new RecordAdapter(this);
	}

	/**
	 * isRefresh picks replace or append: true clears the loaded rows before adding, false adds
	 * after them.
	 */
	private void getBalanceRecord(int page, int pagesize, final boolean isRefresh) {
		// 请求参数
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("token", MyApplication.getInstance().getCurrentUser().getToken());
		rp.addQueryStringParameter("currentPage", String.valueOf(page));
		rp.addQueryStringParameter("pageSize", String.valueOf(pagesize));

		MyHttpUtils.newIns().get("system/getUserConsumeRecord", rp, new ConsumeRecordCallBack() {

			@Override
			public void onResult(List<ConsumeRecord> list, int currentPage, int totalPage) {
				BalanceRecordActivity.this.onRefreshComplete();
				// Clearing first means a second pull-down shows page 1 once, not twice.
				if (isRefresh) {
					adapter.getData().clear();
					adapter.notifyDataSetChanged();
				}
				// A null or empty page leaves page and totalPage unchanged, so the next pull-up
				// asks for the same page again. Example: page 2 of 3 is loaded and page 3 comes
				// back empty, so page stays 2.
				if (list != null && list.size() != 0) {
					adapter.getData().addAll(list);
					adapter.notifyDataSetChanged();
					adapter.page = currentPage;
					adapter.totalPage = totalPage;
				} else {
					T.showShort(getApplicationContext(), R.string.alert_no_more_data);
				}
			}

			@Override
			public void onFailure(int code, String info) {
				super.onFailure(code, info);
				BalanceRecordActivity.this.onRefreshComplete();
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getBalanceRecord(1, adapter.pageSize, true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Example: with page 2 and totalPage 3, page 3 is requested. At 3 of 3 no request is sent,
		// so the refresh indicator is stopped here because no callback will stop it.
		if (adapter.page < adapter.totalPage) {
			getBalanceRecord(adapter.page + 1, adapter.pageSize, false);
		} else {
			T.showShort(getApplicationContext(), R.string.alert_no_more_data);
			onRefreshComplete();
		}

	}

	private class RecordAdapter extends BaseHolderAdapter<ConsumeRecord> {
		private String inName = null;
		private String outName = null;

		public RecordAdapter(Context context) {
			super(context);
			// Both strings are used as format patterns with one slot: income rows fill it with the
			// payment channel name, spending rows with the order number.
			inName = context.getResources().getString(R.string.consume_record_int_name);
			outName = context.getResources().getString(R.string.consume_record_out_name);
		}

		@Override
		protected View createViewByType(LayoutInflater inflater, int itemtype) {
			return inflater.inflate(R.layout.listitem_balance_of_payments, null);
		}

		@Override
		protected View getView(int position, ViewHolder holder, ViewGroup parent) {
			ConsumeRecord cr = getItem(position);
			String name = null;
			// Any type other than 1 is shown as spending. For income, payWay 1 and 2 have their
			// own labels, and every other payWay value gets the WeChat label.
			if (cr.getType() == 1) {
				// 收入
				if (cr.getPayWay() == 1) {
					// 支付宝充值
					name = String.format(inName, "支付宝");
				} else if (cr.getPayWay() == 2) {
					// 银联支付
					name = String.format(inName, "银联支付");
				} else {
					// 微信支付
					name = String.format(inName, "微信支付");
				}
				holder.getImageView(R.id.record_type_icon).setImageResource(R.drawable.icon_balance_in);
				holder.getTextView(R.id.record_money).setText("+" + cr.getConsumeAmount());
				holder.getTextView(R.id.record_money)
						.setTextColor(getResources().getColor(R.color.text_balance_record_in));
			} else {
				// 消费订单消费
				name = String.format(outName, String.valueOf(cr.getOrderno()));
				holder.getImageView(R.id.record_type_icon).setImageResource(R.drawable.icon_balance_out);
				holder.getTextView(R.id.record_money).setText("-" + cr.getConsumeAmount());
				holder.getTextView(R.id.record_money)
						.setTextColor(getResources().getColor(R.color.text_balance_record_out));
			}
			holder.getTextView(R.id.record_type_tv).setText(name);
			// consumeTime is treated as seconds. Multiplying by 1000L does the arithmetic in long,
			// so 1,500,000,000 becomes 1,500,000,000,000 ms without int overflow.
			holder.getTextView(R.id.record_date).setText(TimeFormate.getTime(cr.getConsumeTime() * 1000L,
					"yyyy-MM-dd HH:mm:ss"));
			return holder.convertView;
		}
	}
}
