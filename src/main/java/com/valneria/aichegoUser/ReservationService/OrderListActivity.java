/*
 * Shows the user's orders in a pull-to-refresh list, loaded five per page from order/getOrderList
 * with isHistory 3. getData fetches a page, replaces the adapter's rows on page 1 and appends them
 * otherwise, and records the page number and the total page count from the response. Pull-down
 * reloads page 1, pull-up asks for curPage + 1 while pages remain, and an EVENT_REFRESH_LIST event
 * reloads page 1 with the loading dialog. After each load the list mode is switched so that
 * pull-up is offered only while more pages exist; tapping a row opens OrderDetailActivity with
 * that order.
 */
package com.valneria.aichegoUser.ReservationService;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.valneria.aichegoUser.MyApplication;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseHolderAdapter;
import com.valneria.aichegoUser.base.BaseListActivity;
import com.valneria.aichegoUser.base.EventReceiver;
import com.valneria.aichegoUser.base.ViewHolder;
import com.valneria.aichegoUser.entity.OrderListCallbackEntity;
import com.valneria.aichegoUser.entity.ParentOrderEntity;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.GetOrderListCallback;
import com.valneria.aichegoUser.utils.Constant;
import com.valneria.aichegoUser.utils.LoadingDialog;
import com.valneria.aichegoUser.utils.T;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;

//订单列表
public class OrderListActivity extends BaseListActivity {

	private final int WHAT_SET_LIST_MODE_START = 1;
	private final int WHAT_SET_LIST_MODE_BOTH = 2;

	private final int REQUEST_CODE_FOR_DETAIL = 1;

	private PullToRefreshListView list;
	private final int MAX_PAGE_SIZE = 5;

	private OrderAdapter orderAdapter = null;

	/**
	 * Last page response. Its getPagenum() is the total page count that onPullUpToRefresh and
	 * onResult compare curPage against.
	 */
	private OrderListCallbackEntity curEntity;
	private int curPage = 0;

	/**
	 * Kept so that onDestroy can unregister the same callback object.
	 */
	private EventReceiver.EventCallback refreshListCallback = null;

