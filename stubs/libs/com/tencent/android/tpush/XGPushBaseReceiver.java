// Stand-in for the Tencent XG push SDK's XGPushBaseReceiver: the app's receiver, declared in the
// manifest for the actions ACTION_PUSH_MESSAGE and ACTION_FEEDBACK. onReceive hands a FEEDBACK
// broadcast (from XGPushManager) to onRegisterResult / onUnregisterResult, one of type "show" with
// extras "title" and "content" (a notification the service showed) to onNotifactionShowedResult,
// and a PUSH_MESSAGE broadcast with extra "content" to onTextMessage, so a test can deliver a
// message either way: a broadcast, or calling onTextMessage with a new XGPushTextMessage(content).
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	static final String TYPE_REGISTER = "register";
	static final String TYPE_UNREGISTER = "unregister";
	static final String TYPE_SHOW = "show";

	/**
	 * Tag results and notification clicks are never dispatched here, unlike the SDK's receiver.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("content")));
		} else if (ACTION_FEEDBACK.equals(intent.getAction())) {
			int errorCode = intent.getIntExtra("errorCode", 0);
			if (TYPE_REGISTER.equals(intent.getStringExtra("type"))) {
				onRegisterResult(context, errorCode,
						new XGPushRegisterResult(intent.getStringExtra("token"), intent.getStringExtra("account")));
			} else if (TYPE_UNREGISTER.equals(intent.getStringExtra("type"))) {
				onUnregisterResult(context, errorCode);
			} else if (TYPE_SHOW.equals(intent.getStringExtra("type"))) {
				onNotifactionShowedResult(context,
						new XGPushShowedResult(intent.getStringExtra("title"), intent.getStringExtra("content")));
			}
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}
