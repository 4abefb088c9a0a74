/*
 * Shows one reservation order passed in the launching Intent under "order", maps its server status
 * to one of four display states, and for unpaid orders runs a once-per-second countdown to the
 * cancel deadline that switches the view to cancelled when it reaches zero. Payment runs as a
 * chain of handler messages. The pay button either asks the server for third-party pay data
 * directly or first completes the order through PayWayFragment, and messageEvent then hands the
 * returned data to Alipay, WeChat Pay or UnionPay by pay-way code. Outcomes from all three
 * channels end in the EVENT_PAY_SUCCESS, EVENT_PAY_FAILURE and EVENT_PAY_CANCEL events, which
 * close the loading dialog and show the result.
 */
package com.valneria.aichegoUser.ReservationService;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valneria.aichegoUser.MyApplication;
import com.valneria.aichegoUser.Pay.PayWayFragment;
import com.valneria.aichegoUser.Pay.alipay.AlipayUtils;
import com.valneria.aichegoUser.Pay.alipay.PayResult;
import com.valneria.aichegoUser.Pay.unionpay.UnionPayUtil;
import com.valneria.aichegoUser.Pay.wechatpay.WXPay;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseActivity;
import com.valneria.aichegoUser.base.BaseHolderAdapter;
import com.valneria.aichegoUser.base.EventReceiver;
import com.valneria.aichegoUser.base.ViewHolder;
import com.valneria.aichegoUser.entity.CreateOrder;
import com.valneria.aichegoUser.entity.ParentOrderEntity;
import com.valneria.aichegoUser.entity.Store;
import com.valneria.aichegoUser.entity.SubOrderEntity;
import com.valneria.aichegoUser.my.CashAccount.TradePwdDialog;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.CancelOrderCallBack;
import com.valneria.aichegoUser.net.callback.CreateOrderCallBack;
import com.valneria.aichegoUser.net.callback.GetThirdPayDataCallBack;
import com.valneria.aichegoUser.net.callback.StoreDetailCallBack;
import com.valneria.aichegoUser.utils.Constant;
import com.valneria.aichegoUser.utils.LoadingDialog;
import com.valneria.aichegoUser.utils.T;
import com.valneria.aichegoUser.utils.TimeFormate;
import com.valneria.aichegoUser.view.CancelOrderDialog;
import com.valneria.aichegoUser.view.ConfirmDialog;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.List;

public class OrderDetailActivity extends BaseActivity {

	@ViewInject(R.id.order_status_bg)
	private View statusBg;
	@ViewInject(R.id.order_status_info)
	private TextView statusInfo;
	@ViewInject(R.id.scrollView1)
	private ScrollView scroll;
	@ViewInject(R.id.order_carinfo)
	private TextView carInfo;
	@ViewInject(R.id.order_username)
	private TextView userName;
	@ViewInject(R.id.order_user_phone)
	private TextView userPhone;
	@ViewInject(R.id.order_user_arrivetime)
	private TextView arriveTime;
	@ViewInject(R.id.beizhu)
	private TextView beizhu;
	@ViewInject(R.id.order_number)
	private TextView orderNum;
	@ViewInject(R.id.create_order_date)
	private TextView createOrderDate;
	@ViewInject(R.id.sublist)
	private ListView subList;
	@ViewInject(R.id.total_price)
	private TextView totalPrice;
	@ViewInject(R.id.order_bottom_bar)
	private View bottomBar;
	@ViewInject(R.id.mendian_address)
	private TextView mendianAddress;
	@ViewInject(R.id.mendian_phone)
	private TextView mendianPhone;
	@ViewInject(R.id.pay_style)
	private TextView payStyle;

	/**
	 * Local display states used by setOrderStatus(int). They differ from the server's orderstatus
	 * codes 0 to 5, which setOrderStatus() maps onto them.
	 */
	private final int STATUS_UNPAY = 1;// 未支付
	private final int STATUS_PAYED = 2;// 支付
	private final int STATUS_CANCELED = 3;// 取消
	private final int STATUS_COMPLETE = 4;// 完成

