/*
 * Shows the item count and rounded total of a created order, lets the user choose how to pay
 * through an embedded fragment, then drives payment as a chain of steps posted with sendMessage
 * and dispatched by id in messageEvent. The submit step creates the order on the server, the next
 * fetches third-party pay data for the new order number, and the last hands that data to Alipay,
 * WeChat or UnionPay. Results come back as pay success, failure or cancel events: from the Alipay
 * callback, from onActivityResult for UnionPay, or through the EventReceiver registrations. The
 * shared CreateOrder co is mutated along the way and cleared in onDestroy.
 */
package com.valneria.aichegoUser.Pay;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valneria.aichegoUser.LoginActivity;
import com.valneria.aichegoUser.MainActivity;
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
import com.valneria.aichegoUser.entity.CreateOrder;
import com.valneria.aichegoUser.entity.ServerItem;
import com.valneria.aichegoUser.my.CashAccount.TradePwdDialog;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.CreateOrderCallBack;
import com.valneria.aichegoUser.net.callback.GetThirdPayDataCallBack;
import com.valneria.aichegoUser.net.callback.GetThirdPayDataCallBack.WXPayData;
import com.valneria.aichegoUser.utils.Constant;
import com.valneria.aichegoUser.utils.LoadingDialog;
import com.valneria.aichegoUser.utils.T;
import com.valneria.aichegoUser.view.ConfirmDialog;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity {

	@ViewInject(R.id.pay_order_info)
	private TextView orderInfo;
	@ViewInject(R.id.btn_submit)
	private Button submitPay;
	/**
	 * Order passed in by the starting intent. The fragment fills pay_way and isBalancePay, and the
	 * flow later sets tradePwd and orderNo and rounds totalMoney.
	 */
	private CreateOrder co = null;
	/**
	 * Holds the pay-way choice. commit() must run before co's pay fields are read, and the
	 * fragment also supplies the account balance.
	 */
	private PayWayFragment payWayFragment;

	@Override
	protected int getContentView() {
		return R.layout.activity_pay;
	}

	@Override
	protected void initial(Bundle savedInstanceState,
			CustomActionbar actionbar) {
		actionbar.setTitle("支付方式");
		co = (CreateOrder) getIntent().getSerializableExtra(
				"data_create_order");
		// Skips filling the header when the intent carried no order.
		setCreateOrderInfo();
		payWayFragment = PayWayFragment.newInstance(co, -1);
		// These listeners receive pay-result events raised outside this class. This matters for
		// WeChat, whose pay method only sends the request. They route the events into messageEvent
		// and must be unregistered in onDestroy.
		paySuccessCallback = new EventCallback(this, Constant.EVENT_PAY_SUCCESS);
		payFailCallback = new EventCallback(this, Constant.EVENT_PAY_FAILURE);
		payCancelCallback = new EventCallback(this, Constant.EVENT_PAY_CANCEL);
		EventReceiver.registEvent(paySuccessCallback);
		EventReceiver.registEvent(payFailCallback);
		EventReceiver.registEvent(payCancelCallback);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_pay_creator, payWayFragment).commit();
		// Must run before submitPay, which queries WXPay.getAPI() to check the WeChat app.
		WXPay.initializeWeiXinPay(this);
	}

	private void setCreateOrderInfo() {
		if (co != null) {
			// Rounds to cents and writes the result back, so the balance check in submitPay uses
			// the rounded value. For example, 19.999f becomes 20.00 and then 20.0f. Float.toString
			// then shows "20.0", not "20.00".
			BigDecimal bg = new BigDecimal(co.totalMoney);
			co.totalMoney = bg.setScale(2, BigDecimal.ROUND_HALF_UP)
					.floatValue();
			String money = String.valueOf(co.totalMoney);
			Log.i("", money);
			String src = String.format(getString(R.string.pay_order_info),
					co.serverCount, money);
			Spannable spanStr = new SpannableString(src);
			// highlight the total amount in red
			int index = src.lastIndexOf(money);
			// lastIndexOf takes the final occurrence of the amount text, which assumes the
			// template places the amount after the count.
			int end = index + money.length();
			spanStr.setSpan(new ForegroundColorSpan(Color.RED), index, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			orderInfo.setText(spanStr);
		}
	}

	private EventCallback paySuccessCallback, payFailCallback,
			payCancelCallback;

	/**
	 * Step ids, run in this order: submit order, then fetch third-party data, then start
	 * third-party pay.
	 */
	private static final int EVENT_SUBMIT_ORDER = 1, EVENT_GET_THIRD_PAYWAY_DATA = 2,
			EVENT_THIRD_PAY_START = 3;

	@Override
	protected void messageEvent(int id, Message msg) {
		super.messageEvent(id, msg);
		if (id == EVENT_SUBMIT_ORDER) {
			submitPay();
		} else if (id == EVENT_GET_THIRD_PAYWAY_DATA) {
			getThirdPayWayData((String) msg.obj);
		} else if (id == EVENT_THIRD_PAY_START) {
			// arg1 is the server's pay way. A value of 1 means obj holds Alipay data, 2 means obj
			// holds the UnionPay string, and 3 means obj holds WXPayData. Any other value does
			// nothing.
			if (msg.arg1 == 1) {
				payByAlipay((String) msg.obj);
			} else if (msg.arg1 == 3) {
				payByWeChatpay((WXPayData) msg.obj);
			} else if (msg.arg1 == 2) {
				payByUnionpay((String) msg.obj);
			}
		} else if (id == Constant.EVENT_PAY_SUCCESS || id == Constant.EVENT_PAY_FAILURE || id == Constant.EVENT_PAY_CANCEL) {
			// Closes any loading dialog still open, such as the one left by payByUnionpay, before
			// showing the result.
			LoadingDialog.BUILDER.close();
			payComplete(id);
		}

	}

	/**
	 * Returns true only when it had to prompt, so submitPay stops. A valid 6-character password is
	 * stored and the submit message is sent again, and this time the method returns false. An
	 * input like "12345" shows a toast and keeps the dialog open.
	 */
	private boolean showTradePwdDialog() {
		if (TextUtils.isEmpty(co.tradePwd)) {
			TradePwdDialog dialog = new TradePwdDialog(this) {

				@Override
				public void onPasswordSubmit(String pwd) {
					if (TextUtils.isEmpty(pwd) || pwd.length() != 6) {
						T.showShort(getApplicationContext(),
								R.string.trade_pwd_fomat_error);
						return;
					}
					co.tradePwd = pwd;
					this.cancel();
					sendMessage(EVENT_SUBMIT_ORDER);
				}
			};
			dialog.setMessage(getString(R.string.trade_pwd_set_1));
			dialog.show();
			return true;
		} else {
			return false;
		}
	}

	@OnClick(R.id.btn_submit)
	private void submitClick(View view) {
		// A user who is not logged in is sent to the login screen without submitting, so the user
		// must tap again. This also guarantees a current user for createOrderParam.
		if (MyApplication.getInstance().getCurrentUser() == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			sendMessage(EVENT_SUBMIT_ORDER);
		}
	}

	/**
	 * 显示账户余额不足提示框
	 */
	private void showMyAccountNotEnoughDialog() {
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setNegative(false);
		dialog.setMessage("您的余额不足以支付当前订单，请选择第三方支付方式");
		dialog.show();
	}

	private void submitPay() {
		// Copies the fragment's selection into co first, so every check below sees the current
		// choice.
		payWayFragment.commit();
		if (co.pay_way == Constant.PAY_WAY_WECHATPAY) {
			if (!WXPay.getAPI().isWXAppInstalled()) {
				T.showShort(this, R.string.pay_failure_wx_uninstalled);
				return;
			} else if (!WXPay.getAPI().isWXAppSupportAPI()) {
				T.showShort(this, R.string.pay_failure_wx_unsupport_api);
				return;
			}
		}

		// -1 means no third-party way is chosen. Without balance pay as well, there is nothing to
		// pay with.
		if (!co.isBalancePay && co.pay_way == -1) {
			T.showShort(this, R.string.pay_no_pay_way);
			return;
		}
		
		if (co.isBalancePay) {
			// Insufficient balance blocks only when no third-party way can cover the rest. With
			// balance 50 and total 80, pay_way -1 shows the dialog, but pay_way Alipay continues.
			if (payWayFragment.getAccountAmount().getAbleBalance() < co.totalMoney
					&& (co.pay_way == -1 || co.pay_way == Constant.PAY_WAY_ACCOUNT_AMOUNT)) {
				showMyAccountNotEnoughDialog();
				return;
			}

			if (showTradePwdDialog()) {
				return;
			}

		}

		LoadingDialog.BUILDER.showDialog(this, "正在创建订单", false);
		MyHttpUtils
				.newIns()
				.post("order/fastCreateOrder", createOrderParam(co),
						new CreateOrderCallBack() {

							@Override
							public void onResult(int status, String orderno,
									int payway, float amount) {
								LoadingDialog.BUILDER.close();
								if (status == RESULT_SUCCESS) {
									co.orderNo = orderno;
									// A positive amount continues to the third-party step. Zero or
									// less is treated as paid, for example when the balance
									// covered everything.
									if (amount > 0) {
										sendMessage(EVENT_GET_THIRD_PAYWAY_DATA,
												orderno);
									} else {
										sendMessage(Constant.EVENT_PAY_SUCCESS);
									}

								} else if (status == RESULT_ERROR_TRADE_PWD) {
									// Clearing the stored password makes the next submit prompt
									// for it again.
									co.tradePwd = null;
									T.showShort(PayActivity.this,
											R.string.pay_create_order_error_trade_pwd);
								} else if(status==RESULT_PHONE_ILLEGAL){
									T.showShort(getApplicationContext(), R.string.pay_create_order_phone_illegal);
								}else if(status==RESULT_MINUS_MONEY){
									T.showShort(getApplicationContext(), R.string.pay_create_order_minus_money);
								}else if(status==RESULT_UNABLE_CASHCOUPON){
									T.showShort(getApplicationContext(), R.string.pay_create_order_unable_cashcoupon);
								}
							}

							@Override
							public void onFailure(int code, String msg) {
								LoadingDialog.BUILDER.close();
								super.onFailure(code, msg);
							}

						});
	}

	/**
	 * Builds the order form. Each selected item becomes a JSON object in the goods array. If a
	 * JSONException occurs, the array is sent with only the items added before it. co and
	 * createOrder are used interchangeably, since submitPay passes co.
	 */
	private RequestParams createOrderParam(CreateOrder createOrder) {
		JSONArray goods = new JSONArray();
		try {
			for (int i = 0, size = co.selectedGoods.size(); i < size; i++) {
				ServerItem si = co.selectedGoods.get(i);
				JSONObject good = new JSONObject();
				good.put("goodsid", si.getId());
				good.put("goodsname", si.getName());
				good.put("amount", si.getAmount());
				good.put("owner_remark", createOrder.selectedCar.getSeryname());
				good.put("orinal_amount", si.getMarketPrice());
				good.put("ownerid", MyApplication.getInstance().getCurrentUser()
						.getId());
				goods.put(good);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("token", MyApplication.getInstance()
				.getCurrentUser().getToken());
		params.addBodyParameter("name", createOrder.name);
		params.addBodyParameter("usermobile", createOrder.usermobile);
		params.addBodyParameter("exp_date", createOrder.exp_date);
		if (!TextUtils.isEmpty(createOrder.user_remark)) {
			params.addBodyParameter("user_remark",
					createOrder.user_remark);
		}
		params.addBodyParameter("owner_remark",
				createOrder.selectedCar.getSeryname());
		params.addBodyParameter("isBalancePay",
				createOrder.isBalancePay ? "1" : "0");
		params.addBodyParameter("goodsType", createOrder.goodsType);
		// This is null when balance pay was never chosen or the password was reset.
		params.addBodyParameter("payPwd", co.tradePwd);
		params.addBodyParameter("pay_way",
				String.valueOf(createOrder.pay_way));
		// Sends the whole available balance, not the portion applied to this order.
		if (payWayFragment.getAccountAmount() != null)
			params.addBodyParameter("balancePayAmount",
					String.valueOf(payWayFragment.getAccountAmount()
							.getAbleBalance()));
		if (createOrder.selectedCoupon != null) {
			params.addBodyParameter("vouchers_no",""+co.selectedCoupon.getVouchersno());
		}
		params.addBodyParameter("goods", goods.toString());
		return params;
	}

	/**
	 * Asks the server how to pay the created order. Each known pay way is forwarded as an
	 * EVENT_THIRD_PAY_START message with the matching payload in obj.
	 */
	private void getThirdPayWayData(String orderno) {
		LoadingDialog.BUILDER.showDialog(this, false);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("orderNo", orderno);
		params.addQueryStringParameter("token", MyApplication.getInstance()
				.getCurrentUser().getToken());
		MyHttpUtils.newIns().get("order/pay", params,
				new GetThirdPayDataCallBack() {

					@Override
					public void onResult(int payway, String url,
							WXPayData wxdata) {
						LoadingDialog.BUILDER.close();
						// The pay way goes into arg1, which messageEvent switches on.
						if (payway == 3) {
							sendMessage(EVENT_THIRD_PAY_START, wxdata, payway);
						} else if (payway == 1) {
							sendMessage(EVENT_THIRD_PAY_START, url, payway);
						} else if (payway == 2) {
							sendMessage(EVENT_THIRD_PAY_START, url, payway);
						}
					}

					@Override
					public void onFailure(int code, String msg) {
						LoadingDialog.BUILDER.close();
						super.onFailure(code, msg);
					}

				});
	}

	/**
	 * Maps the Alipay status to the shared events. Any status other than success or cancel counts
	 * as failure.
	 */
	private void payByAlipay(String data) {
		LoadingDialog.BUILDER.showDialog(this,
				getString(R.string.pay_jump_third_pay_activity), false);
		AlipayUtils alipay = new AlipayUtils(this);

		// 完成之后的回调
		alipay.setResultCallBack(new OnResultCallBack() {

			@Override
			public void onResult(PayResult result) {
				LoadingDialog.BUILDER.close();
				if (result.getResultStatus().equals(AlipayUtils.RESULT_SUCCESS)) {
					sendMessage(Constant.EVENT_PAY_SUCCESS);
				} else if (result.getResultStatus().equals(AlipayUtils.RESULT_CANCEL)) {
					sendMessage(Constant.EVENT_PAY_CANCEL);
				} else {
					sendMessage(Constant.EVENT_PAY_FAILURE);
				}
			}
		});
		alipay.paySignedData(data);
	}

	/**
	 * Copies the server's signed fields into the WeChat request. The dialog closes right after
	 * sending, because the result arrives later as an event.
	 */
	private void payByWeChatpay(WXPayData data) {
		LoadingDialog.BUILDER.showDialog(this,
				getString(R.string.pay_jump_third_pay_activity), false);
		PayReq req = new PayReq();
		req.appId = data.appId;
		req.partnerId = data.partnerId;
		req.prepayId = data.prepayId;
		req.packageValue = data.packageValue;
		req.nonceStr = data.nonceStr;
		req.sign = data.sign;
		req.timeStamp = data.timeStamp;
		WXPay.pay(req);
		LoadingDialog.BUILDER.close();
	}
	
	/**
	 * The loading dialog stays open until a result event reaches messageEvent, which closes it.
	 */
	private void payByUnionpay(String no){
		LoadingDialog.BUILDER.showDialog(this,
				getString(R.string.pay_jump_third_pay_activity), false);
		UnionPayUtil.startPay(this, no, "00");
	}

	@Override
	public void onBackPressed() {
		// Once an order number exists, the order has been created on the server, so leaving asks
		// for confirmation first.
		if (!TextUtils.isEmpty(co.orderNo)) {
			showOrderCancelDialog();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		// Drops the password and order number from the shared order object and stops event
		// delivery to this destroyed activity.
		co.tradePwd = null;
		co.orderNo = null;
		EventReceiver.unregistEvent(paySuccessCallback);
		EventReceiver.unregistEvent(payFailCallback);
		EventReceiver.unregistEvent(payCancelCallback);
		super.onDestroy();
	}

	private void showOrderCancelDialog() {
		ConfirmDialog dialog = new ConfirmDialog(this) {
			@Override
			public void onPositive() {
				dismiss();
				finish();
			}
		};
		dialog.setMessage(getString(R.string.pay_confirm_cancel_pay));
		dialog.show();
	}

	/**
	 * Navigation back to MainActivity happens when the result dialog is cancelled. The clear-top
	 * and single-top flags reuse the existing main screen and close the screens above it.
	 */
	private void payComplete(int event) {
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Intent intent = new Intent(PayActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("event", Constant.EVENT_CREATE_ORDER_SUCCESS);
				startActivity(intent);
			}
		});
		if (event == Constant.EVENT_PAY_SUCCESS) {
			dialog.setMessage(getString(R.string.pay_user_pay_success));
		} else if (event == Constant.EVENT_PAY_CANCEL) {
			dialog.setMessage(getString(R.string.pay_user_cancel_pay_1));
		} else {
			dialog.setMessage(getString(R.string.pay_user_pay_failure));
		}
		dialog.setNegative(false);
		dialog.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("", "requestCode="+requestCode+" responseCode="+resultCode);
		// UnionPay returns its outcome in the "pay_result" extra, matched without regard to case.
		// Any other value raises no event.
		if(requestCode==Constant.REQUEST_UNIONPAY_PAY_CALLBACK&&data!=null ){
			String str=data.getExtras().getString("pay_result");
			if(str.equalsIgnoreCase("success")){
				sendMessage(Constant.EVENT_PAY_SUCCESS);
			}else if(str.equalsIgnoreCase("fail")){
				sendMessage(Constant.EVENT_PAY_FAILURE);
			}else if(str.equalsIgnoreCase("cancel")){
				sendMessage(Constant.EVENT_PAY_CANCEL);
			}
		}
	}
}
