// Stand-in for the Alipay SDK's PayTask: no payment is made. pay() answers that the user cancelled
// (resultStatus 6001), unless a test has set another result string with setResultForTest.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static final String CANCEL_RESULT = "resultStatus={6001};memo={用户取消};result={}";

	private static String resultForTest;

	public PayTask(Activity activity) {
	}

	/** Blocking in the real SDK; returns the raw result string at once here. */
	public String pay(String orderInfo) {
		return resultForTest != null ? resultForTest : CANCEL_RESULT;
	}

	/**
	 * For tests only: the raw string every following pay() returns, e.g.
	 * "resultStatus={9000};memo={};result={}"; null goes back to the cancel answer.
	 */
	public static void setResultForTest(String result) {
		resultForTest = result;
	}
}
