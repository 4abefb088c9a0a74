/*
 * Lets the user choose how to pay a CreateOrder: account balance, one of three third-party
 * channels, and an optional cash coupon, with a discount amount fetched from the server. initial
 * reads the order from the arguments, starts the balance and discount requests, then restores any
 * earlier choice into the checkboxes; the balance response later enables the balance box and may
 * pre-check it. Checkbox handlers keep the three channel boxes mutually exclusive and clear them
 * when balance plus discount covers the total. The host calls commit to write the final choice
 * into the order and reads it through getCreateOrder.
 */
package com.valneria.aichegoUser.Pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valneria.aichegoUser.MyApplication;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseFragment;
import com.valneria.aichegoUser.entity.AccountAmount;
import com.valneria.aichegoUser.entity.CashCoupon;
import com.valneria.aichegoUser.entity.CreateOrder;
import com.valneria.aichegoUser.my.CashAccount.CashAccountActivity;
import com.valneria.aichegoUser.my.YouHui.Daijinquan.GetDaijinquanActivity;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.GetAccountAmountCallBack;
import com.valneria.aichegoUser.net.callback.StringRequestCallBack;
import com.valneria.aichegoUser.utils.Constant;
import com.valneria.aichegoUser.utils.LoadingDialog;
import com.valneria.aichegoUser.utils.T;
import com.valneria.aichegoUser.view.ConfirmDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnLongClick;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付方式选择
 */
public class PayWayFragment extends BaseFragment {

	/**
	 * Request code for CashAccountActivity; its result, whatever the result code, triggers a fresh
	 * balance fetch in onActivityResult.
	 */
	private final static int REQUEST_SET_TRADE_PWD = 21;
	@ViewInject(R.id.cb_zhifu_weixin)
	private CheckBox payWeixin;
	@ViewInject(R.id.cb_zhifu_zhifubao)
	private CheckBox payZhifubao;
	@ViewInject(R.id.cb_zhifu_yinlian)
	private CheckBox payBank;
	@ViewInject(R.id.cb_use_my_accountamount)
	private CheckBox cbUseMyAccount;
	@ViewInject(R.id.account_money)
	private TextView myAccountMoney;
	@ViewInject(R.id.daijinquan)
	private TextView daijinquan;
	@ViewInject(R.id.btn_get_daijinquan)
	private View getCashCouponBtn;
	@ViewInject(R.id.youhuijin)
	private TextView youhuijin;
	/**
	 * Null until the balance response arrives, and stays null if the call fails or returns no
	 * body; the balance listener ignores changes while it is null.
	 */
	private AccountAmount accountAmount;
	private CreateOrder co = null;
	/**
	 * Stays false until the first balance response is applied, so the check made by
	 * initialAccountAmount itself shows no shortfall message, while later user checks do.
	 */
	private boolean isShowNotEnoughMoneyLog = false;

