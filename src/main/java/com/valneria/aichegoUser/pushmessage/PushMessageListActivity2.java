/*
 * Lists push messages stored on the device for the current user, read through PushMessageManager
 * rather than from the server. getData loads them on a background thread and passes the list to
 * handler, which replaces the adapter's rows on the main thread. Pull-down refresh and the
 * ACTION_ACCEPT_PUSH_NOTIFY_MESSAGE broadcast trigger the same reload; the receiver is registered
 * in initialData and unregistered in onDestroy. The thread field lets only one load run at a time.
 */
package com.valneria.aichegoUser.pushmessage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valneria.aichegoUser.MyApplication;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseHolderAdapter;
import com.valneria.aichegoUser.base.BaseListActivity;
import com.valneria.aichegoUser.base.ViewHolder;
import com.valneria.aichegoUser.entity.PushMessageEntity;
import com.valneria.aichegoUser.entity.User;
import com.valneria.aichegoUser.utils.Constant;
import com.valneria.aichegoUser.utils.LoadingDialog;
import com.valneria.aichegoUser.utils.T;
import com.valneria.aichegoUser.utils.TimeFormate;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息界面
 * 推送消息从数据库读取
 */
public class PushMessageListActivity2 extends BaseListActivity {

    private PullToRefreshListView list;
    private PushMessageListAdapter adapter;
    /**
     * Shared instance from PushMessageManager.getInstance; the worker thread reads through it and
     * delete clicks use it on the main thread.
     */
    private PushMessageManager manager;

    /**
     * Created once; the same instance is registered in initialData and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver;

    @Override
    protected void initialData(Bundle savedInstanceState,
                               CustomActionbar actionbar) {

        actionbar.setTitle("消息");

        list = getPullToRefreshListView();
        list.setBackgroundColor(Color.WHITE);
        list.getRefreshableView().setSelector(R.drawable.selector_item_press_bg);
        list.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.layer_list_listview_divider));
        list.getRefreshableView().setDividerHeight(1);
        // Pull-down only, because each load reads the whole stored list and there is no paging.
        list.setMode(Mode.PULL_FROM_START);
        manager = PushMessageManager.getInstance(this);
        if(receiver == null)
            receiver = new MyBroadCastReceiver();
        IntentFilter filter = new IntentFilter(Constant.ACTION_ACCEPT_PUSH_NOTIFY_MESSAGE);
        registerReceiver(receiver, filter);//广播用于 通知消息列表数据库有改变
        getData();

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        super.onPullDownToRefresh(refreshView);

        getData();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        super.onItemClick(parent, view, position, id);
    }

    /**
     * 从数据库中获取
     */
    private void getData(){
        // A non-null thread means a load is running, so a call during that time, from a pull or a
        // broadcast, is dropped rather than queued. handler sets the field back to null.
        if(thread==null){
            thread = new Thread(){
                @Override
                public void run() {
                    List<PushMessageEntity> datas = new ArrayList<PushMessageEntity>();
                    // The current user is read on the worker thread, fresh for each load.
                    User user = MyApplication.getInstance().getCurrentUser();
                    if(user!=null){
                        List<PushMessageEntity> userDatas = manager.getMessageListByUserId(user.getId());
                        // A null result from the manager leaves the list empty, and handler then
                        // shows the no-messages toast.
                        if(userDatas!=null) datas.addAll(userDatas);
                    }else{
                        // With nobody logged in, the manager is asked for messages stored under an
                        // empty user id.
                        List<PushMessageEntity> userDatas = manager.getMessageListByUserId("");
                        if(userDatas!=null) datas.addAll(userDatas);
                    }
                    // The adapter list is changed on the main thread, by the handler.
                    handler.sendMessage(handler.obtainMessage(0, datas));
                }
            };
            thread.start();
        }
    }

    /**
     * Read and written only from main-thread code: getData's callers and handler.
     */
    private Thread thread;

    /**
     * Runs on the thread that created the activity. It puts the loaded messages in the list,
     * refreshes it, ends the refresh, and allows a new load.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            // Replaces rather than appends, because each load carries the full stored list.
            adapter.getData().clear();
            adapter.getData().addAll((List<PushMessageEntity>) msg.obj);
            if(adapter.getData().isEmpty()){
                T.showShort(PushMessageListActivity2.this, "还没有任何消息");
            }
            adapter.notifyDataSetChanged();
            // Clearing thread lets the next getData start a new load.
            thread = null;
            LoadingDialog.BUILDER.close();
            // Ends the pull-down indicator whether or not the load was started by a pull.
            onRefreshComplete();
        }
    };

    @Override
    protected BaseAdapter getAdapter() {
        // Creates the adapter and keeps it in the field that handler fills.
        adapter = new PushMessageListAdapter(this);
        return adapter;
    }

    private class MyBroadCastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // onReceive runs on the main thread, so getData's thread check stays on one thread.
            getData();
        }

    }

    private class PushMessageListAdapter extends BaseHolderAdapter<PushMessageEntity>{

        public PushMessageListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The base adapter builds the row first; the width is then set on every call.
            View view = super.getView(position, convertView, parent);
            //动态设置子view的宽度
            View subView = view.findViewById(R.id.infos);
            int width = getResources().getDisplayMetrics().widthPixels;
            // A screen-wide info area keeps the delete button off-screen until the row is swiped.
            subView.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
            return view;
        }

        @Override
        protected View getView(final int position, final ViewHolder holder,
                               ViewGroup parent) {
            final PushMessageEntity entity= getItem(position);
            holder.getTextView(R.id.title).setText(entity.getTitle());
            String date = TimeFormate.getTimeSampleDescribe(entity.getDate());
            holder.getTextView(R.id.date).setText(date);
            holder.getTextView(R.id.content).setText(entity.getContent());
            Button btn = (Button)holder.get(R.id.btn_delete);
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete returns its result directly on the main thread; if it returns
                    // false, the row stays open and listed.
                    boolean del = manager.deleteMessageById(entity.getId());
                    if(del){
                        //滚动回去并处理删除
                        ((HorizontalScrollView)holder.convertView).fullScroll(View.FOCUS_LEFT);
                        // position is the one bound when this view was filled; the item at that
                        // index is removed from the adapter's list.
                        getData().remove(position);
                        notifyDataSetChanged();
                    }
                }
            });
            holder.get(R.id.infos_wrap).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            return holder.convertView;
        }

        @Override
        protected View createViewByType(LayoutInflater inflater,int itemtype) {
            // The layout's root must be a HorizontalScrollView, because the delete handler casts
            // holder.convertView to one.
            return inflater.inflate(R.layout.listitem_pushmessage, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initialData, using the same receiver instance.
        unregisterReceiver(receiver);
    }

}
