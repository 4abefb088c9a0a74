/*
 * Chat history list for one conversation: the receiver id passed to newInstance is kept in the
 * arguments, and initialData loads the history for that receiver and the current user. The server
 * reply from pushmessage/messageList replaces the adapter's contents, while addMessage appends one
 * message and update only redraws. The list keeps scrolling to the newest row as data arrives.
 */
package com.valneria.aichegoUser.Consultation;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.valneria.aichegoUser.Consultation.MsgManager.IMessage;
import com.valneria.aichegoUser.Consultation.adapter.IMessageAdapter;
import com.valneria.aichegoUser.MyApplication;
import com.valneria.aichegoUser.base.BaseListFragment;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.IMsgListCallBack;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

public class IMessageRecordFragment extends BaseListFragment {

    private String toId;

    public static IMessageRecordFragment newInstance() {

        // With no receiver id, initialData skips the first load.
        return newInstance(null);
    }

    /**
     * @param toid
     *            发送消息的接收者ID
     */
    public static IMessageRecordFragment newInstance(String toid) {
        IMessageRecordFragment f = new IMessageRecordFragment();
        Bundle b = new Bundle();
        b.putString("toid", toid);

        f.setArguments(b);
        return f;
    }

    @Override
    protected void initialData(Bundle savedInstanceState) {

        getPullToRefreshListView().setMode(PullToRefreshBase.Mode.DISABLED);

        // Converts 10 dp to pixels for the current screen, for example 20 px at density 2.0, used
        // as bottom padding below the last message.
        int bp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        getPullToRefreshListView().getRefreshableView().setPadding(0, 0, 0, bp);

        // Always-scroll transcript mode moves the list to its last row whenever the adapter
        // reports new data.
        getPullToRefreshListView().getRefreshableView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        getPullToRefreshListView().getRefreshableView().setDividerHeight(0);

        // The id is stored in toId here so refreshMessageRecordList can reload the same
        // conversation later.
        if (!TextUtils.isEmpty(toId = getArguments().getString("toid")))
            getMessageRecordList(toId, MyApplication.getInstance().getCurrentUser().getId());
    }

    @Override
    protected void customPullToRefreshListView(PullToRefreshListView listView) {
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.getRefreshableView().setDividerHeight(0);

    }

    /**
     * Assigned in getAdapter; update and addMessage depend on it having been created.
     */
    IMessageAdapter adapter = null;

    public void update(IMessage msg) {
        adapter.notifyDataSetChanged();
    }

    public void addMessage(IMessage msg) {
        adapter.getData().add(msg);
        adapter.notifyDataSetChanged();
    }

    public void refreshMessageRecordList() {

        getMessageRecordList(toId, MyApplication.getInstance().getCurrentUser().getId());
    }

    @Override
    protected BaseAdapter getAdapter() {

        adapter = new IMessageAdapter(getActivity());

        return adapter;
    }

    private void getMessageRecordList(String toId, String fromId) {

        RequestParams rp = new RequestParams();
        rp.addQueryStringParameter("senderId", fromId);
        rp.addQueryStringParameter("receiverId", toId);


        // Results replace the whole list rather than merging, and a null list leaves the current
        // rows untouched.
        MyHttpUtils.newIns().get("pushmessage/messageList", rp, new IMsgListCallBack() {

            @Override
            public void onResult(List<IMessage> list) {

                if (list != null) {
                    adapter.getData().clear();
                    adapter.getData().addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
