/*
 * Lists the user's consultation messages from message/messageList and opens InquiryRecordsActivity
 * for the tapped one. Data loads once at setup behind a loading dialog and again on each pull-down
 * without one. Every path, including the one with no logged-in user, ends with onRefreshComplete,
 * so the pull indicator resets. A non-empty response replaces the whole list, while an empty one
 * shows a toast and keeps the old rows.
 */
package com.valneria.aichegoUser.servicerecrod;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.valneria.aichegoUser.MyApplication;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseHolderAdapter;
import com.valneria.aichegoUser.base.BaseListFragment;
import com.valneria.aichegoUser.base.ViewHolder;
import com.valneria.aichegoUser.entity.InquiryMessage;
import com.valneria.aichegoUser.entity.User;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.InquiryMessageListCallback;
import com.valneria.aichegoUser.utils.LoadingDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

/**
 * 平台对话记录
 * 
 */
public class MessageServiceRecordsFragment extends BaseListFragment {
	
	private PullToRefreshListView list;
	private BaseHolderAdapter<InquiryMessage> adapter;
	
	@Override
	protected void initialData(Bundle savedInstanceState) {
		list = getPullToRefreshListView();
		list.setVerticalScrollBarEnabled(true);
		list.setBackgroundColor(Color.WHITE);
		list.getRefreshableView().setSelector(R.drawable.selector_item_press_bg);
		list.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.layer_list_listview_divider));
		list.getRefreshableView().setDividerHeight(1);
		// Only pull from the top is allowed, so there is a refresh gesture but no loading of more
		// rows at the bottom.
		list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		getData(true);
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		super.onPullDownToRefresh(refreshView);
		// Refreshing without the dialog, since the pull indicator already shows progress.
		getData(false);
	}

	/**
	 * isShowDialog controls only the dialog; every callback path still signals that the refresh is
	 * complete.
	 */
	private void getData(final boolean isShowDialog){
		User user= MyApplication.getInstance().getCurrentUser();
		if(user==null){
			com.valneria.aichegoUser.utils.T.showShort(getActivity(),"请先登录");
			// Completing the refresh even though no request was sent keeps the pull indicator from
			// staying open.
			onRefreshComplete();
		}else {
			if(isShowDialog)
				LoadingDialog.BUILDER.showDialog(getActivity());
			RequestParams params=new RequestParams();
			params.addBodyParameter("userId", user.getId());
			params.addBodyParameter("token",user.getToken());
			MyHttpUtils.newIns().post("message/messageList",params,new InquiryMessageListCallback(){
				@Override
				public void onResult(List<InquiryMessage> models) {
					// A null or empty response keeps the rows already shown and only shows the
					// toast.
					if(models!=null && models.size()>0){
						adapter.getData().clear();
						adapter.getData().addAll(models);
						adapter.notifyDataSetChanged();
					}else{
						com.valneria.aichegoUser.utils.T.showShort(getActivity(),"您还没有留言咨询记录");
					}
					if(isShowDialog)
						LoadingDialog.BUILDER.close();
					onRefreshComplete();
				}

				@Override
				public void onFailure(int errorNo, String errorMsg) {
					super.onFailure(errorNo, errorMsg);
					if(isShowDialog)
						LoadingDialog.BUILDER.close();
					onRefreshComplete();
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// 打开平台服务对话窗口
		Intent intent=new Intent(getActivity(), InquiryRecordsActivity.class);
		// position-1 skips the header row that PullToRefreshListView puts at position 0, e.g.
		// tapping the first message gives position 1 and index 0.
		intent.putExtra("messageId", adapter.getData().get(position-1).getMessage_id());
		// The status decides whether InquiryRecordsActivity shows the reply section.
		intent.putExtra("status",adapter.getData().get(position-1).getStatus());
		startActivity(intent);
		
	}
	
	@Override
	protected BaseAdapter getAdapter() {
		adapter = new MessageServiceRecordsAdapter(getActivity());
		return adapter;
	}

	private class MessageServiceRecordsAdapter extends BaseHolderAdapter<InquiryMessage>{
		public MessageServiceRecordsAdapter(Context context) {
			super(context);
		}

		@Override
		protected View getView(int position, ViewHolder holder, ViewGroup parent) {
			InquiryMessage msg = getItem(position);
			holder.getTextView(R.id.tv_title).setText(msg.getMessage_title());
			holder.getTextView(R.id.tv_date).setText(msg.getMessage_time());
			// Status 1 shows "已回复"; any other value shows "未回复".
			if(msg.getStatus()==1)
				holder.getTextView(R.id.tv_has_reply).setText("已回复");
			else
				holder.getTextView(R.id.tv_has_reply).setText("未回复");
			return holder.convertView;
		}

		@Override
		protected View createViewByType(LayoutInflater inflater, int itemtype) {
			return inflater.inflate(R.layout.listitem_message_service_records, null);
		}
	}
}