	/**
	 * @param resid
	 *            item背景_-1不设置
	 */
	public static PayWayFragment newInstance(CreateOrder co, int resid) {
		// A resid of -1 leaves the item backgrounds unchanged, as setItemBackground tests.
		PayWayFragment fragment = new PayWayFragment();

		Bundle args = new Bundle();
		args.putSerializable("co", co);
		args.putInt("resid", resid);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getFragmentView() {
		return R.layout.fragment_pay_creator;
	}

	public CreateOrder getCreateOrder() {
		return co;
	}

	@Override
	protected void initial(Bundle savedInstanceState, View v) {
		// A missing order is replaced with an empty CreateOrder so later reads of co.totalMoney
		// and co.selectedCoupon always have an object.
		co = (CreateOrder) getArguments().getSerializable("co");
		setItemBackground(v, getArguments().getInt("resid"));
		if (co == null) {
			co = new CreateOrder();
		}
		// The balance box stays disabled until initialAccountAmount enables it on a successful
		// response.
		cbUseMyAccount.setEnabled(false);
		getAccountAmountFromNet();
		getUserInvitationAmountByOrderAmount();
		cbUseMyAccount
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// 余额尚未获取
						if (PayWayFragment.this.accountAmount == null) {
							return;
						}
						// Example: ableBalance 30, invitationAmount 20, totalMoney 60 gives 50 <
						// 60, so the shortfall branch runs and the box stays checked; with
						// ableBalance 0 it is unchecked, and with ableBalance 45 the sum 65 >= 60
						// clears all three channel boxes.
						if (isChecked
								&& PayWayFragment.this.accountAmount
										.getBalance_status() == 0) {
							// 未设置交易密码
							showGoSetTradePwdDialog();
						} else if (isChecked
								&& PayWayFragment.this.accountAmount
										.getAbleBalance() + PayWayFragment.this.co.invitationAmount < PayWayFragment.this.co.totalMoney) {
							if (isShowNotEnoughMoneyLog) {
								T.showShort(getActivity(), "\u4f59\u989d\u4e0d\u8db3\uff01");
							}
							if (PayWayFragment.this.accountAmount
									.getAbleBalance() == 0) {
								cbUseMyAccount.setChecked(false);
							}
						} else if (PayWayFragment.this.accountAmount
								.getAbleBalance() + PayWayFragment.this.co.invitationAmount >= PayWayFragment.this.co.totalMoney
								&& isChecked) {
							payWeixin.setChecked(false);
							payBank.setChecked(false);
							payZhifubao.setChecked(false);
						}
					}
				});
		// Runs after the listener is attached, but while accountAmount is still null the listener
		// returns early, so restoring isBalancePay does not prompt for a password.
		setCreateOrderInfo();
	}

	private void setItemBackground(View v, int resid) {
		if (resid != -1) {
			// Assumes the inflated root is a ViewGroup; only its direct children get the
			// background.
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				vg.getChildAt(i).setBackgroundResource(resid);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 锁定支付方式选择
	 */
	public void lockPayWayChose() {
		// The balance box is left as it is; only the channel boxes and the coupon button are
		// disabled.
		payWeixin.setEnabled(false);
		payBank.setEnabled(false);
		payZhifubao.setEnabled(false);
		getCashCouponBtn.setEnabled(false);
	}

	private void setCreateOrderInfo() {
		if (co != null) {
			// With an empty orderNo the order's pay choice is reset; otherwise the stored
			// isBalancePay and pay_way are pushed back into the checkboxes.
			if (TextUtils.isEmpty(co.orderNo)) {
				co.isBalancePay = false;
				co.pay_way = -1;
			} else {
				cbUseMyAccount.setChecked(co.isBalancePay);
				switch (co.pay_way) {
				case Constant.PAY_WAY_ALIPAY:
					payZhifubao.setChecked(true);
					break;
				case Constant.PAY_WAY_UNIONPAY:
					payBank.setChecked(true);
					break;
				case Constant.PAY_WAY_WECHATPAY:
					payWeixin.setChecked(true);
					break;
				case Constant.PAY_WAY_ACCOUNT_AMOUNT:
					// A balance-only payment means no channel box should be checked.
					payWeixin.setChecked(false);
					payBank.setChecked(false);
					payZhifubao.setChecked(false);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 询问设置交易密码
	 */
	private void showGoSetTradePwdDialog() {
		// Confirming opens CashAccountActivity with the flag to show the trade-password screen;
		// the result comes back through onActivityResult.
		ConfirmDialog dialog = new ConfirmDialog(getActivity()) {
			@Override
			public void onPositive() {
				Intent intent = new Intent(getActivity(),
						CashAccountActivity.class);
				intent.putExtra("showSetTradePwd", true);
				startActivityForResult(intent, REQUEST_SET_TRADE_PWD);
			}

			@Override
			public void cancel() {
				// Backing out of the dialog unchecks the balance box, since it cannot be used
				// without a trade password.
				cbUseMyAccount.setChecked(false);
				super.cancel();
			}
		};
		dialog.setMessage("\u60a8\u8fd8\u6ca1\u6709\u8bbe\u7f6e\u652f\u4ed8\u5bc6\u7801\uff0c\u65e0\u6cd5\u4f7f\u7528\u4f59\u989d\u652f\u4ed8\u529f\u80fd\u3002\u662f\u5426\u524d\u5f80\u8bbe\u7f6e\uff1f");
		dialog.show();
	}

	private void setCashCoupon(CashCoupon cc) {
		// The coupon is stored on the order first; a null coupon clears it and restores the
		// default label.
		co.selectedCoupon = cc;
		if (cc != null) {
			T.showShort(getActivity(), "\u957f\u6309\u4ee3\u91d1\u5238\u53ef\u53d6\u6d88\u4ee3\u91d1\u5238\u7684\u4f7f\u7528");
			daijinquan.setText(cc.getName());
		} else {
			daijinquan.setText("\u4ee3\u91d1\u5238");
			T.showShort(getActivity(), "\u5df2\u53d6\u6d88\u4ee3\u91d1\u5238\u7684\u4f7f\u7528");
		}
	}

	@OnClick(R.id.btn_get_daijinquan)
	private void getDaijinquan(View v) {
		Intent i = new Intent(getActivity(), GetDaijinquanActivity.class);
		// The order total is passed as a string so the coupon list can match it.
		i.putExtra("orderAmount", String.valueOf(co.totalMoney));
		startActivityForResult(i, Constant.REQUEST_GET_DAIJINQUAN);
	}

	/**
	 * 从服务器获取余额数
	 */
	public void getAccountAmountFromNet() {
		LoadingDialog.BUILDER.showDialog(getActivity(), false);
		RequestParams params = new RequestParams();
		myAccountMoney.setText(R.string.pay_get_able_accountamount);
		params.addQueryStringParameter("token", MyApplication.getInstance()
				.getCurrentUser().getToken());
		// A null amount in the response is handled like a failure: the box stays disabled and
		// unchecked.
		MyHttpUtils.newIns().get("system/accountAmount", params,
				new GetAccountAmountCallBack() {
					@Override
					public void onResult(AccountAmount amount) {
						LoadingDialog.BUILDER.close();
						accountAmount = amount;
						initialAccountAmount((accountAmount != null));
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						LoadingDialog.BUILDER.close();
						initialAccountAmount(false);
						super.onFailure(exception, msg);
					}
				});
	}

	/**
	 * 初始化余额
	 * 
	 * @param success
	 *            是否成功
	 */
	private void initialAccountAmount(boolean success) {
		// The pay screen may be left before the balance answer arrives.
		if (!isAdded()) {
			return;
		}
		cbUseMyAccount.setEnabled(success);
		if (success) {
			// The box is pre-checked only when there is a nonzero usable balance and
			// balance_status is 1; status 0 is treated elsewhere as having no trade password.
			if (accountAmount.getAbleBalance() != 0
					&& accountAmount.getBalance_status() == 1) {
				cbUseMyAccount.setChecked(true);
			} else {
				cbUseMyAccount.setChecked(false);
			}
			myAccountMoney.setText(String.format(
					getString(R.string.pay_able_accountamount),
					accountAmount.getAbleBalance()));
		} else {
			cbUseMyAccount.setChecked(success);
			myAccountMoney.setText(R.string.pay_get_able_accountamount_failure);
		}
		isShowNotEnoughMoneyLog = true;
	}

	/***
	 * 根据订单金额获取优惠金额
	 */
	private void getUserInvitationAmountByOrderAmount() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", MyApplication.getInstance()
				.getTokenSafety());
		// The discount depends on goods type and order total, so it is requested once per fragment
		// setup.
		params.addQueryStringParameter("goodsType", co.goodsType);
		params.addQueryStringParameter("orinal_amount",
				String.valueOf(co.totalMoney));
		MyHttpUtils.newIns().get("order/getUserInvitationAmountByOrderAmount",
				params, new StringRequestCallBack() {
					@Override
					public void onSuccess(int code, String result) {
						try {
							JSONObject json = new JSONObject(result);
							// The discount is stored on the order and then counted in the balance
							// listener's sufficiency test.
							co.invitationAmount = json
									.getInt("invitationAmount");
							if (youhuijin != null)
								youhuijin.setText(co.invitationAmount + "\u5143");
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int code, String msg) {
						// On failure the same request is sent again.
						getUserInvitationAmountByOrderAmount();
					}
				});
	}

	@OnLongClick(R.id.btn_get_daijinquan)
	public boolean cancelDaijinquan(View v) {
		if (co.selectedCoupon != null) {
			setCashCoupon(null);
		}
		// Returning true consumes the long press, so the click handler that opens the coupon
		// picker does not also run.
		return true;
	}

	public AccountAmount getAccountAmount() {
		return accountAmount;
	}

	@OnClick({ R.id.cb_zhifu_zhifubao, R.id.cb_zhifu_weixin,
			R.id.cb_zhifu_yinlian })
	private void onPayWayClick(View v) {
		// This test compares the balance alone with totalMoney, without the discount; when it
		// holds, the clicked box is unchecked too.
		if (accountAmount != null
				&& accountAmount.getAbleBalance() >= co.totalMoney
				&& cbUseMyAccount.isChecked()) {
			T.showShort(getActivity(), "\u4f59\u989d\u8db3\u591f\u652f\u4ed8\uff0c\u65e0\u9700\u7b2c\u4e09\u65b9\u652f\u4ed8");
			payWeixin.setChecked(false);
			payBank.setChecked(false);
			payZhifubao.setChecked(false);
			return;
		}

		// Example: clicking the WeChat box keeps its new state and clears the Alipay and UnionPay
		// boxes, so at most one channel is checked.
		payWeixin.setChecked(v == payWeixin ? payWeixin.isChecked() : false);
		payZhifubao
				.setChecked(v == payZhifubao ? payZhifubao.isChecked() : false);
		payBank.setChecked(v == payBank ? payBank.isChecked() : false);
	}

	/**
	 * 提交
	 */
	public void commit() {
		// Must be called before the host reads getCreateOrder, since pay_way and isBalancePay are
		// only updated here.
		co.isBalancePay = cbUseMyAccount.isChecked();
		// Channels are tested in a fixed order: WeChat, then Alipay, then UnionPay. If none is
		// checked, pay_way is the balance value when the balance box is checked, else -1.
		if (payWeixin.isChecked()) {
			co.pay_way = Constant.PAY_WAY_WECHATPAY;
		} else if (payZhifubao.isChecked()) {
			co.pay_way = Constant.PAY_WAY_ALIPAY;
		} else if (payBank.isChecked()) {
			co.pay_way = Constant.PAY_WAY_UNIONPAY;
		} else {
			co.pay_way = co.isBalancePay ? Constant.PAY_WAY_ACCOUNT_AMOUNT : -1;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data intent leaves the current coupon unchanged.
		if (requestCode == Constant.REQUEST_GET_DAIJINQUAN && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				CashCoupon cc = (CashCoupon) data
						.getSerializableExtra("data_cash_coupon");
				setCashCoupon(cc);
			}
		} else if (requestCode == REQUEST_SET_TRADE_PWD) {
			// Re-fetching lets a newly set trade password show up as a changed balance_status.
			getAccountAmountFromNet();
		}
	}

}
