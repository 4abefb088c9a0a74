/*
 * Lets the user top up the account: it checks the amount and the single chosen payment channel,
 * creates a recharge order on the server, fetches that order's channel-specific pay data, then
 * hands off to the Alipay, WeChat or UnionPay SDK. Each network step reports back through
 * sendMessage, and messageEvent moves the flow to the next step, so the steps run in that order on
 * the activity's message handler. Results arrive as codes 199 (success), 198 (failure) and 197
 * (cancel), from the Alipay callback, from onActivityResult or through EventReceiver, and
 * payComplete turns them into a dialog or a toast.
 */
package com.valneria.aichegoUser.my.CashAccount;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valneria.aichegoUser.MyApplication;
import com.valneria.aichegoUser.Pay.alipay.AlipayUtils;
import com.valneria.aichegoUser.Pay.alipay.AlipayUtils.OnResultCallBack;
import com.valneria.aichegoUser.Pay.alipay.PayResult;
import com.valneria.aichegoUser.Pay.unionpay.UnionPayUtil;
import com.valneria.aichegoUser.Pay.wechatpay.WXPay;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseActivity;
import com.valneria.aichegoUser.base.EventReceiver;
import com.valneria.aichegoUser.base.EventReceiver.EventCallback;
import com.valneria.aichegoUser.entity.User;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.CreateRechargeOrderCallback;
import com.valneria.aichegoUser.net.callback.GetThirdPayDataCallBack;
import com.valneria.aichegoUser.net.callback.GetThirdPayDataCallBack.WXPayData;
import com.valneria.aichegoUser.utils.LoadingDialog;
import com.valneria.aichegoUser.utils.T;
import com.valneria.aichegoUser.view.ConfirmDialog;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelpay.PayReq;

public class RechargeActivity extends BaseActivity{
	
	@ViewInject(R.id.cb_zhifu_weixin)
	private CheckBox payWeixin;
	@ViewInject(R.id.cb_zhifu_zhifubao)
	private CheckBox payZhifubao;
	@ViewInject(R.id.cb_zhifu_yinlian)
	private CheckBox payBank;
	@ViewInject(R.id.et_recharge_num)
	private EditText reChargeNum;
	
	private static final int EVENT_SUBMIT_ORDER = 1;
	private static final int EVENT_GET_THIRD_PAYWAY_DATA = 2;
	private static final int EVENT_THIRD_PAY_START = 3;
	/**
	 * Kept so onDestroy can unregister the same instances that initial registered.
	 */
	private EventCallback paySuccessCallback;
	private EventCallback payFailCallback;
	private EventCallback payCancelCallback;

	@Override
	protected int getContentView() {
		
		return R.layout.activity_recharge;
	}

