/*
 * Hosts an instant-consultation chat screen in one of two modes, chosen by the PARAM_TO_ID extra.
 * Without the extra, it shows input and record fragments and starts the message manager, and
 * forwards the manager's send and status callbacks to the record fragment. With the extra, it
 * shows only a record fragment for that id and hides the input area. In both modes an event
 * receiver delivers incoming messages to messageEvent. onDestroy stops the manager, clears its
 * listeners and unregisters the receiver.
 */
package com.valneria.aichegoUser.Consultation;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valneria.aichegoUser.Consultation.MsgManager.IMessage;
import com.valneria.aichegoUser.Consultation.MsgManager.IMsgManager;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseActivity;
import com.valneria.aichegoUser.base.EventReceiver;
import com.valneria.aichegoUser.utils.Constant;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.lidroid.xutils.view.annotation.ViewInject;

public class IMessageActivity extends BaseActivity implements IMsgManager.OnMessageSendListener, IMsgManager.OnMessageStatusChangedListener {
    private IMessageRecordFragment recordFragment;

    private IMessageInputFragment inputFragment;

    /**
     * Intent extra key for the id whose messages are shown in read-only mode.
     */
    public static final String PARAM_TO_ID = "PARAM_TO_ID";

    private IMsgManager mIMsgManager;

    @ViewInject(R.id.im_info)
    public TextView im_info;

    @Override
    protected int getContentView() {
        return R.layout.activity_instant_message;
    }

    @Override
    protected void initial(Bundle savedInstanceState, CustomActionbar actionbar) {
        actionbar.setTitle("即时咨询");
        String to_id = getIntent().getStringExtra(PARAM_TO_ID);
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        // A missing or empty id selects compose mode, the only mode that creates inputFragment and
        // mIMsgManager.
        if (TextUtils.isEmpty(to_id)) {
            ft.replace(R.id.fragment_container_im_input, inputFragment = IMessageInputFragment.newInstance());
            ft.replace(R.id.fragment_container_im_record, recordFragment = IMessageRecordFragment.newInstance());
            mIMsgManager = IMsgManager.getInstance();
            mIMsgManager.setOnMessageSendListener(this);
            mIMsgManager.setOnMessageStatusChangedListener(this);
            mIMsgManager.start();
        } else {
            im_info.setVisibility(View.GONE);
            findViewById(R.id.fragment_container_im_input).setVisibility(View.GONE);
            ft.replace(R.id.fragment_container_im_record, (recordFragment = IMessageRecordFragment.newInstance(to_id)));
        }
        ft.commit();
        // Registered in both modes, so messageEvent has to handle both modes.
        messageReceiver = new EventReceiver.EventCallback(this, Constant.EVENT_RECEIVE_IMESSAGE);
        EventReceiver.registEvent(messageReceiver);
    }

    private EventReceiver.EventCallback messageReceiver = null;

    @Override
    protected void messageEvent(int event, Message msg) {
        super.messageEvent(event, msg);
        // Events without a message object are ignored.
        if (event == Constant.EVENT_RECEIVE_IMESSAGE && msg.obj != null) {
            if (inputFragment != null) {//接收到新消息结果，并且处于发送新消息模式
                recordFragment.addMessage((IMessage) msg.obj);
                recordFragment.update(null);
            } else {
                // In read-only mode the record list is reloaded instead of having the message
                // appended.
                recordFragment.refreshMessageRecordList();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The manager exists only in compose mode.
        if (mIMsgManager != null) {
            mIMsgManager.quit();
            // Clearing the listeners stops the manager from holding or calling back into this
            // destroyed activity.
            mIMsgManager.setOnMessageSendListener(null);
            mIMsgManager.setOnMessageStatusChangedListener(null);
        }
        EventReceiver.unregistEvent(messageReceiver);
        super.onDestroy();
    }

    @Override
    public void onChanged(IMessage msg) {
        // A sent message's status change is passed on so its row can be redrawn.
        recordFragment.update(msg);
    }

    @Override
    public void onSend(IMessage msg) {
        // A message is added to the record as soon as the manager reports it as sent.
        recordFragment.addMessage(msg);
    }
}
