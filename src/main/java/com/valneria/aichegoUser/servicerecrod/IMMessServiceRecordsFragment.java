/*
 * Shows a single row that sums up the text chat with the conversation id "1". Setup adds a null
 * placeholder row, shown with the last update time saved in preferences, or with no date when none
 * is saved. A request to pushmessage/messageList then swaps in the latest message and saves its
 * send time. initialData uses the adapter, so getAdapter must already have run; tapping the row
 * opens IMessageActivity for id "1".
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

import com.valneria.aichegoUser.Consultation.IMessageActivity;
import com.valneria.aichegoUser.Consultation.MsgManager.IMessage;
import com.valneria.aichegoUser.MyApplication;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseHolderAdapter;
import com.valneria.aichegoUser.base.BaseListFragment;
import com.valneria.aichegoUser.base.ViewHolder;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.IMsgListCallBack;
import com.valneria.aichegoUser.utils.PreferencesUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

/**
 * 文字对话记录
 * 
 */
public class IMMessServiceRecordsFragment extends BaseListFragment {

	private PullToRefreshListView list;
	private IMServiceRecordsAdapter adapter;
	/**
	 * Preference key for the send time of the last message shown, read back when the placeholder
	 * row is drawn.
	 */
	private final String KEY_IM_UPDATE_TIME="KeyImUpdateTime";

	@Override
	protected void initialData(Bundle savedInstanceState) {
		list = getPullToRefreshListView();
		list.setVerticalScrollBarEnabled(true);
		list.setBackgroundColor(Color.WHITE);
		// Selector and divider go on the inner ListView from getRefreshableView, since
		// PullToRefreshListView only wraps it.
		list.getRefreshableView().setSelector(R.drawable.selector_item_press_bg);
		list.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.layer_list_listview_divider));
		list.getRefreshableView().setDividerHeight(1);
		
			// The null item is the placeholder that getView draws from the saved update time until
			// the request returns.
			adapter.getData().add(null);
			adapter.notifyDataSetChanged();
			//获取消息历史记录
			getMessageRecordList("1",MyApplication.getInstance().getCurrentUser().getId());

	}

	@Override
	protected BaseAdapter getAdapter() {
		adapter = new IMServiceRecordsAdapter(getActivity());
		return adapter;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {	
		super.onItemClick(parent, view, position, id);
		// 打开服务对话窗口
			Intent intent = new Intent(getActivity(), IMessageActivity.class);	
			// The target id is always "1", whichever row was tapped.
			intent.putExtra(IMessageActivity.PARAM_TO_ID,"1");
			startActivity(intent);
	}
	
	private class IMServiceRecordsAdapter extends BaseHolderAdapter<IMessage>{
		public IMServiceRecordsAdapter(Context context) {
			super(context);
		}
		
		@Override
		protected View getView(int position, ViewHolder holder, ViewGroup parent) {
			IMessage msg = getItem(position);
			holder.getTextView(R.id.tv_date).setVisibility(View.VISIBLE);
			// A null item is the placeholder: show the saved update time, or hide the date when
			// none is saved.
			if(msg==null){
				String updateTime=PreferencesUtil.getString(KEY_IM_UPDATE_TIME,null);
				if(updateTime==null){
					holder.getTextView(R.id.tv_date).setVisibility(View.GONE);
				}else
					holder.getTextView(R.id.tv_date).setText(updateTime);
			}else
				holder.getTextView(R.id.tv_date).setText(msg.getSendTime());
			return holder.convertView;
		}

		@Override
		protected View createViewByType(LayoutInflater inflater, int itemtype) {
			return inflater.inflate(R.layout.listitem_immess_service_records, null);
		}
	}

	private void getMessageRecordList(String toId,String fromId){
		RequestParams rp = new RequestParams();
		// The current user is the sender and toId the receiver, so the query covers messages sent
		// from this user to conversation "1".
		rp.addQueryStringParameter("senderId",fromId);
		rp.addQueryStringParameter("receiverId",toId);
		MyHttpUtils.newIns().get("pushmessage/messageList",rp, new IMsgListCallBack() {
			@Override
			public void onResult(List<IMessage> list) {
				// Only the latest message, the last of the oldest-first list, replaces the data, so
				// the list keeps a single row. An empty or null reply leaves the placeholder in place.
				if(list!=null && list.size()>0){
					adapter.getData().clear();
					adapter.getData().add(list.get(list.size()-1));
					adapter.notifyDataSetChanged();
					// Saving the send time lets the next launch show it in the placeholder before
					// the request returns.
					PreferencesUtil.putMd5String(KEY_IM_UPDATE_TIME,list.get(list.size()-1).getSendTime());
				}
			}
		});
	}
}