	@Override
	protected void initialData(Bundle savedInstanceState, CustomActionbar actionbar) {
		actionbar.setTitle("我的订单");

		//刷新订单列表的事件
		EventReceiver.registEvent(refreshListCallback = new EventReceiver.EventCallback(this, Constant.EVENT_REFRESH_LIST));

		list = getPullToRefreshListView();


		getData(1, true);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		super.onPullDownToRefresh(refreshView);
		getData(1, false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		super.onPullUpToRefresh(refreshView);

		// Example: with 3 pages and curPage 3, no request is made; the toast shows and
		// onRefreshComplete stops the pull-up spinner.
		if (curEntity != null && curPage < curEntity.getPagenum()) {
			getData(curPage + 1, false);
		}else {
			T.showShort(this, "已无更多内容");
			onRefreshComplete();
		}
	}

	@Override
	protected void messageEvent(int event, Message msg) {
		super.messageEvent(event, msg);

		// The refresh event is tested before the switch, so it takes priority if its value matches
		// one of the WHAT codes.
		if(event == Constant.EVENT_REFRESH_LIST){
			getData(1, true);
		}else {
			switch (event) {
			case WHAT_SET_LIST_MODE_START:
				list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				break;

			case WHAT_SET_LIST_MODE_BOTH:
				list.setMode(PullToRefreshBase.Mode.BOTH);
				break;

			default:
				break;
			}
		}
	}

	private void getData(final int page, final boolean isShowDialog){
		//获取用户的订单
		if(isShowDialog){
			LoadingDialog.BUILDER.showDialog(this);
		}

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", MyApplication.getInstance().getTokenSafety());
		params.addQueryStringParameter("currentPage", page + "");
		params.addQueryStringParameter("pageSize", MAX_PAGE_SIZE + "");
		params.addQueryStringParameter("isHistory", "3");

		MyHttpUtils.newIns().get("order/getOrderList", params, new GetOrderListCallback() {

			@Override
			public void onResult(OrderListCallbackEntity t) {
				// The refresh animation is stopped on every result, including a null one.
				onRefreshComplete();

				if(t != null){
					curEntity = t;

					curPage = page;

					// Page 1 replaces the rows so that pull-down and the refresh event do not
					// duplicate orders; later pages are appended.
					if (page == 1) {
						orderAdapter.getData().clear();
					}

					orderAdapter.getData().addAll(curEntity.getList());
					orderAdapter.notifyDataSetChanged();

					// Example: with pagenum 4, loading page 4 leaves only pull-down, while after
					// page 2 both directions stay on.
					if(curPage >= t.getPagenum()){
						sendMessage(WHAT_SET_LIST_MODE_START);
					}else {
						sendMessage(WHAT_SET_LIST_MODE_BOTH);
					}
				}

				// The empty-list toast is shown only for dialog loads, which are the first load
				// and refresh events. curPage keeps its old value if t was null.
				if(isShowDialog){
					if (curPage == 1 && orderAdapter.getData().size() == 0) {
						T.showShort(OrderListActivity.this, "您还没有订单信息");
					}
					LoadingDialog.BUILDER.close();
				}
			}

			@Override
			public void onFailure(int resultcode, String info) {
				super.onFailure(resultcode, info);
				if(isShowDialog){
					LoadingDialog.BUILDER.close();
				}

				onRefreshComplete();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ParentOrderEntity p = (ParentOrderEntity) parent.getAdapter().getItem(position);
		if(p != null){
			Intent intent = new Intent(this, OrderDetailActivity.class);
			intent.putExtra("order", p);
			startActivity(intent);
		}
	}

	@Override
	protected void customPullToRefreshListView(PullToRefreshListView listView) {
		super.customPullToRefreshListView(listView);
		listView.getRefreshableView().setDividerHeight(0);
	}

	@Override
	protected BaseAdapter getAdapter() {
		// orderAdapter is assigned only here, and onResult dereferences it, so getAdapter must
		// have run before any result arrives.
		orderAdapter = new OrderAdapter(this);
		return orderAdapter;
	}

	@Override
	protected void onDestroy() {
		// Unregistered before the activity goes away, so that later refresh events no longer call
		// getData on it.
		EventReceiver.unregistEvent(refreshListCallback);
		super.onDestroy();
		System.gc();
	}

	private class OrderAdapter extends BaseHolderAdapter<ParentOrderEntity>{

		public OrderAdapter(Context context) {
			super(context);
		}

		@Override
		protected View createViewByType(LayoutInflater inflater, int itemtype) {
			return inflater.inflate(R.layout.listitem_order, null);
		}

		@Override
		protected View getView(int position, ViewHolder holder, ViewGroup parent) {
			ParentOrderEntity entity = getItem(position);

			holder.getTextView(R.id.date).setText(entity.getChangedate());
			holder.getTextView(R.id.order_no).setText("订单编号:" + entity.getOrderno());

			//原价与 saleAmount 之差
			float price = entity.getOrinalAmount().subtract(entity.getSaleAmount()).floatValue();
			String pay = getString(R.string.format_price1, price);
			holder.getTextView(R.id.order_price).setText(pay);

			// Only service types 1 to 4 set a label.
			switch (entity.getOrderServiceType()) {
			case 1:
				holder.getTextView(R.id.order_type).setText("预约订单");
				break;

			case 2:
				holder.getTextView(R.id.order_type).setText("代购订单");
				break;

			case 3:
				holder.getTextView(R.id.order_type).setText("电话订单");
				break;

			case 4:
				holder.getTextView(R.id.order_type).setText("门店订单");
				break;

			default:
				break;
			}

			String status = "";
			// Status 0 uses the canceled background and statuses 1 to 5 the normal one. Statuses 2
			// and 3 share the paid label, 4 and 5 share the completed label, and any other value
			// shows an empty status.
			switch (entity.getOrderstatus()) {
			case 0:
				status = "已取消";
				holder.convertView.findViewById(R.id.content_wrap).setBackgroundResource(R.drawable.bg_order_canceled);
				break;
			case 1:
				status = "待支付";
				holder.convertView.findViewById(R.id.content_wrap).setBackgroundResource(R.drawable.bg_order_normal);
				break;
			case 2:
			case 3:
				status = "已付款";
				holder.convertView.findViewById(R.id.content_wrap).setBackgroundResource(R.drawable.bg_order_normal);
				break;
			case 4:
			case 5:
				status = "完成交易";
				holder.convertView.findViewById(R.id.content_wrap).setBackgroundResource(R.drawable.bg_order_normal);
				break;
			default:
				break;
			}
			holder.getTextView(R.id.order_status).setText(status);

			return holder.convertView;
		}

	}

}