	@Override
	protected void initial(Bundle savedInstanceState, CustomActionbar actionbar) {
		actionbar.setTitle("充值");
		//支付完成
		EventReceiver.registEvent(paySuccessCallback = new EventCallback(this,199));
		EventReceiver.registEvent(payFailCallback = new EventCallback(this,198));
		EventReceiver.registEvent(payCancelCallback = new EventCallback(this,197));
		reChargeNum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Text that does not parse as a float, such as "." or "1.2.3", is cleared; the
				// clear fires this watcher again with empty text, which the isEmpty check skips,
				// so it does not loop.
				try {
					if (!TextUtils.isEmpty(s)) {
						Float.parseFloat(s.toString());
					}
				} catch (Exception e) {
					reChargeNum.setText("");
				}
				
			}
		});
	}
	
	@OnClick({R.id.cb_zhifu_weixin,R.id.cb_zhifu_zhifubao,R.id.cb_zhifu_yinlian})
	private void onPayWayClick(View v) {
		
		// A CheckBox has already toggled itself when this runs, so the clicked box keeps its new
		// state and the other two are cleared; at most one stays checked, and tapping the checked
		// one again leaves none, which pay rejects with a prompt.
		payWeixin.setChecked(v == payWeixin?payWeixin.isChecked():false);
		payZhifubao.setChecked(v == payZhifubao?payZhifubao.isChecked():false);
		payBank.setChecked(v == payBank?payBank.isChecked():false);
		
	}
	
	@Override
	protected void messageEvent(int event, Message msg) {
		super.messageEvent(event, msg);
		switch (event) {
		case EVENT_SUBMIT_ORDER:
			break;

		case EVENT_GET_THIRD_PAYWAY_DATA:
			getThirdPayWayData((String)msg.obj);
			break;

		case EVENT_THIRD_PAY_START:
			// arg1 carries the pay way set in getThirdPayWayData: 1 is Alipay with a signed
			// string, 3 is WeChat with WXPayData, 2 is UnionPay with a string; any other value
			// does nothing.
			if (msg.arg1 == 1) {
				payByAlipay((String)msg.obj);
			}else if (msg.arg1 == 3) {
				payByWeChatpay((WXPayData)msg.obj);
			}else if (msg.arg1 == 2) {
				payByUnionpay((String)msg.obj);
			}
			break;
		case 199:
		case 198:
		case 197:
			// Closes the loading dialog that payByAlipay or payByUnionpay left open before showing
			// the outcome.
			LoadingDialog.BUILDER.close();
			payComplete(event);
		default:
			break;
		}
	}
	
	@OnClick(R.id.btn_sure_pay)
	private void pay(View view) {
		User user = MyApplication.getInstance().getCurrentUser();
		if (TextUtils.isEmpty(reChargeNum.getText())) {
			T.showShort(this, "请输入充值金额");
		}else {
			int payway;
			// Checks run in the order Alipay, WeChat, UnionPay, giving the pay_way codes 1, 3 and
			// 2; WeChat is rejected early if the app is missing or does not support the pay API.
			if (payZhifubao.isChecked()) {
				payway = 1;
			}else if (payWeixin.isChecked()) {
				payway = 3;
				if(!WXPay.getAPI().isWXAppInstalled()){
					T.showShort(getApplicationContext(), R.string.pay_failure_wx_uninstalled);
					return;
				}else if(!WXPay.getAPI().isWXAppSupportAPI()){
					T.showShort(getApplicationContext(), R.string.pay_failure_wx_unsupport_api);
					return;
				}
			}else if (payBank.isChecked()) {
				payway = 2;
			}else {
				T.showShort(this, "请选择支付方式");
				return;
			}
			// The watcher clears any text that fails to parse, so this is expected to succeed; the
			// amount is sent as String.valueOf(num), so an entry of 100 goes out as "100.0".
			float num = Float.valueOf(reChargeNum.getText().toString());
			createRechargeOrder(user.getToken(),num,payway,"123");
		}
	}
	
	private void createRechargeOrder(String token,float num,int payway,String mark) {
		// Opened non-cancelable and closed in both callbacks, before the next step opens its own.
		LoadingDialog.BUILDER.showDialog(this,false);
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("token",token);
		rp.addBodyParameter("pay_amount",String.valueOf(num));
		rp.addBodyParameter("pay_way",String.valueOf(payway));
		rp.addBodyParameter("owner_remark",mark);
		MyHttpUtils.newIns().post("order/accountRechargeOrder",rp, new CreateRechargeOrderCallback() {
			
			@Override
			protected void onResult(String orderNumber, int orderno) {
				LoadingDialog.BUILDER.close();
				sendMessage(EVENT_GET_THIRD_PAYWAY_DATA, String.valueOf(orderno));
			}
			
			@Override
			public void onFailure(int error_code, String msg) {
				super.onFailure(error_code, msg);
				LoadingDialog.BUILDER.close();
			}
		});
	}
	
	/**
	 * 根据充值订单号获得第三方支付所需要的数据
	 * @param orderno
	 */
	private void getThirdPayWayData(String orderno) {
		LoadingDialog.BUILDER.showDialog(this,false);
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("orderNo",orderno);
		rp.addQueryStringParameter("token",MyApplication.getInstance().getTokenSafety());
		MyHttpUtils.newIns().get("order/pay",rp,new GetThirdPayDataCallBack() {
			
			@Override
			public void onResult(int payway, String sign, WXPayData obj) {
				LoadingDialog.BUILDER.close();
				// Picks the payload by pay way: WeChat needs the WXPayData object, Alipay and
				// UnionPay use the sign string; the pay way rides in arg1 for messageEvent.
				if (payway == 3) {
					sendMessage(EVENT_THIRD_PAY_START,obj,payway);
				}else if(payway == 1){
					sendMessage(EVENT_THIRD_PAY_START,sign,payway);
				}else if(payway == 2){
					sendMessage(EVENT_THIRD_PAY_START,sign,payway);
				}
			}
			
			@Override
			public void onFailure(int error_code, String msg) {
				LoadingDialog.BUILDER.close();
				super.onFailure(error_code, msg);
			}
		});
	}
	
	
	private void payByAlipay(String data) {
		LoadingDialog.BUILDER.showDialog(this, getString(R.string.pay_jump_third_pay_activity),false);
		AlipayUtils utils = new AlipayUtils(this);
		utils.setResultCallBack(new OnResultCallBack() {
			
			@Override
			public void onResult(PayResult result) {
				LoadingDialog.BUILDER.close();
				// Status "9000" maps to success 199, "6001" to cancel 197, and every other status
				// to failure 198, the codes payComplete reads.
				if(result.getResultStatus().equals("9000")){
					sendMessage(199);
				}else if(result.getResultStatus().equals("6001")){
					sendMessage(197);
				}else{
					sendMessage(198);
				}
			}
		});
		utils.paySignedData(data);
	}
	
	private void payByWeChatpay(WXPayData data) {
		LoadingDialog.BUILDER.showDialog(this,getString(R.string.pay_jump_third_pay_activity), false);
		PayReq req = new PayReq();
		req.appId = data.appId;
		req.partnerId = data.partnerId;
		req.prepayId = data.prepayId;
		req.packageValue = data.packageValue;
		req.nonceStr = data.nonceStr;
		req.timeStamp = data.timeStamp;
		req.sign = data.sign;
		WXPay.pay(req);
		// Closed right after the hand-off, unlike the other two channels, since nothing in this
		// method waits for the WeChat outcome.
		LoadingDialog.BUILDER.close();
	}
	
	private void payByUnionpay(String no) {
		LoadingDialog.BUILDER.showDialog(this,getString(R.string.pay_jump_third_pay_activity), false);
		UnionPayUtil.startPay(this, no, "00");
	}
	
	@Override
	public void onBackPressed() {
		// Reports RESULT_OK whether or not a recharge succeeded.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	
	private void payComplete(int event) {
		// Success clears the amount and shows a one-button dialog whose OK finishes with
		// RESULT_OK; failure shows a one-button dialog that leaves the screen open; any other
		// code, in practice 197, only shows a cancel toast.
		if (event == 199) {
			reChargeNum.setText("");
			ConfirmDialog dialog = new ConfirmDialog(this){
				@Override
				public void onPositive() {
					super.onPositive();
					RechargeActivity.this.setResult(RESULT_OK);
					RechargeActivity.this.finish();
				}
			};
			dialog.setMessage(getString(R.string.pay_user_pay_success));
			dialog.setNegative(false);
			dialog.show();
		}else if (event == 198) {
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setMessage(getString(R.string.pay_user_pay_failure));
			dialog.setNegative(false);
			dialog.show();
		}else {
			T.showShort(getApplicationContext(), R.string.pay_user_cancel_pay);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("", "requestCode=" + requestCode + " responseCode=" + resultCode);
		/**
		 *  处理银联手机支付控件返回的支付结果
		 */
		if (requestCode != 10 || data == null) {
			return;
		}

		String result = data.getExtras().getString("pay_result");
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		if (result.equalsIgnoreCase("success")) {
			EventReceiver.sendMessage(199);
		} else if (result.equalsIgnoreCase("fail")) {
			EventReceiver.sendMessage(198);
		} else if (result.equalsIgnoreCase("cancel")) {
			EventReceiver.sendMessage(197);
		}
	
	}
	
	@Override
	protected void onDestroy() {
		// Removes the three callbacks registered in initial before the base class teardown runs.
		EventReceiver.unregistEvent(paySuccessCallback);
		EventReceiver.unregistEvent(payFailCallback);
		EventReceiver.unregistEvent(payCancelCallback);
		super.onDestroy();
	}

}
