/*
 * Shows the user's own cash coupons in a paged list with pull-down refresh and pull-up loading,
 * and lets the user delete several at once. The action bar button toggles edit mode on the adapter
 * and shows or hides a bottom bar. Its delete button gathers the ticked coupons, asks for
 * confirmation only if any is still unused, and sends their numbers joined by commas. A successful
 * delete reloads page 1. The page and totalPage values kept on the adapter decide whether pull-up
 * fetches another page.
 */
package com.valneria.aichegoUser.my.YouHui.Daijinquan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.valneria.aichegoUser.MyApplication;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseListActivity;
import com.valneria.aichegoUser.entity.CashCoupon;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.GetVouchersCallBack;
import com.valneria.aichegoUser.net.callback.StringRequestCallBack;
import com.valneria.aichegoUser.utils.T;
import com.valneria.aichegoUser.view.ConfirmDialog;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

/**
 * 我的代金券列表
 */
public class MyDaijinquanActivity extends BaseListActivity {

	private Button editBtn = null;
	private DaijinquanAdapter adapter = null;
	private View bottomBar = null;

	@Override
	protected void initialData(Bundle savedInstanceState, CustomActionbar actionbar) {
		actionbar.setTitle("代金券");
		getPullToRefreshListView().getRefreshableView().setDividerHeight(0);
		getPullToRefreshListView().setMode(Mode.BOTH);

		editBtn =  actionbar.addButtonRight("编辑", new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter's flag holds the current mode, so each tap flips it and showEditMode
				// updates the button label and bottom bar to match.
				showEditMode(!adapter.isEditMode);
			}
		});

		// Inflated without a parent and hidden until edit mode is switched on.
		bottomBar = LayoutInflater.from(this).inflate(R.layout.layout_daijinquan_bottom_bar, null);
		bottomBar.setVisibility(View.GONE);
		// 删除按钮点击事件
		bottomBar.findViewById(R.id.btn_delete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					deleteSelectedCashCouponsCheck();
			}
		});
		setBottomView(bottomBar);

		// The first load goes through the refresh path, so page 1 replaces whatever the list
		// holds.
		getMyCashCoupon(1, true);

	}
	/** 
	 * 显示编辑模式。
	 * @param show 是否展示编辑模式
	 */
	private void showEditMode(boolean show) {
		adapter.setEditMode(show); // 告知adapter 更新视图。
		editBtn.setText(show ? "取消" : "编辑");
		bottomBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	@Override
	protected BaseAdapter getAdapter() {
		return adapter = new DaijinquanAdapter(this);
	}

	/** 
	 * 删除被选中的代金券，如果没有选中就提示请选择。
	 */
	private void deleteSelectedCashCouponsCheck(){
		 List<CashCoupon> list = adapter.getSelectedItems();
		 if(list.size() == 0){
			 T.showShort(this, "请选择需要删除的代金券");
			 return;
		 }
		 String ids = "";
		 boolean hasUnused = false;
		 for(int i = 0 ; i < list.size();i++){
			 if(list.get(i).getStatus() == DaijinquanAdapter.STATUS_NORMAL){
				 hasUnused = true;
			 }
			 ids +=  list.get(i).getVouchersno() + ",";
		 }
		 // The empty check above guarantees at least one id, so the string always ends in a comma
		 // here; for example "A1,B2," becomes "A1,B2".
		 ids = ids.substring(0, ids.length() - 1); // 去掉后面的,号
		 // Only normal (unused) coupons trigger the confirmation; a selection of used or expired
		 // coupons is deleted at once.
		 if(hasUnused){
			 // ids is reassigned above, so the anonymous dialog class needs this final copy to
			 // capture it.
			 final String fids = ids;
			 ConfirmDialog dialog = new ConfirmDialog(this) {
				@Override
				public void onPositive() {
					deleteSelectedCashCoupons(fids);
				}
			 };
			 dialog.setMessage("有未使用过的代金券，确定删除？");
			 dialog.show();
		 }else{
			 deleteSelectedCashCoupons(ids);
		 }

	 }
	/** 
	 * 删除被选中的代金券，在网络请求成功的情况下刷新adapter的数据。
	 * @param ids 例如000,1111,22222,3333.
	 */
	 private void deleteSelectedCashCoupons(String ids){
		 RequestParams rp = new RequestParams();
		 rp.addQueryStringParameter("ids", ids);
		 rp.addQueryStringParameter("token", MyApplication.getInstance().getCurrentUser().getToken());

		 MyHttpUtils.newIns().get("vouchers/deleteVouchersById", rp, new StringRequestCallBack() {

			 @Override
			 public void onSuccess(int status, String info) {
				 // On success the list is reloaded from page 1, replacing every row so the deleted
				 // coupons disappear; edit mode is not changed here. Other statuses show nothing.
				 if(status == STATUS_REQUEST_SUCCESS){
					 T.showShort(MyDaijinquanActivity.this, "删除成功");
					 getMyCashCoupon(1, true);
				 }
			 }
		 });
	 }

	/**
	 * 获取我的代金券列表。
	 * @param page：请求的页码
	 * @param isRefresh 请求的类型，true：下拉刷新，false:上拉加载。
	 */

	private void getMyCashCoupon(int page,final boolean isRefresh){

		 RequestParams rp = new RequestParams();
		 rp.addQueryStringParameter("token", ""+MyApplication.getInstance().getCurrentUser().getToken());
		 rp.addQueryStringParameter("currentPage", "" + page);
		 // The page size comes from the adapter, so each request asks for the same number of rows
		 // the paging checks assume.
		 rp.addQueryStringParameter("pagesize", "" + adapter.pageSize);
		 MyHttpUtils.newIns().get("vouchers/getUserVouchers", rp, new GetVouchersCallBack() {

			@Override
			public void onFailure(int status, String info) {
				super.onFailure(status, info);
				// Ends the pull animation on failure as well; without this the list would stay in
				// its refreshing state.
				onRefreshComplete();
			}

			@Override
			public void onResult(List<CashCoupon> cashCoupons,int currentpage, int totalpage) {
				if (cashCoupons.size() == 0) {
					T.showShort(MyDaijinquanActivity.this, "没有可用的代金券");
				}
				// A refresh replaces the rows and a load-more appends them. The server's
				// currentpage and totalpage are stored for the pull-up check.
				if (isRefresh) {
					adapter.getData().clear();
				}
				adapter.getData().addAll(cashCoupons);
				adapter.page = currentpage;
				adapter.totalPage = totalpage;
				adapter.notifyDataSetChanged();

				 onRefreshComplete();
			}
		 });

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		super.onPullDownToRefresh(refreshView);
		getMyCashCoupon(1, true);
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		super.onPullUpToRefresh(refreshView);
		// Stops at the last page reported by the server.
		if (adapter.page >= adapter.totalPage) {
			T.showShort(getApplicationContext(), R.string.alert_no_more_data);
			onRefreshComplete();
			return;
		}
		// Requests the page after the last one loaded; isRefresh false makes the reply append
		// instead of replace.
		getMyCashCoupon(adapter.page+1, false);
	}
}
