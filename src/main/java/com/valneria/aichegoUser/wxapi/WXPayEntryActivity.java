package com.valneria.aichegoUser.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valneria.aichegoUser.Pay.wechatpay.WXPay;
import com.valneria.aichegoUser.base.EventReceiver;
import com.valneria.aichegoUser.my.CashAccount.RechargeActivity;
import com.valneria.aichegoUser.utils.Constant;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * Started by WeChat with the answer of a payment, which it hands on as the pay events of the
 * waiting screen: 199/198/197 (success, failure, cancel) while the recharge screen waits,
 * otherwise 99/98/97 for an order.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXPay.getAPI().handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() on the newest answer rather than the one that first started the
		// screen.
		setIntent(intent);
		WXPay.getAPI().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// The failure and cancel codes sit one and two below the success code, e.g. 199 gives 198
		// and 197. Which set is used depends only on whether RechargeActivity has an event
		// callback registered.
		int success = EventReceiver.hasEventCallback(RechargeActivity.class) ? Constant.EVENT_RECHARGE_SUCCESS : Constant.EVENT_PAY_SUCCESS;
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			EventReceiver.sendMessage(success);
		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			EventReceiver.sendMessage(success - 2);
		} else {
			EventReceiver.sendMessage(success - 1);
		}
		// Finishes after every answer, since this screen has nothing of its own to show.
		finish();
	}
}
