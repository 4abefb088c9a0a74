// Stand-in for the UnionPay payment SDK's UPPayAssistEx: no payment is made. The payment screen's
// answer comes back, as from the SDK's own activity, to the calling activity's onActivityResult
// (request code 10) with extra "pay_result" = "cancel", unless a test has set another answer
// ("success" or "fail") with setResultForTest.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {

	private static final int REQUEST_CODE = 10;

	private static String resultForTest;

	/**
	 * Ignores mode, which in the SDK picks test or production payment.
	 */
	public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
		final Activity activity = (Activity) context;
		final Intent data = new Intent();
		data.putExtra("pay_result", resultForTest != null ? resultForTest : "cancel");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return 0;
	}

	/** For tests only: the "pay_result" of the following payments; null goes back to "cancel". */
	public static void setResultForTest(String result) {
		resultForTest = result;
	}
}