	private ParentOrderEntity order;
	/**
	 * Remaining time to pay. It is first set in milliseconds from the cancel deadline, then
	 * divided down to whole seconds before the countdown starts, and it drops by one on each tick.
	 */
	private long payTimeLeft = 0;
	private boolean isUpdated = false;
	/**
	 * Built in the constructor and posted on the base handler, one run per second while the order
	 * is unpaid.
	 */
	private Runnable timeDownRunnable;
	private SublistAdapter adapter;
	/**
	 * Guards the countdown. setOrderStatus(int) clears it and only the unpaid state sets it again,
	 * so a tick that still runs after a status change updates nothing.
	 */
	private boolean isShowTime = true;

	/**
	 * Message types for this activity's own handler messages, dispatched in messageEvent alongside
	 * the shared Constant pay events.
	 */
	private static final int EVENT_CHANGE_ORDER_STATUS = 10000;
	private static final int EVENT_COMPLETE_ORDER = 1;// 完善订单
	private static final int EVENT_GET_THIRD_PAYWAY_DATA = 2;
	private static final int EVENT_THIRD_PAY_START = 3;

	/**
	 * Registered in initial and unregistered in onDestroy; each ties one pay outcome event to this
	 * activity.
	 */
	private EventReceiver.EventCallback payCancelCallback;
	private EventReceiver.EventCallback payFailCallback;
	private EventReceiver.EventCallback paySuccessCallback;

	/**
	 * Created only by initialPayWayFragment, that is for service type 2 orders still at status 1.
	 * completeOrder and showTradePwdDialog depend on it.
	 */
	private PayWayFragment payWayFragment;

	public OrderDetailActivity() {
		timeDownRunnable = new Runnable() {
			@Override
			public void run() {
				Log.i("", payTimeLeft + "");
				// Each tick shows the current seconds, then decrements. With 2 seconds left it
				// shows 2 and reposts with 1, then shows 1 and reaches 0, and at that point it
				// sends EVENT_CHANGE_ORDER_STATUS with STATUS_CANCELED instead of another tick.
				if (isShowTime) {
					statusInfo
							.setText(getString(R.string.order_status_info_left_pay_time)
									+ " "
									+ TimeFormate
											.countDown(payTimeLeft * 1000));
					payTimeLeft--;
					if (payTimeLeft > 0) {
						getHandler().postDelayed(timeDownRunnable, 1000);
					} else {
						sendMessage(EVENT_CHANGE_ORDER_STATUS, STATUS_CANCELED);
					}
				}
			}
		};

	}

	@Override
	protected int getContentView() {
		return R.layout.activity_order_detail;
	}

	@Override
	protected void initial(Bundle savedInstanceState,
			CustomActionbar customActionbar) {
		customActionbar.setTitle("订单详情");
		// Without the order no view is filled. initial stops after the toast, leaving the adapter,
		// pay callbacks and status unset.
		order = (ParentOrderEntity) getIntent().getSerializableExtra("order");
		if (order == null) {
			T.showShort(this, "非法进入");
			return;
		} else {
			adapter = new SublistAdapter(this);
			subList.setAdapter(adapter);
		}

		// Registering the three outcome events lets results raised elsewhere through EventReceiver
		// reach messageEvent; they are unregistered in onDestroy.
		paySuccessCallback = new EventReceiver.EventCallback(this, Constant.EVENT_PAY_SUCCESS);
		EventReceiver.registEvent(paySuccessCallback);
		payFailCallback = new EventReceiver.EventCallback(this, Constant.EVENT_PAY_FAILURE);
		EventReceiver.registEvent(payFailCallback);
		payCancelCallback = new EventReceiver.EventCallback(this, Constant.EVENT_PAY_CANCEL);
		EventReceiver.registEvent(payCancelCallback);

		// 初始化 微信支付api
		WXPay.initializeWeiXinPay(this);

		setOrderStatus();
		// Requests the details of shop 1. The reply fills the address and the phone number that
		// boda dials.
		getStoreDetail(1);
	}

