/*
 * Shows the user's submitted feedback as a pull-to-refresh list loaded page by page from the
 * server. getData posts the page number and page size; its callback replaces the list for page 1
 * or appends for later pages, records the current page and, through sendMessage and messageEvent,
 * turns pull-up loading off once the last page is reached. curEntity and curPage are shared
 * between the callback and onPullUpToRefresh, which uses them to decide whether another page
 * exists. Tapping an item opens SuggestionListDetailAcitivity with the entity as an extra.
 */
package com.valneria.aichegoUser.my.Setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseHolderAdapter;
import com.valneria.aichegoUser.base.BaseListActivity;
import com.valneria.aichegoUser.base.ViewHolder;
import com.valneria.aichegoUser.entity.FeedBackCallbackEntity;
import com.valneria.aichegoUser.entity.FeedBackEntity;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.GetFeedBackListCallBack;
import com.valneria.aichegoUser.utils.LoadingDialog;
import com.valneria.aichegoUser.utils.T;
import com.valneria.aichegoUser.utils.TimeFormate;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;

public class SuggestionListAcitivity extends BaseListActivity {

	/**
	 * Message ids for switching the list mode: pull-down only after the last page, both directions
	 * otherwise.
	 */
	private final int WHAT_SET_LIST_MODE_START = 1;
	private final int WHAT_SET_LIST_MODE_BOTH = 2;

	/**
	 * Sent as pageSize on every request.
	 */
	private final int MAX_PAGE_SIZE = 20;
	/**
	 * Last server response; its getPagenum value is compared with curPage to tell whether more
	 * pages remain.
	 */
	protected FeedBackCallbackEntity curEntity;
	/**
	 * Page shown last; 0 until the first response arrives.
	 */
	private int curPage = 0;

	/**
	 * Set in getAdapter and used by the getData callback, so getAdapter must have run before a
	 * response arrives.
	 */
	private BaseHolderAdapter<FeedBackEntity> adapter;

	private PullToRefreshListView list;

	@Override
	protected void initial(Bundle savedInstanceState, CustomActionbar actionbar) {
		super.initial(savedInstanceState, actionbar);
		actionbar.setTitle("意见记录");
		actionbar.showBackBtn(true);

		list = getPullToRefreshListView();
		list.setVerticalScrollBarEnabled(true);
		list.setBackgroundColor(Color.WHITE);
		list.getRefreshableView().setSelector(R.drawable.selector_item_press_bg);
		list.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.layer_list_listview_divider));
		list.getRefreshableView().setDividerHeight(1);
		// The first load shows the loading dialog; later refreshes rely on the pull indicator.
		getData(1, true);

	}

	@Override
	protected void messageEvent(int event, Message msg) {
		super.messageEvent(event, msg);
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

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		super.onPullDownToRefresh(refreshView);
		// Pulling down always reloads from page 1, which replaces the current items.
		getData(1, false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		super.onPullUpToRefresh(refreshView);
		// Example: with getPagenum 3 and curPage 2, page 3 is requested; with curPage 3, or before
		// any response, the "no more" toast is shown and the refresh is ended.
		if (curEntity != null && curPage != curEntity.getPagenum()) {
			getData(curPage + 1, false);
		} else {
			T.showShort(this, "已无更多内容");
			onRefreshComplete();
		}
	}

	private void getData(final int page, final boolean isShowDialog) {
		if (isShowDialog) {
			LoadingDialog.BUILDER.showDialog(this);
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("currentPage", page + "");
		params.addBodyParameter("pageSize", MAX_PAGE_SIZE + "");
		MyHttpUtils.newIns().post("feedBack/getAllFeedback", params, new GetFeedBackListCallBack() {

			@Override
			public void onResult(FeedBackCallbackEntity entity) {

				// The pull indicator is ended first so every branch below leaves the list idle.
				onRefreshComplete();

				if (entity != null) {
					curEntity = entity;
					if (entity.getList() != null) {
						// An empty first page clears the list, sets curPage to 1 and returns
						// early, so the list mode is not changed on this path.
						if (page == 1 && entity.getList().size() == 0) {
							T.showShort(SuggestionListAcitivity.this, "还没有反馈数据哟!");
							adapter.getData().clear();
							adapter.notifyDataSetChanged();
							if (isShowDialog) {
								LoadingDialog.BUILDER.close();
							}
							onRefreshComplete();
							curPage = 1;
							return;
						}
						// Page 1 replaces the current items; higher pages are appended.
						if (page == 1) {
							adapter.getData().clear();
						}
						adapter.getData().addAll(entity.getList());
						adapter.notifyDataSetChanged();
						// curPage advances only when the response has a list, so a list-less
						// response leaves it unchanged.
						curPage = page;
					}
					// Reaching the last page leaves only pull-down; otherwise pull-up stays
					// available for the next page.
					if (curPage == entity.getPagenum()) {
						sendMessage(WHAT_SET_LIST_MODE_START);
					} else {
						sendMessage(WHAT_SET_LIST_MODE_BOTH);
					}
				} else {
					T.showShort(SuggestionListAcitivity.this, "已没有更多的数据");
				}
				if (isShowDialog) {
					LoadingDialog.BUILDER.close();
				}
			}

			@Override
			public void onFailure(int code, String info) {
				// On failure the dialog is closed if it was opened, the user is told, and the pull
				// indicator is ended; curPage and the items stay unchanged.
				super.onFailure(code, info);
				if (isShowDialog) {
					LoadingDialog.BUILDER.close();
				}

				T.showShort(SuggestionListAcitivity.this, "数据加载失败");

				onRefreshComplete();
			}
		});

	}

	@Override
	protected void initialData(Bundle savedInstanceState, CustomActionbar actionbar) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FeedBackEntity f = (FeedBackEntity) parent.getAdapter().getItem(position);
		if (f != null) {
			Intent intent = new Intent(this, SuggestionListDetailAcitivity.class);
			// The key must match the one SuggestionListDetailAcitivity reads with
			// getSerializableExtra.
			intent.putExtra("data_feedback_entity", f);
			startActivity(intent);
		}
	}

	@Override
	protected BaseAdapter getAdapter() {
		adapter = new SuggestionListAdapter(this);
		return adapter;
	}

	private class SuggestionListAdapter extends BaseHolderAdapter<FeedBackEntity> {

		public SuggestionListAdapter(Context context) {
			super(context);
		}

		@Override
		protected View getView(int position, ViewHolder holder, ViewGroup parent) {
			FeedBackEntity entity = getItem(position);
			holder.getTextView(R.id.tv_title).setText(entity.getContent());// 问题内容
			// The server time is parsed with the full date-time pattern and shown only as a date.
			String formatDate = TimeFormate.getTimeForDate(TimeFormate.getDateFromString(entity.getFdTime(), "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd");
			holder.getTextView(R.id.tv_date).setText(formatDate);

			// replyStatus 为 2 表示已回复
			if (entity.getReplyStatus().equals("2")) {
				holder.getTextView(R.id.tv_has_reply).setText("已回复");
			} else {
				holder.getTextView(R.id.tv_has_reply).setText("未回复");
			}
			return holder.convertView;
		}

		@Override
		protected View createViewByType(LayoutInflater inflater, int itemtype) {
			return inflater.inflate(R.layout.listitem_suggestion_list, null);
		}
	}

}
