/*
 * Gives fragments the same event queue as the base activity. The root view is inflated from
 * getFragmentView, annotated fields are injected against that root, and initial then receives the
 * root for setup. Messages posted through the EventMessageInterface methods return on the
 * handler's thread to messageEvent, which subclasses override. Resume and pause are reported to
 * StatService.
 */
package com.valneria.aichegoUser.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;

public abstract class BaseFragment extends Fragment implements EventMessageInterface {
    /**
     * This handler belongs to the fragment and is separate from the activity's handler, so events
     * sent to the fragment reach only the fragment's own messageEvent.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            messageEvent(msg.what, msg);
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getFragmentView(), container, false);
        ViewUtils.inject(this, view);
        initial(savedInstanceState, view);
        return view;
    }

    protected BaseActivity getBaseActivity(){
        // getActivity returns null while the fragment is detached. A host that is not a
        // BaseActivity makes this cast throw ClassCastException.
        return (BaseActivity)getActivity();
    }
    protected abstract int getFragmentView();
    protected abstract void initial(Bundle savedInstanceState, View root);
    protected void messageEvent(int what, Message msg){};

	@Override
	public void sendMessage(int eventId) {
		handler.sendEmptyMessage(eventId);
	}

	@Override
	public void sendMessage(int eventId, Object o) {
		// Unset arguments default to -1 here, but they stay 0 in the empty-message overloads.
		sendMessageDelay(eventId, o, -1, -1, 0);
	}

	@Override
	public void sendMessage(int eventId, Object o, int arg1) {
		sendMessageDelay(eventId, o, arg1, -1, 0);
	}

	@Override
	public void sendMessage(int eventId, Object o, int arg1, int arg2) {
		sendMessageDelay(eventId, o, arg1, arg2, 0);
	}

	@Override
	public void sendMessageDelay(int eventId, int delay) {
		handler.sendEmptyMessageDelayed(eventId, delay);
	}

	@Override
	public void sendMessageDelay(int eventId, Object o, int delay) {
		sendMessageDelay(eventId, o, -1, -1, delay);
	}

	@Override
	public void sendMessageDelay(int eventId, Object o, int arg1, int delay) {
		sendMessageDelay(eventId, o, arg1, -1, delay);
	}

	@Override
	public void sendMessageDelay(int eventId, Object o, int arg1, int arg2,
			int delay) {
		Message msg = handler.obtainMessage();
		msg.what = eventId;
		msg.obj = o;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		handler.sendMessageDelayed(msg, delay);
	}
	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
}