	@Override
	protected void messageEvent(int eventType, Message msg) {
		super.messageEvent(eventType, msg);
		// obj carries an order number here. When the fragment exists, its pay-way choice is locked
		// before the pay data request goes out.
		if (eventType == EVENT_GET_THIRD_PAYWAY_DATA) {
			if (payWayFragment != null) {
				payWayFragment.lockPayWayChose();
			}
			getThirdPayWayData((String) msg.obj);
		} else if (eventType == EVENT_THIRD_PAY_START) {
			// arg1 holds the server pay-way code set in getThirdPayWayData: 1 is Alipay with a
			// string, 2 is UnionPay with a string, and 3 is WeChat Pay with a WXPayData object.
			// Any other code does nothing.
			if (msg.arg1 == 1) {
				payByAlipay((String) msg.obj);
			} else if (msg.arg1 == 3) {
				payByWeChatpay((GetThirdPayDataCallBack.WXPayData) msg.obj);
			} else if (msg.arg1 == 2) {
				payByUnionpay((String) msg.obj);
			}
		} else if (eventType == Constant.EVENT_PAY_SUCCESS || eventType == Constant.EVENT_PAY_FAILURE || eventType == Constant.EVENT_PAY_CANCEL) {
			// Any outcome ends the wait, including the dialog that payByUnionpay leaves open.
			LoadingDialog.BUILDER.close();
			payComplete(eventType);
		} else if (eventType == EVENT_CHANGE_ORDER_STATUS) {
			// obj is the boxed new display status, for example STATUS_CANCELED when the countdown
			// reaches zero.
			int newStatus = (Integer) msg.obj;
			setOrderStatus(newStatus);
		}
	}

	@OnClick(R.id.btn_cancel)
	private void cancelOrder(View v) {
		// A confirmation dialog comes first. goCancel runs only when the user confirms, and it
		// posts the order number to order/cancelOrder.
		new CancelOrderDialog(this) {
			@Override
			public void goCancel() {
				LoadingDialog.BUILDER.showDialog(OrderDetailActivity.this);
				RequestParams rp = new RequestParams();
				rp.addBodyParameter("token", MyApplication.getInstance()
						.getTokenSafety());
				rp.addBodyParameter("orderNo", order.getOrderno());
				MyHttpUtils.newIns().post("order/cancelOrder", rp,
						new CancelOrderCallBack() {

							@Override
							public void onResult(int result) {
								// Each result code gets its own toast, and the loading dialog is
								// closed after the switch for every code.
								switch (result) {
								case CANCEL_ORDER_NOT_EXIST:
									T.showShort(OrderDetailActivity.this, "订单不存在");
									break;
								case CANCEL_ORDER_CANCELED:
									T.showShort(OrderDetailActivity.this,
											"订单已经被取消");
									// The order is already cancelled on the server, so only the
									// view is brought in line and the list is not refreshed.
									setOrderStatus(STATUS_CANCELED);
									break;
								case CANCEL_ORDER_NOT_ALLOW_MODIFY:
									T.showShort(OrderDetailActivity.this,
											"订单状态不允许被修改");
									break;
								case CANCEL_ORDER_SUCCESS:
									T.showShort(OrderDetailActivity.this,
											"订单取消成功!");
									EventReceiver.sendMessage(Constant.EVENT_REFRESH_LIST); // 刷新 订单列表界面
									isShowTime = false;
									setOrderStatus(STATUS_CANCELED);
									break;
								default:
									T.showShort(OrderDetailActivity.this,
											"取消操作失败");
									break;
								}
								LoadingDialog.BUILDER.close();
							}

							@Override
							public void onFailure(int statusCode, String info) {
								super.onFailure(statusCode, info);
								T.showShort(OrderDetailActivity.this, "取消操作失败");
								LoadingDialog.BUILDER.close();
							}
						});
			}
		}.show();
	}

