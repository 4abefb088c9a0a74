/*
 * Shows a paged, pull-to-refresh list of knowledge items from knowledge/getKnowledgeList, twenty
 * per request. Page 1 loads on start and on pull-down; pull-up asks for the page after the one in
 * the last stored response. Each response replaces the list when it is page 1 and appends
 * otherwise, then posts a message that messageEvent turns into a list mode: pull-down only on the
 * last page, both directions before it. Tapping an item opens FoundDetailActivity with that item's
 * id.
 */
package com.valneria.aichegoUser.Found;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseHolderAdapter;
import com.valneria.aichegoUser.base.BaseListFragment;
import com.valneria.aichegoUser.base.ViewHolder;
import com.valneria.aichegoUser.entity.FoundCallbackEntity;
import com.valneria.aichegoUser.entity.Knowledge;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.FoundListCallBack;
import com.valneria.aichegoUser.utils.BitmapHelp;
import com.valneria.aichegoUser.utils.T;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;

public class FoundListFragment extends BaseListFragment{

	public static FoundListFragment newInstance() {
		return new FoundListFragment();
	}
	
	@Override
	protected void initialData(Bundle savedInstanceState) {
		// Kept in a field so messageEvent can change the refresh mode after each load.
		list = getPullToRefreshListView();
		getPullToRefreshListView().getRefreshableView().setDividerHeight(0);
		getData(1);
	}
	
	@Override
	protected BaseAdapter getAdapter() {
		adapter = new FoundAdapter(getActivity());
		return adapter;
	}
	private PullToRefreshListView list; 
	/**
	 * Message codes sent after a load and read back in messageEvent.
	 */
	private final int WHAT_SET_LIST_MODE_START = 1;
	private final int WHAT_SET_LIST_MODE_BOTH = 2;
	private final int PAGE_MAX_SIZE = 20;
	
	@Override
	protected void messageEvent(int event, Message msg) {
		super.messageEvent(event, msg);
		switch (event) {
		case WHAT_SET_LIST_MODE_START://设置列表只能下拉刷新
			list.setMode(Mode.PULL_FROM_START);
			break;
		case WHAT_SET_LIST_MODE_BOTH:// 设置列表可以上拉下拉
			list.setMode(Mode.BOTH);
			break;
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		super.onPullDownToRefresh(refreshView);
		getData(1);
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		super.onPullUpToRefresh(refreshView);
		// Uses the last response to pick the next page, e.g. current 2 of total 3 requests page 3;
		// at 3 of 3, or before any response, it shows the no-more toast and ends the refresh.
		if(entity != null 
				&& entity.getCurrentPage() != entity.getTotalPage()){
			getData(entity.getCurrentPage()+1);
		}else{
			T.showShort(getActivity(), "已无更多内容");
			onRefreshComplete();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// The click position includes a leading header row, so position 1 maps to adapter item 0.
		Knowledge item = (Knowledge) adapter.getData().get(position-1);
		Intent intent = new Intent(getActivity(),FoundDetailActivity.class);
		intent.putExtra("id", item.getId());
		startActivity(intent);
	}
	
	private FoundCallbackEntity entity;
	private void getData(final int page){
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("size", PAGE_MAX_SIZE+"");
		rp.addQueryStringParameter("currentPage", page+"");
		MyHttpUtils.newIns().get("knowledge/getKnowledgeList", rp, new FoundListCallBack(){
			@Override
			public void onResult(FoundCallbackEntity founds) {
				// Ends the refresh spinner before the null check, so it stops even when no data
				// came back.
				onRefreshComplete();
				if(founds == null){
					return ;
				}else{
					entity = founds;
					// A page-1 response clears the old items first, so a pull-down replaces the
					// list rather than adding to it.
					if(entity.getCurrentPage() == 1){
						adapter.getData().clear();
						adapter.notifyDataSetChanged();
					}
					if(entity.getContend().size() > 0){
						adapter.getData().addAll(entity.getContend());
						adapter.notifyDataSetChanged();
					}else{
						// The empty-data toast is shown only for page 1; an empty later page adds
						// nothing silently.
						if(entity.getCurrentPage() == 1){
							T.showShort(getActivity(), "还没有任何数据哟");
						}
					}
					// On the last page pull-up is turned off, so no request beyond totalPage is
					// made from the list.
					if(founds.getCurrentPage() == founds.getTotalPage()
					){
						sendMessage(WHAT_SET_LIST_MODE_START);
					}else{
						sendMessage(WHAT_SET_LIST_MODE_BOTH);
					}
				}
			}

			@Override
			public void onFailure(int code, String info) {
				super.onFailure(code, info);
				onRefreshComplete();
			}
		});
	}
	
	private class FoundAdapter extends BaseHolderAdapter<Knowledge>{
		/**
		 * Both the loading and the failed image use the same placeholder drawable, set once in the
		 * constructor.
		 */
		private BitmapUtils bmpUtils = BitmapHelp.getBitmapUtils();
		public FoundAdapter(Context context) {
			super(context);
			bmpUtils.configDefaultLoadingImage(R.drawable.loading_img_674x314);
			bmpUtils.configDefaultLoadFailedImage(R.drawable.loading_img_674x314);
		}

		@Override
		protected View getView(int position, ViewHolder holder, ViewGroup parent) {
			ImageView img = holder.getImageView(R.id.found_image);
			TextView title = holder.getTextView(R.id.found_titile);
			TextView summary = holder.getTextView(R.id.found_titile_sec);
			Knowledge data = getItem(position);
			// Each picture path from the item is appended to a fixed image-host prefix.
			bmpUtils.display(img, "http://pics.example/"+data.getPictureUrl());
			title.setText(data.getTitle());
			summary.setText(data.getSummary());
			return holder.convertView;
		}

		@Override
		protected View createViewByType(LayoutInflater inflater, int itemtype) {
			return inflater.inflate(R.layout.listitem_found, null);
		}
		
	}

	/**
	 * Assigned in getAdapter; its getData list is the backing list that getData and onItemClick
	 * read and change.
	 */
	private BaseHolderAdapter adapter;
}
