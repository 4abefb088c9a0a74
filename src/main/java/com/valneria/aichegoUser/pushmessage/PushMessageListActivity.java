/*
 * Shows the logged-in user's server-side messages in a pull-to-refresh list, page by page, and
 * each row can be swiped to reveal a delete button. getData posts the page number, a page size of
 * 10 and the user's token to "system/getUserMessage". The reply replaces the list for page 1 or is
 * appended for later pages, and the page number in the reply decides whether pulling up for more
 * stays enabled. Deleting posts one message id to "system/deleteUserMessagesByIds" and removes the
 * row only after the server answers 1. The adapter's list, curPage and the one row currently
 * swiped open are shared by the adapter and the request callbacks.
 */
package com.valneria.aichegoUser.pushmessage;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valneria.aichegoUser.MyApplication;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseListActivity;
import com.valneria.aichegoUser.entity.DeleteUserMessageCallbackEntity;
import com.valneria.aichegoUser.entity.GetUserMessageCallBackEntity;
import com.valneria.aichegoUser.entity.User;
import com.valneria.aichegoUser.entity.UserMessageEntity;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.DeleteUserMessageCallback;
import com.valneria.aichegoUser.net.callback.GetUserMessageCallback;
import com.valneria.aichegoUser.utils.Constant;
import com.valneria.aichegoUser.utils.LoadingDialog;
import com.valneria.aichegoUser.utils.T;
import com.valneria.aichegoUser.utils.TimeFormate;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.valneria.aichegoUser.view.MessageItemHorizontalScrollView;
import com.valneria.aichegoUser.view.MessageItemHorizontalScrollView.IScrollStateChangeListenser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息界面
 */
public class PushMessageListActivity extends BaseListActivity {

    /**
     * Comes from the base list activity in initialData; later only its mode and refresh state
     * change.
     */
    private PullToRefreshListView list;
    /**
     * Set only in getAdapter; getData's reply callbacks read it, so getAdapter has to have run
     * before any reply arrives.
     */
    private PushMessageListAdapter adapter;

    /**
     * Event numbers handled in messageEvent: 1 limits the list to pull-down refresh, and 2 allows
     * pulling in both directions.
     */
    private final int WHAT_SET_LIST_MODE_START      = 1;
    private final int WHAT_SET_LIST_MODE_BOTH       = 2;

    /**
     * Rows asked for per request, sent as "pageSize".
     */
    private final int MAX_PAGE_SIZE                 = 10;
    /**
     * Last page number written into the list; pull-up asks for curPage + 1. It changes only when a
     * reply arrives, so a failed load leaves it as it was.
     */
    private int curPage = 0;


