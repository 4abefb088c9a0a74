/*
 * Builds a base screen that stacks a CustomActionbar above a layout supplied by the subclass,
 * inside a vertical LinearLayout. onCreate fixes the order of setup: it builds the content view,
 * which also creates the action bar, then injects annotated views with ViewUtils, then calls
 * initial with that action bar. Events sent through the EventMessageInterface methods are queued
 * on one Handler and come back to messageEvent, which subclasses override to react. Pause and
 * resume are also reported to StatService.
 */
package com.valneria.aichegoUser.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.lidroid.xutils.ViewUtils;

public abstract class BaseActivity extends FragmentActivity implements EventMessageInterface {
    /**
     * Stays null until createContentView runs inside onCreate, so getCustomActionbar returns null
     * before that point.
     */
    private CustomActionbar actionbar = null;
    /**
     * The no-argument constructor binds this handler to the looper of the thread that constructs
     * the activity, and every queued message is dispatched there to messageEvent.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            messageEvent(msg.what, msg);
        }
    };

	public Handler getHandler(){
		return handler;
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before ViewUtils.inject, which looks up annotated views in this content. It
        // must also run before initial, which receives the actionbar that createContentView
        // assigns.
        setContentView(createContentView());
        ViewUtils.inject(this);
        initial(savedInstanceState, actionbar);
    }
    /**
     * Does nothing by default. The msg argument carries the obj, arg1 and arg2 values that
     * sendMessageDelay set on it.
     */
    protected void messageEvent(int what, Message msg){};

    private View createContentView(){
        actionbar = new CustomActionbar(this);
        // The back button found inside the action bar view acts like the system back key.
        actionbar.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        LinearLayout contentView = new LinearLayout(this);
        contentView.setBackgroundColor(getResources().getColor(R.color.background));
        contentView.setOrientation(LinearLayout.VERTICAL);
        // The action bar row is full width with a fixed height taken from custom_actionbar_height.
        // The subclass layout added next fills the space left below it.
        contentView.addView(actionbar.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,getResources().getDimensionPixelOffset(R.dimen.custom_actionbar_height)));
        // The layout is inflated with a null parent, so its root's own layout_* attributes are not
        // applied, and the LayoutParams passed here decide its size.
        contentView.addView(LayoutInflater.from(this).inflate(getContentView(), null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        return contentView;
    }
    protected CustomActionbar getCustomActionbar(){
        return actionbar;
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the newest extras rather
        // than those of the intent that first started the activity.
        setIntent(intent);
    }
    @Override
    protected void onPause() {
		StatService.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
		StatService.onResume(this);
        super.onResume();
    }
    protected abstract int getContentView();
    protected abstract void initial(Bundle savedInstanceState, CustomActionbar actionbar);

	@Override
	public void sendMessage(int eventId) {
		// This is an empty message: obj is null and arg1 and arg2 are 0, unlike the object
		// overloads, which set them to -1.
		handler.sendEmptyMessage(eventId);
	}

	@Override
	public void sendMessage(int eventId, Object o) {
		// Object overloads fill any unused arg with -1 and the delay with 0, then go through the
		// five-argument sendMessageDelay. For example, sendMessage(7, o, 3) queues what=7, obj=o,
		// arg1=3, arg2=-1 with no delay.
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
		// obtainMessage returns a pooled Message already targeted at this handler. The delay is in
		// milliseconds, and 0 queues the message behind any that are already pending.
		Message msg = handler.obtainMessage();
		msg.what = eventId;
		msg.obj = o;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		handler.sendMessageDelayed(msg, delay);
	}


}
