/*
 * Shows the user's available balance and lets them recharge, open the history screen, and set or
 * change a six-digit trade password. Every action goes through sendMessage/messageEvent as an
 * integer event, and messageEvent either reloads the balance or moves the shared TradePwdDialog to
 * its next prompt. tradePwdOperationEvent holds the current password step, and onPasswordSubmit
 * reads it to decide what the entered digits mean. accountAmount is null until the first balance
 * load succeeds; the recharge and password buttons do nothing before that. On back, the result
 * tells the caller whether a trade password is now set.
 */
package com.valneria.aichegoUser.my.CashAccount;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valneria.aichegoUser.MyApplication;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.base.BaseActivity;
import com.valneria.aichegoUser.base.EventReceiver;
import com.valneria.aichegoUser.entity.AccountAmount;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.CheckIsTradePwdSetCallBack;
import com.valneria.aichegoUser.net.callback.GetAccountAmountCallBack;
import com.valneria.aichegoUser.net.callback.TradePwdUpdateCallBack;
import com.valneria.aichegoUser.net.callback.ValidatePayPasswordCallBack;
import com.valneria.aichegoUser.utils.LoadingDialog;
import com.valneria.aichegoUser.utils.T;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * @Description:我的账户
 */
public class CashAccountActivity extends BaseActivity {

	/**
	 * onActivityResult reloads the balance only when RechargeActivity returns with this code and
	 * RESULT_OK.
	 */
	private static final int REQUEST_RECHARGE = 12;

	private static final int EVENT_REFRESH_ACCOUNTAMOUNT = 1;

	/**
	 * Codes 2 to 6 are also the steps of the password dialog. Changing goes 2, 3, 4; setting goes
	 * 5, 6; both finish with 7.
	 */
	private static final int EVENT_CHANGE_TRADE_INPUT_OLDPWD = 2;
	private static final int EVENT_CHANGE_TRADE_INPUT_NEWPWD = 3;
	private static final int EVENT_CHANGE_TRADE_INPUT_NEWPWD_AGAIN = 4;

	private static final int EVENT_SET_TRADE_INPUT_PWD = 5;
	private static final int EVENT_SET_TRADE_INPUT_PWD_AGAIN = 6;

	private static final int EVENT_UPDATE_TRADE_PWD = 7;

	private static final int EVENT_UPDATE_ACCOUNTAMOUNT_TEXT = 8;

	@ViewInject(R.id.pull_refresh_scrollview)
	private PullToRefreshScrollView mPullRefreshScrollView;

	@ViewInject(R.id.accountamount_totle_money)
	private TextView totalMoney;

	/**
	 * After a flow's last prompt it keeps that step (4 or 6) while 7 is sent. updateTradePassword
	 * reads it to choose between the modify and set requests.
	 */
	public int tradePwdOperationEvent = 0;

	@ViewInject(R.id.btn_set_trade_pwd)
	private TextView tradePwdBtn = null;

	// 余额信息
	private AccountAmount accountAmount = null;
	// 交易密码
	private TradePwdDialog tradePwdDialog = null;
	/**
	 * oldTradePwd comes from step 2; newTradePwd comes from step 3 or 5 and is later compared with
	 * the confirmation entry.
	 */
	private String oldTradePwd = null;
	private String newTradePwd = null;

	private EventReceiver.EventCallback rechargeSucCallBack = null;
	
	/**
	 * Taken from the "showSetTradePwd" intent extra. When true, every successful balance load that
	 * finds no trade password opens the set-password dialog.
	 */
	private boolean showSetTradePwd = false;

	@Override
	protected int getContentView() {
		return R.layout.activity_cash_account;
	}