	@OnClick(R.id.boda)
	private void boda(View v) {
		// The number comes from the shop details response. If it has not arrived yet or is blank,
		// tapping does nothing.
		final String number = mendianPhone.getText().toString().trim();
		if (!"".equals(number)) {
			final Dialog dialog = new Dialog(this,
					R.style.dialog_translucent_black);
			View view = LayoutInflater.from(this).inflate(
					R.layout.dialog_rexian_call, null);
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText("服务热线 " + number);
			dialog.setContentView(view);

			View.OnClickListener l = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only btn_ok dials; both buttons then fall through to close the dialog.
					switch (v.getId()) {
					case R.id.btn_ok:
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + number));
						startActivity(intent);
						break;
					}
					dialog.cancel();
				}
			};

			dialog.findViewById(R.id.btn_ok).setOnClickListener(l);
			dialog.findViewById(R.id.btn_cancel).setOnClickListener(l);
			dialog.show();
		}

	}

	private void initialPayWayFragment() {
		// The fragment starts from the order's number, its service type as goodsType and its
		// original amount as the total. The user's choices are read back from its CreateOrder in
		// completeOrder.
		findViewById(R.id.payway_chose_layout).setVisibility(View.VISIBLE);
		CreateOrder co = new CreateOrder();
		co.orderNo = order.getOrderno();
		co.goodsType = String.valueOf(order.getOrderServiceType());
		co.totalMoney = order.getOrinalAmount().floatValue();
		payWayFragment = PayWayFragment.newInstance(co,
				R.drawable.shape_info_border_layout);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_pay_creator, payWayFragment).commit();
	}

	private void getStoreDetail(int shopId) {
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("shopId", String.valueOf(shopId));
		MyHttpUtils.newIns().get("shop/shopDetails", rp,
				new StoreDetailCallBack() {

					@Override
					public void onResult(Store store) {
						updateStoreInfo(store);
					}
				});
	}

	private void updateStoreInfo(Store store) {
		mendianAddress.setText(store.getAddress());
		mendianPhone.setText(store.getPhone());
	}

	private void setOrderStatus() {
		// Maps server orderstatus to a display state: 0 is cancelled, 1 is unpaid unless the
		// deadline has passed, 2 and 3 are paid, and 4 and 5 are complete. Other codes leave the
		// status bar as laid out.
		switch (order.getOrderstatus()) {
		case 0:
			setOrderStatus(STATUS_CANCELED);
			break;
		case 1:
			// For example, a deadline 90 seconds ahead gives 90000 ms, which becomes 90 seconds
			// for the countdown. A past deadline gives a negative value, which is clamped to 0 and
			// shown as cancelled.
			payTimeLeft = TimeFormate.getDateStamp(order.getCancelEndTime(),
					"yyyy-MM-dd HH:mm:ss")
					- System.currentTimeMillis();
			if (payTimeLeft <= 0) {
				payTimeLeft = 0;
				setOrderStatus(STATUS_CANCELED);
			} else {
				payTimeLeft /= 1000;
				setOrderStatus(STATUS_UNPAY);
			}
			break;
		case 2:
		case 3:
			setOrderStatus(STATUS_PAYED);
			break;
		case 4:
		case 5:
			setOrderStatus(STATUS_COMPLETE);
			break;
		}

		// Only unpaid service type 2 orders get the pay-way picker and the 完善订单 title; all others
		// hide the picker.
		if (order.getOrderServiceType() == 2
				&& order.getOrderstatus() == 1) {
			getCustomActionbar().setTitle("完善订单");
			initialPayWayFragment();
		} else {
			getCustomActionbar().setTitle("订单详情");
			findViewById(R.id.payway_chose_layout).setVisibility(View.GONE);
		}

		carInfo.setText(order.getOwnerRemark());
		userName.setText("车主姓名：" + order.getName());
		userPhone.setText("联系手机：" + order.getUsermobile());
		arriveTime.setText("到店时间：" + order.getPlanedArrivalDate());
		beizhu.setText(order.getUserRemark());
		orderNum.setText("订单编号：" + order.getOrderno());
		createOrderDate.setText("下单时间：" + order.getChangedate());

		// Pay way codes 1, 2 and 3 match the ones messageEvent dispatches. IsBalancePay 1 appends
		// balance payment, and with no known pay way the text reads balance only or unknown.
		switch (order.getPayWay()) {
		case 1:
			payStyle.setText("支付方式：支付宝钱包"
					+ (order.getIsBalancePay() == 1 ? "+余额支付" : ""));
			break;
		case 2:
			payStyle.setText("支付方式：银联支付"
					+ (order.getIsBalancePay() == 1 ? "+余额支付" : ""));
			break;
		case 3:
			payStyle.setText("支付方式：微信支付"
					+ (order.getIsBalancePay() == 1 ? "+余额支付" : ""));
			break;
		default:
			if (order.getIsBalancePay() == 1) {
				payStyle.setText("支付方式：余额支付");
			} else {
				payStyle.setText("支付方式：未知方式");
			}
			break;
		}

		// Clearing first makes a repeat call replace the rows instead of appending to them.
		adapter.getData().clear();
		List<SubOrderEntity> subs = order.getListUserOrder();
		adapter.getData().addAll(subs);
		adapter.notifyDataSetChanged();
		
		// For example, a pay amount of 12.5 gives "应付12.50元". Both spans start at index 2, after
		// the two-character prefix, so the amount and 元 are red and 1.2 times larger.
		String text = String.format("应付%1$2.2f元", order.getPayAmount().floatValue());
		SpannableString ss = new SpannableString(text);
		ss.setSpan(new ForegroundColorSpan(0xffff0000), 2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new RelativeSizeSpan(1.2f), 2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		totalPrice.setText(ss);

		// Posted so the scroll runs after the list and text have been laid out.
		scroll.post(new Runnable() {
			@Override
			public void run() {
				scroll.smoothScrollTo(0, 0);
			}
		});
	}

	private void setOrderStatus(int status) {
		// Every call starts from a reset: the bottom bar is hidden, any pending tick is removed
		// and the countdown is disabled. Only STATUS_UNPAY restores all three.
		bottomBar.setVisibility(View.GONE);
		getHandler().removeCallbacks(timeDownRunnable);
		isShowTime = false;
		switch (status) {
		case STATUS_UNPAY:
			statusBg.setBackgroundColor(getResources().getColor(
					R.color.order_waiting_pay_color));
			statusInfo.setText("剩余支付时间");
			Drawable d = getResources().getDrawable(R.drawable.icon_alarm);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// intrinsic size first.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			statusInfo.setCompoundDrawables(d, null, null, null);
			isShowTime = true;
			getHandler().post(timeDownRunnable);
			bottomBar.setVisibility(View.VISIBLE);
			break;
		case STATUS_PAYED:
			statusBg.setBackgroundColor(0xffffffff);
			statusInfo.setText("已付款");
			statusInfo.setTextColor(getResources().getColor(
					R.color.main_tone_blue));
			statusInfo.setCompoundDrawables(null, null, null, null);
			break;
		case STATUS_CANCELED:
			statusBg.setBackgroundColor(getResources().getColor(
					R.color.order_canceled_color));
			statusInfo.setText("订单已取消");
			statusInfo.setTextColor(0xffffffff);
			statusInfo.setCompoundDrawables(null, null, null, null);
			break;
		case STATUS_COMPLETE:
			statusBg.setBackgroundColor(0xffffffff);
			statusInfo.setText("交易完成");
			statusInfo.setTextColor(getResources().getColor(
					R.color.text_dark_grey));
			statusInfo.setCompoundDrawables(null, null, null, null);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Removing the pending tick keeps the countdown from touching views after the activity is
		// gone.
		getHandler().removeCallbacks(timeDownRunnable);
		EventReceiver.unregistEvent(payCancelCallback);
		EventReceiver.unregistEvent(payFailCallback);
		EventReceiver.unregistEvent(paySuccessCallback);
		super.onDestroy();
	}

	@OnClick(R.id.btn_pay)
	private void toPay(View v) {
		// Service type 1 goes straight to the pay data request. Any other type completes the order
		// first, which needs payWayFragment to exist.
		if (order.getOrderServiceType() == 1) {
			this.sendMessage(EVENT_GET_THIRD_PAYWAY_DATA, order.getOrderno());
		} else {
			completeOrder();
		}
	}

	private void completeOrder() {
		payWayFragment.commit();
		CreateOrder co = payWayFragment.getCreateOrder();
		// WeChat Pay is checked up front, so the order is not completed when the app is missing or
		// does not support the payment API.
		if (co.pay_way == Constant.PAY_WAY_WECHATPAY) {
			if (!WXPay.getAPI().isWXAppInstalled()) {
				T.showShort(this, R.string.pay_failure_wx_uninstalled);
				return;
			}
			if (!WXPay.getAPI().isWXAppSupportAPI()) {
				T.showShort(this, R.string.pay_failure_wx_unsupport_api);
				return;
			}
		}
		// An attempt needs at least balance or a third-party way (pay_way -1 means none). With
		// balance, say 50 available against an 80 total and no other way chosen, the not-enough
		// dialog ends the attempt; with a third-party way chosen, the shortfall is let through.
		if (!co.isBalancePay && co.pay_way == -1) {
			T.showShort(this, R.string.pay_no_pay_way);
		} else {
			if (co.isBalancePay) {
				if (payWayFragment.getAccountAmount().getAbleBalance() < co.totalMoney
						&& (co.pay_way == -1 || co.pay_way == Constant.PAY_WAY_ACCOUNT_AMOUNT)) {
					showMyAccountNotEnoughDialog();
					return;
				}
				// Returns true when it had to ask for the password. Its dialog calls completeOrder
				// again once a 6-character password is stored.
				if (showTradePwdDialog()) {
					return;
				}
			}
			LoadingDialog.BUILDER.showDialog(this, "正在完善订单", false);
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("token", MyApplication.getInstance()
					.getTokenSafety());
			rp.addBodyParameter("orderno", order.getOrderno());
			rp.addBodyParameter("pay_way", String.valueOf(co.pay_way));
			rp.addBodyParameter("isBalancePay", co.isBalancePay ? "1"
					: "0");
			rp.addBodyParameter("payPwd", co.tradePwd);
			if (co.selectedCoupon != null) {
				rp.addBodyParameter("vouchers_no",
						String.valueOf(co.selectedCoupon.getVouchersno()));
			}
			MyHttpUtils.newIns().post("order/completeOrderParams", rp,
					new CreateOrderCallBack() {

						@Override
						public void onResult(int code, String orderNo,
								int isNeedPaying, float payAmount) {
							LoadingDialog.BUILDER.close();
							// On success the server reports what is still owed. A positive
							// payAmount starts the third-party step for the returned order number,
							// while zero or less counts as paid.
							if (code == RESULT_SUCCESS) {
								if (payAmount > 0) {
									sendMessage(EVENT_GET_THIRD_PAYWAY_DATA,
											orderNo);
								} else {
									sendMessage(Constant.EVENT_PAY_SUCCESS);
								}
							} else if (code == RESULT_ERROR_TRADE_PWD) {
								// Clearing the stored password makes the next attempt prompt for
								// it again.
								payWayFragment.getCreateOrder().tradePwd = null;
								T.showShort(OrderDetailActivity.this,
										R.string.pay_create_order_error_trade_pwd);
							} else if (code == RESULT_PHONE_ILLEGAL) {
								T.showShort(getApplicationContext(),
										R.string.pay_create_order_phone_illegal);
							} else if (code == RESULT_MINUS_MONEY) {
								T.showShort(getApplicationContext(),
										R.string.pay_create_order_minus_money);
							} else if (code == RESULT_UNABLE_CASHCOUPON) {
								T.showShort(getApplicationContext(),
										R.string.pay_create_order_unable_cashcoupon);
							} else {
								T.showShort(getApplicationContext(),
										"完善订单失败 " + code);
							}
						}

						@Override
						public void onFailure(int statusCode, String info) {
							LoadingDialog.BUILDER.close();
							super.onFailure(statusCode, info);
						}

					});
		}
	}

	private void getThirdPayWayData(String orderno) {
		// Pay data is fetched with the current user's token. The reply's payWay decides which
		// payload goes into the EVENT_THIRD_PAY_START message, with the code placed in arg1.
		LoadingDialog.BUILDER.showDialog(this, false);
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("orderNo", orderno);
		rp.addQueryStringParameter("token", MyApplication.getInstance()
				.getCurrentUser().getToken());
		MyHttpUtils.newIns().get("order/pay", rp, new GetThirdPayDataCallBack() {

			@Override
			public void onResult(int payWay, String data, GetThirdPayDataCallBack.WXPayData wxpay) {
				LoadingDialog.BUILDER.close();
				// Any other pay way closes the dialog and sends nothing.
				if (payWay == 3) {
					sendMessage(EVENT_THIRD_PAY_START, wxpay, payWay);
				} else if (payWay == 1) {
					sendMessage(EVENT_THIRD_PAY_START, data, payWay);
				} else if (payWay == 2) {
					sendMessage(EVENT_THIRD_PAY_START, data, payWay);
				}
			}

			@Override
			public void onFailure(int statusCode, String info) {
				LoadingDialog.BUILDER.close();
				super.onFailure(statusCode, info);
			}

		});
	}

	private void payByAlipay(String data) {
		LoadingDialog.BUILDER.showDialog(this,
				getString(R.string.pay_jump_third_pay_activity), false);
		AlipayUtils alipayUtils = new AlipayUtils(this);
		alipayUtils.setResultCallBack(new AlipayUtils.OnResultCallBack() {

			@Override
			public void onResult(PayResult result) {
				LoadingDialog.BUILDER.close();
				// Only success and failure become events. A waiting-confirm status just shows a
				// toast, so no result dialog appears for it.
				if (result.getResultStatus().equals(AlipayUtils.RESULT_SUCCESS)) {
					sendMessage(Constant.EVENT_PAY_SUCCESS);
				} else if (result.getResultStatus().equals(AlipayUtils.RESULT_WAITING_CONFIRM)) {
					T.showShort(getApplicationContext(), "RESUTL_WAITING_CONFIRM");
				} else {
					sendMessage(Constant.EVENT_PAY_FAILURE);
				}
			}
		});
		alipayUtils.paySignedData(data);
	}

	private void payByWeChatpay(GetThirdPayDataCallBack.WXPayData wxpay) {
		LoadingDialog.BUILDER.showDialog(this,
				getString(R.string.pay_jump_third_pay_activity), false);

		// Fields are copied one to one from the server's WXPayData into the SDK request.
		PayReq req = new PayReq();
		req.appId = wxpay.appId;
		req.partnerId = wxpay.partnerId;
		req.prepayId = wxpay.prepayId;
		req.packageValue = wxpay.packageValue;
		req.nonceStr = wxpay.nonceStr;
		req.sign = wxpay.sign;
		req.timeStamp = wxpay.timeStamp;
		WXPay.pay(req);

		// The dialog is closed right after launching, so nothing stays waiting here; the outcome
		// has to come back through the registered pay events.
		LoadingDialog.BUILDER.close();
	}

	private void payByUnionpay(String no) {
		LoadingDialog.BUILDER.showDialog(this,
				getString(R.string.pay_jump_third_pay_activity), false);
		// The loading dialog stays open until onActivityResult sends a pay event and messageEvent
		// closes it.
		UnionPayUtil.startPay(this, no, "00");
	}

	private void showMyAccountNotEnoughDialog() {
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setNegative(false);
		dialog.setMessage("您的余额不足以支付当前订单，请选择第三方支付方式");
		dialog.show();
	}

	private boolean showTradePwdDialog() {
		// Returns true when a password still has to be entered, which tells completeOrder to stop;
		// returns false when one is already stored.
		if (TextUtils.isEmpty(payWayFragment.getCreateOrder().tradePwd)) {
			TradePwdDialog dialog = new TradePwdDialog(this) {

				@Override
				public void onPasswordSubmit(String pwd) {
					// A password must be exactly 6 characters; any other length shows a toast and
					// keeps the dialog open.
					if (TextUtils.isEmpty(pwd) || pwd.length() != 6) {
						T.showShort(getApplicationContext(),
								R.string.trade_pwd_fomat_error);
					} else {
						payWayFragment.getCreateOrder().tradePwd = pwd;
						cancel();
						completeOrder();
					}
				}
			};
			dialog.setMessage(getString(R.string.trade_pwd_set_1));
			dialog.show();
			return true;
		}
		return false;
	}

	private void payComplete(int payResult) {
		if (payResult == Constant.EVENT_PAY_SUCCESS) {
			// Cancelling the success dialog leaves this screen, and the list refresh is broadcast
			// before the dialog shows.
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					OrderDetailActivity.this.onBackPressed();
				}
			});
			EventReceiver.sendMessage(Constant.EVENT_REFRESH_LIST); // 刷新 订单列表界面
			dialog.setMessage(getString(R.string.pay_user_pay_success));
			dialog.setNegative(false);
			dialog.show();
		} else if (payResult == Constant.EVENT_PAY_FAILURE) {
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setMessage(getString(R.string.pay_user_pay_failure));
			dialog.setNegative(false);
			dialog.show();
		} else {
			// Any other value reaching this point is the cancel event.
			T.showShort(getApplicationContext(), R.string.pay_user_cancel_pay);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("", "requestCode=" + requestCode + " responseCode=" + resultCode);
		// UnionPay returns through this request code. pay_result is matched case-insensitively
		// against success, fail or cancel and turned into the matching pay event; any other string
		// sends nothing.
		if (requestCode == Constant.REQUEST_UNIONPAY_PAY_CALLBACK && data != null) {
			String result = data.getExtras().getString("pay_result");
			if (result.equalsIgnoreCase("success")) {
				sendMessage(Constant.EVENT_PAY_SUCCESS);
			} else if (result.equalsIgnoreCase("fail")) {
				sendMessage(Constant.EVENT_PAY_FAILURE);
			} else if (result.equalsIgnoreCase("cancel")) {
				sendMessage(Constant.EVENT_PAY_CANCEL);
			}
		}
	}

	/**
	 * Rows for the order's sub-items, filled by setOrderStatus().
	 */
	private class SublistAdapter extends BaseHolderAdapter<SubOrderEntity> {

		public SublistAdapter(Context context) {
			super(context);
		}

		@Override
		protected View getView(int position, ViewHolder holder, ViewGroup parent) {
			SubOrderEntity entity = getItem(position);
			holder.getTextView(R.id.server_item_name).setText(
					entity.getGoodsname());
			holder.getTextView(R.id.server_item_num).setText(
					"x" + entity.getAmount());
			// For example, an original amount of 8 gives "8.00元"; the width 2 is only a minimum.
			String str = String.format("%1$2.2f元", entity.getOrinalAmount());
			holder.getTextView(R.id.server_item_price).setText(str);
			return holder.convertView;
		}

		@Override
		protected View createViewByType(LayoutInflater inflater, int itemType) {
			// Every item type uses the same row layout, inflated without a parent.
			return inflater.inflate(R.layout.layout_order_service_item, null);
		}

	}
}