    @Override
    protected void initialData(Bundle savedInstanceState,
                               CustomActionbar actionbar) {

        actionbar.setTitle("消息");

        list = getPullToRefreshListView();
        list.setBackgroundColor(Color.WHITE);
        list.getRefreshableView().setSelector(R.drawable.selector_item_press_bg);
        list.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.layer_list_listview_divider));
        list.getRefreshableView().setDividerHeight(1);
        // Both directions at first; the first reply may narrow this to pull-down only.
        list.setMode(Mode.BOTH);

        // First load: page 1, with the loading dialog shown.
        getData(1, true);
    }

    @Override
    protected void messageEvent(int event, Message msg) {
        super.messageEvent(event, msg);
        // A list-refresh event reloads from page 1 with the dialog, and that reply drops any pages
        // appended before.
        if(event == Constant.EVENT_REFRESH_LIST)
        {
            getData(1, true);
        }
        else
        {
            switch (event) {
                case WHAT_SET_LIST_MODE_START:
                    list.setMode(Mode.PULL_FROM_START);
                    break;
                case WHAT_SET_LIST_MODE_BOTH:
                    list.setMode(Mode.BOTH);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        super.onPullDownToRefresh(refreshView);
        // Pull-down always starts again at page 1, without the dialog, and its reply clears the
        // list first.
        getData(1,false);
    }
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        super.onPullUpToRefresh(refreshView);
        // Pull-up asks for the page after the last one loaded and appends it; after pages 1 and 2
        // it asks for page 3.
        getData(curPage+1,false);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        super.onItemClick(parent, view, position, id);
    }

    /**
     * 获取消息列表
     */
    private void getData(final int page,final boolean isShowDialog){
        // With no logged-in user a toast is shown and no request is sent.
        User user = MyApplication.getInstance().getCurrentUser();
        if (user == null) {
            T.showShort(this, "请先登录");
            return;
        }
        RequestParams params = new RequestParams();
        // Numbers go as strings: the second page sends "2" and "10".
        params.addBodyParameter("currentPage", page+"");
        params.addBodyParameter("pageSize", MAX_PAGE_SIZE+"");
        params.addBodyParameter("token", user.getToken());
        // Only the first load and list-refresh events pass true; pull refreshes rely on the list's
        // own indicator.
        if(isShowDialog)
            LoadingDialog.BUILDER.showDialog(PushMessageListActivity.this);

        MyHttpUtils.newIns().post("system/getUserMessage", params,
                new GetUserMessageCallback() {
                    @Override
                    public void onResult(GetUserMessageCallBackEntity entity) {
                        curPage = page;// 现在是第几页了
                        if(page == 1){
                            adapter.getData().clear(); // 当请求第一页的时候，先将原有的清空
                        }
                        // A null list in the reply adds nothing, though page 1 has still been
                        // cleared by then.
                        List<UserMessageEntity> entities = entity.getReturnList();
                        if (entities
                                != null) {
                            adapter.getData().addAll(entities); // 将请求到的新数据添加到集合里
                        }
                        // 刷新adapter
                        adapter.notifyDataSetChanged();
                        // The toast appears only for an empty first page; an empty later page just
                        // appends nothing.
                        if(page == 1&&adapter.getData().size() == 0){
                            T.showShort(getApplicationContext(), "您还没有任何消息哟");
                        }
                        if(isShowDialog)
                            LoadingDialog.BUILDER.close();
                        // The page just loaded is compared with the reply's page number. With a
                        // reply of 3 after loading page 3, pull-up is switched off; after loading
                        // page 2, both directions stay on.
                        if (curPage == entity.getPageNum()) {
                            onRefreshComplete();
                            sendMessage(WHAT_SET_LIST_MODE_START);
                        } else {
                            onRefreshComplete();
                            sendMessage(WHAT_SET_LIST_MODE_BOTH);
                        }
                        onRefreshComplete();
                    }
                    @Override
                    public void onFailure(int code, String info) {
                        // Base failure handling runs first; the rows already shown and curPage
                        // stay unchanged.
                        super.onFailure(code, info);
                        T.showShort(getApplicationContext(),
                                "加载失败");
                        if(isShowDialog)
                            LoadingDialog.BUILDER.close();
                        onRefreshComplete();
                    }
                });
    }

    /**
     * 删除一条消息
     */
    private void deleteMessageById(int id,final int localPosition, final DeleteCallback callback ){
        // Same login check as getData: without a user, no request is sent.
        User user = MyApplication.getInstance().getCurrentUser();
        if (user == null) {
            T.showShort(this, "请先登录");
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", user.getToken());
        // A single id goes in "ids".
        params.addBodyParameter("ids", id+"");
        // For a delete the dialog is always shown, and both reply paths close it.
        LoadingDialog.BUILDER.showDialog(PushMessageListActivity.this);
        MyHttpUtils.newIns().post("system/deleteUserMessagesByIds", params,
                new DeleteUserMessageCallback() {
                    @Override
                    public void onResult(int resultCode, List<DeleteUserMessageCallbackEntity> entity) {
                        // Only code 1 removes the row, through callback; -1 and any other code
                        // leave the list as it is.
                        switch (resultCode) {
                            case 1:
                                T.showShort(getApplicationContext(),
                                        "删除成功!");
                                callback.onDeleteSuccess();
                                break;

                            case -1:
                                T.showShort(getApplicationContext(),
                                        "该消息不存在!");
                                break;
                            default:
                                T.showShort(getApplicationContext(),
                                        "删除失败!");
                                break;
                        }
                        LoadingDialog.BUILDER.close();
                    }
                    @Override
                    public void onFailure(int code, String info) {
                        super.onFailure(code, info);
                        LoadingDialog.BUILDER.close();
                        T.showShort(getApplicationContext(),
                                "删除失败!");
                    }
                });

    }

    @Override
    protected BaseAdapter getAdapter() {
        // Creates the adapter and keeps it in the field that getData's reply fills.
        adapter = new PushMessageListAdapter(this);
        return adapter;
    }

    /**
     * The row last swiped fully open, shared by all rows. Touching any row first scrolls this one
     * back and clears it, so an open row closes before another is used.
     */
    private MessageItemHorizontalScrollView curSelectedView;

    /**
     * deleteMessageById calls this only after the server answers 1.
     */
    public interface DeleteCallback{
        public void onDeleteSuccess();
    }

    private class PushMessageListAdapter extends BaseAdapter{

        private LayoutInflater inflater;

        /**
         * Backing list: getData's reply clears and fills it, and deletes shrink it. getData()
         * hands it out for direct changes, which must be followed by notifyDataSetChanged.
         */
        private List<UserMessageEntity> datas = new ArrayList<UserMessageEntity>();

        public PushMessageListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        public List<UserMessageEntity> getData(){
            return datas;
        }

        @Override
        public UserMessageEntity getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they shift when a row above is deleted.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is not reused; each call inflates a new row from listitem_pushmessage,
            // whose root must be a MessageItemHorizontalScrollView for this cast to succeed.
            final MessageItemHorizontalScrollView rootView = (MessageItemHorizontalScrollView) inflater.inflate(R.layout.listitem_pushmessage, null);
            rootView.setScrollStateChangeListener(new IScrollStateChangeListenser() {
                @Override
                public void onScrolledToStart() {

                }
                @Override
                public void onScrolledToEnd() {
                    // Marks this row as the open one once its swipe reaches the end.
                    curSelectedView = rootView;
                }
            });
            rootView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Closes whichever row was left open, even when the touch lands on that same
                    // row.
                    if(curSelectedView!=null){
                        curSelectedView.scrollToStart();
                        curSelectedView = null;
                    }
                    // Returning false leaves the touch unconsumed, so the row's own scrolling and
                    // clicks still work.
                    return false;
                }
            });
            //动态设置子view的宽度
            View subView = rootView.findViewById(R.id.infos);
            int width = getResources().getDisplayMetrics().widthPixels;
            // Makes the info part exactly as wide as the screen, so the delete button sits
            // off-screen until the row is swiped.
            subView.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
            final UserMessageEntity entity = getItem(position);

            TextView title = (TextView) rootView.findViewById(R.id.title);
            TextView content = (TextView) rootView.findViewById(R.id.content);
            TextView date = (TextView) rootView.findViewById(R.id.date);
            Button btnDelete = (Button) rootView.findViewById(R.id.btn_delete);
            View wrap = rootView.findViewById(R.id.infos_wrap);
            title.setText(entity.getTitle());
            content.setText(entity.getContent());
            // createdate is multiplied by 1000L, as seconds turned into milliseconds, for example
            // 5 into 5000. The long literal keeps large second counts from overflowing int.
            String dateStr = TimeFormate.getTimeSampleDescribe(entity.getCreatedate()*1000L);
            date.setText(dateStr);

            btnDelete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // entity and position are captured when the row is built; on success the item
                    // at that captured position is removed from the list.
                    deleteMessageById(entity.getMessageid(), position, new DeleteCallback() {
                        @Override
                        public void onDeleteSuccess() {
                            rootView.scrollToStart();//滚动回去并处理删除
                            getData().remove(position);
                            notifyDataSetChanged();

                        }
                    });

                }
            });
            wrap.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            return rootView;
        }

    }

}
