// Stand-in for the Tencent XG push SDK's XGPushManager: registering records the account (a test
// reads it with getAccountForTest) and reports the result, as the push service does, with a
// FEEDBACK broadcast to the app's XGPushBaseReceiver. Messages are the push service's part: a test
// delivers one to the receiver (see XGPushBaseReceiver).
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class XGPushManager {

	private static final String TOKEN = UUID.randomUUID().toString().replace("-", "");

	/** null while not registered; "" when registered without an account. */
	private static String account;

	public static void registerPush(Context context) {
		registerPush(context, "*");
	}

	/** "*" registers the device without an account. */
	public static void registerPush(Context context, String account) {
		XGPushManager.account = "*".equals(account) ? "" : account;
		Intent intent = feedback(context, XGPushBaseReceiver.TYPE_REGISTER);
		intent.putExtra("token", TOKEN);
		intent.putExtra("account", XGPushManager.account);
		context.sendBroadcast(intent);
	}

	public static void unregisterPush(Context context) {
		account = null;
		context.sendBroadcast(feedback(context, XGPushBaseReceiver.TYPE_UNREGISTER));
	}

	/** For tests only: the registered account, "" for none, null while not registered. */
	public static String getAccountForTest() {
		return account;
	}

	private static Intent feedback(Context context, String type) {
		Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
		intent.setPackage(context.getPackageName());
		intent.putExtra("type", type);
		// Always 0 here, so registration never fails, unlike the push service.
		intent.putExtra("errorCode", 0);
		return intent;
	}
}