	@Override
	protected void initial(Bundle savedInstanceState, CustomActionbar actionbar) {
		showSetTradePwd = getIntent().getBooleanExtra("showSetTradePwd", showSetTradePwd);
		// Registered with event code 99, which messageEvent handles like a balance refresh. It is
		// unregistered in onDestroy.
		rechargeSucCallBack = new EventReceiver.EventCallback(this, 99);
		EventReceiver.registEvent(rechargeSucCallBack);
		actionbar.setTitle("账户余额");
		actionbar.addButtonRight("记录", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(CashAccountActivity.this, BalanceRecordActivity.class));
			}
		});
		sendMessage(EVENT_REFRESH_ACCOUNTAMOUNT);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				sendMessage(EVENT_REFRESH_ACCOUNTAMOUNT);
			}
		});

		tradePwdDialog = new TradePwdDialog(CashAccountActivity.this) {
			@Override
			public void onPasswordSubmit(String pwd) {
				// An entry must be exactly six characters. Otherwise only a toast appears and the
				// step stays the same, so the user re-enters.
				if (TextUtils.isEmpty(pwd) || pwd.length() != 6) {
					T.showShort(getApplicationContext(), R.string.trade_pwd_fomat_error);
					return;
				}
				// The old password is not accepted here; the step advances only after the server
				// confirms it in checkOldTradePassword.
				if (tradePwdOperationEvent == EVENT_CHANGE_TRADE_INPUT_OLDPWD) {
					oldTradePwd = pwd;
					checkOldTradePassword(oldTradePwd);
				} else if (tradePwdOperationEvent == EVENT_CHANGE_TRADE_INPUT_NEWPWD) {
					newTradePwd = pwd;
					changeTradePwdEvent(EVENT_CHANGE_TRADE_INPUT_NEWPWD_AGAIN);
				} else if (tradePwdOperationEvent == EVENT_CHANGE_TRADE_INPUT_NEWPWD_AGAIN) {
					// The confirmation entry travels as msg.obj and is compared with newTradePwd
					// in updateTradePassword.
					sendMessage(EVENT_UPDATE_TRADE_PWD, pwd);
				} else if (tradePwdOperationEvent == EVENT_SET_TRADE_INPUT_PWD) {
					newTradePwd = pwd;
					changeTradePwdEvent(EVENT_SET_TRADE_INPUT_PWD_AGAIN);
				} else if (tradePwdOperationEvent == EVENT_SET_TRADE_INPUT_PWD_AGAIN) {
					sendMessage(EVENT_UPDATE_TRADE_PWD, pwd);
				}
			}
		};
	}

	@Override
	protected void messageEvent(int event, Message msg) {
		super.messageEvent(event, msg);
		if (event == EVENT_REFRESH_ACCOUNTAMOUNT || event == 99) {
			getAccountAmount();
		} else if (event == EVENT_CHANGE_TRADE_INPUT_OLDPWD) {
			// Clearing before each new prompt keeps one step's digits out of the next.
			tradePwdDialog.clearTradePwd();
			tradePwdDialog.setMessage(getString(R.string.trade_pwd_change_1));
			tradePwdDialog.show();
		} else if (event == EVENT_CHANGE_TRADE_INPUT_NEWPWD) {
			tradePwdDialog.clearTradePwd();
			tradePwdDialog.setMessage(getString(R.string.trade_pwd_change_2));
		} else if (event == EVENT_CHANGE_TRADE_INPUT_NEWPWD_AGAIN) {
			tradePwdDialog.clearTradePwd();
			tradePwdDialog.setMessage(getString(R.string.trade_pwd_change_3));
		} else if (event == EVENT_UPDATE_TRADE_PWD) {
			// The dialog closes before the request, so if the confirmation doesn't match, the user
			// starts again from the button.
			tradePwdDialog.cancel();
			updateTradePassword(oldTradePwd, newTradePwd, (String) msg.obj);
		} else if (event == EVENT_SET_TRADE_INPUT_PWD) {
			tradePwdDialog.setMessage(getString(R.string.trade_pwd_set_1));
			tradePwdDialog.show();
		} else if (event == EVENT_SET_TRADE_INPUT_PWD_AGAIN) {
			tradePwdDialog.clearTradePwd();
			tradePwdDialog.setMessage(getString(R.string.trade_pwd_set_2));
		} else if (event == EVENT_UPDATE_ACCOUNTAMOUNT_TEXT) {
			// msg.obj is turned into a string and parsed as a float; a non-numeric value throws
			// NumberFormatException.
			String str = getString(R.string.format_price, Float.valueOf(String.valueOf(msg.obj)));
			totalMoney.setText(str);
		}

	}

	/**
	 * @Description:充值
	 */
	@OnClick(R.id.btn_recharge)
	private void recharge(View v) {
		// Recharge is ignored until the first balance load has filled accountAmount.
		if (this.accountAmount != null) {
			Intent intent = new Intent(this, RechargeActivity.class);
			startActivityForResult(intent, REQUEST_RECHARGE);
		}
	}

	/**
	 * @Description:管理交易密码
	 */
	@OnClick(R.id.btn_set_trade_pwd)
	private void setTradePwd(View v) {
		if (this.accountAmount != null) {
			// balance_status 1 is the same test used for the button label and the back result to
			// mean a password is set.
			if (accountAmount.getBalance_status() == 1) {
				// 已经设置过交易密码,显示修改密码
				changeTradePwdEvent(EVENT_CHANGE_TRADE_INPUT_OLDPWD);
			} else {
				// 没有设置过交易密码,显示设置交易密码
				changeTradePwdEvent(EVENT_SET_TRADE_INPUT_PWD);
			}
		}
	}

	/**
	 * The step is stored before the message is sent so that the next onPasswordSubmit sees it.
	 */
	private void changeTradePwdEvent(int event) {
		tradePwdOperationEvent = event;
		sendMessage(event);
	}

	/**
	 * @Description：获取余额
	 */
	private void getAccountAmount() {
		// 请求参数
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("token", MyApplication.getInstance().getCurrentUser().getToken());

		MyHttpUtils.newIns().get("system/accountAmount", rp, new GetAccountAmountCallBack() {

			@Override
			public void onResult(AccountAmount accountAmount) {
				CashAccountActivity.this.accountAmount = accountAmount;

				String total = getString(R.string.format_price,
						Float.valueOf(CashAccountActivity.this.accountAmount.getAbleBalance()));
				totalMoney.setText(total);
				tradePwdBtn.setText((accountAmount.getBalance_status() == 1) ? R.string.btn_change_trade_pwd
						: R.string.btn_set_trade_pwd);
				mPullRefreshScrollView.onRefreshComplete();
				// 检测是否需要弹出交易密码设置
				if (showSetTradePwd && accountAmount.getBalance_status() != 1) {
					changeTradePwdEvent(EVENT_SET_TRADE_INPUT_PWD);
				}
			}

			@Override
			public void onFailure(int resultCode, String resultMsg) {
				super.onFailure(resultCode, resultMsg);
				mPullRefreshScrollView.onRefreshComplete();
			}

		});

	}

	/**
	 * @Description 检查旧密码是否正确
	 */
	private void checkOldTradePassword(String oldPwd) {
		LoadingDialog.BUILDER.showDialog(this, "正在验证", false);
		RequestParams rp = new RequestParams();
		// This call uses getTokenSafety(), while the other requests use getCurrentUser().getToken().
		rp.addBodyParameter("token", MyApplication.getInstance().getTokenSafety());
		rp.addBodyParameter("password", oldPwd);
		

		MyHttpUtils.newIns().post("system/validatePayPassword", rp, new ValidatePayPasswordCallBack() {

			@Override
			public void onFailure(int resultCode, String resultMsg) {
				LoadingDialog.BUILDER.close();
				// A request failure closes the password dialog, so the change flow restarts from
				// the button.
				tradePwdDialog.cancel();
				super.onFailure(resultCode, resultMsg);
			}

			@Override
			public void onResult(int pwdStatus) {
				LoadingDialog.BUILDER.close();
				// Only status 1 moves on to the new-password prompt. Statuses 0 and -2 just show a
				// toast and keep the old-password prompt open; any other value does nothing.
				if (pwdStatus == 1) {
					T.showShort(getApplicationContext(), "验证成功");
					changeTradePwdEvent(EVENT_CHANGE_TRADE_INPUT_NEWPWD);
				} else if (pwdStatus == 0) {
					T.showShort(getApplicationContext(), "原密码错误");
				} else if (pwdStatus == -2) {
					T.showShort(getApplicationContext(), "验证失败,错误次数超过6次");
				}
			}
		});

	}

	/**
	 * @Description 修改交易密码
	 */
	private void updateTradePassword(String oldPwd, String newPwd, String newPwdAgain) {
		// With a mismatch no request is made, and the dialog was already closed by messageEvent.
		if (!newPwd.equals(newPwdAgain)) {
			T.showShort(getApplicationContext(), R.string.trade_pwd_not_equal);
		} else {

			LoadingDialog.BUILDER.showDialog(this);

			RequestParams rp = new RequestParams();
			rp.addBodyParameter("token", MyApplication.getInstance().getCurrentUser().getToken());
			String requestPath = null;
			// Step 4 means the change flow, which sends the old and new passwords. Any other step
			// sends only the new one to the set endpoint.
			if (tradePwdOperationEvent == EVENT_CHANGE_TRADE_INPUT_NEWPWD_AGAIN) {
				rp.addBodyParameter("oldPwd", oldPwd);
				rp.addBodyParameter("newPwd", newPwd);
				requestPath = "system/modPayPwd";
			} else {
				rp.addBodyParameter("password", newPwd);
				requestPath = "system/setUserPayPwd";
			}

			MyHttpUtils.newIns().post(requestPath, rp, new TradePwdUpdateCallBack() {

				@Override
				public void onResult(int resultCode, String resultMsg) {
					LoadingDialog.BUILDER.close();
					T.showShort(CashAccountActivity.this, resultMsg);
					if (resultCode == 1) {
						// The status is set locally first so that the back result and button flow
						// see a password at once. checkTradePwd then replaces it with the server's
						// value.
						accountAmount.setBalance_status(1);
						checkTradePwd();
					}
				}

				@Override
				public void onFailure(int resultCode, String resultMsg) {
					LoadingDialog.BUILDER.close();
					super.onFailure(resultCode, resultMsg);
				}
			});
		}

	}

	/**
	 * @Description 检查用户是否设置交易密码
	 */
	private void checkTradePwd() {
		LoadingDialog.BUILDER.showDialog(this);

		RequestParams rp = new RequestParams();
		rp.addBodyParameter("token", MyApplication.getInstance().getCurrentUser().getToken());

		MyHttpUtils.newIns().post("system/isSetPayPwd", rp, new CheckIsTradePwdSetCallBack() {

			@Override
			public void onResult(int resultCode) {
				LoadingDialog.BUILDER.close();
				// The server's answer replaces the local status and picks the button label, using
				// the same test as getAccountAmount.
				accountAmount.setBalance_status(resultCode);
				tradePwdBtn.setText((resultCode == 1) ? R.string.btn_change_trade_pwd : R.string.btn_set_trade_pwd);
			}

			@Override
			public void onFailure(int resultCode, String resultMsg) {
				LoadingDialog.BUILDER.close();
				super.onFailure(resultCode, resultMsg);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_RECHARGE && resultCode == RESULT_OK) {
			sendMessage(EVENT_REFRESH_ACCOUNTAMOUNT);
		}
	}

	@Override
	protected void onDestroy() {
		EventReceiver.unregistEvent(rechargeSucCallBack);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// RESULT_OK only when the balance has loaded and a trade password is set. Otherwise
		// RESULT_CANCELED, including when the balance never loaded.
		if (accountAmount != null && accountAmount.getBalance_status() == 1) {
			this.setResult(RESULT_OK);
		} else {
			this.setResult(RESULT_CANCELED);
		}
		super.onBackPressed();
	}

}
