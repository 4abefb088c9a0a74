package com.valneria.aichegoUser.Pay.unionpay;

import android.app.Activity;

import com.unionpay.UPPayAssistEx;

/**
 * Holds no state; the result goes to the activity passed in.
 */
public class UnionPayUtil {

	/**
	 * Hands the transaction number to the UnionPay control; its answer comes back to the
	 * activity's onActivityResult (request code 10) with extra "pay_result": success, fail or
	 * cancel.
	 * @param mode "00" 正式环境, "01" 测试环境
	 */
	public static void startPay(Activity activity, String tn, String mode) {
		// Returns at once; the outcome arrives later through onActivityResult.
		UPPayAssistEx.startPay(activity, null, null, tn, mode);
	}
}
