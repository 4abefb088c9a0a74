/*
 * Pays the same 42.5 order through PayActivity by balance with trade password, Alipay, UnionPay
 * and WeChat. It checks the result dialogs, the orders and balances the test server records, and
 * the screens started afterwards. The payment SDK classes take their outcome from static test
 * settings, which resetStandIns puts back after each test so one test's choice does not reach the
 * next. open waits until the balance line has arrived. resultDialog picks up each newly shown
 * ConfirmDialog through the static seen set, which persists across calls and tests.
 */
package com.valneria.aichegoUser.Pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.valneria.aichegoUser.AppTestBase;
import com.valneria.aichegoUser.MainActivity;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.ReservationService.OrderListActivity;
import com.valneria.aichegoUser.entity.CarModel;
import com.valneria.aichegoUser.entity.CreateOrder;
import com.valneria.aichegoUser.entity.ServerItem;
import com.valneria.aichegoUser.entity.User;
import com.valneria.aichegoUser.Pay.wechatpay.WXPay;
import com.valneria.aichegoUser.my.CashAccount.CashAccountActivity;
import com.valneria.aichegoUser.my.CashAccount.RechargeActivity;
import com.valneria.aichegoUser.my.CashAccount.TradePwdDialog;
import com.valneria.aichegoUser.my.YouHui.Daijinquan.GetDaijinquanActivity;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.StringRequestCallBack;
import com.valneria.aichegoUser.utils.GsonUtils;
import com.valneria.aichegoUser.utils.LoadingDialog;
import com.valneria.aichegoUser.view.ConfirmDialog;
import com.valneria.aichegoUser.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stub.server.Model;

public class PayActivityTest extends AppTestBase {

	@After
	public void resetStandIns() {
		PayTask.setResultForTest(null);
		UPPayAssistEx.setResultForTest(null);
		WXAPIFactory.setInstalledForTest(false);
		// Not installed and a user-cancel answer are the settings the tests start from; with a
		// null result, for example, UnionPay reports a cancel.
		WXAPIFactory.setPayResultForTest(BaseResp.ErrCode.ERR_USER_CANCEL);
	}

	/** An order of step 2: 普通洗车 (30) and 空调清洗 (12.5). */
	public static CreateOrder order() {
		CreateOrder co = new CreateOrder();
		co.name = "张三";
		co.usermobile = "13800138000";
		co.exp_date = "2030-01-02 10:30";
		co.selectedCar = new CarModel();
		co.selectedCar.setSeryname("2015款 1.6L 自动舒适版");
		co.selectedGoods.add(GsonUtils.parseJson(ServerItem.class, "{id:1,name:'普通洗车',marketPrice:30,amount:1}"));
		co.selectedGoods.add(GsonUtils.parseJson(ServerItem.class, "{id:4,name:'空调清洗',marketPrice:12.5,amount:1}"));
		// serverCount and totalMoney must match the two goods: 30 + 12.5 = 42.5.
		co.serverCount = 2;
		co.totalMoney = 42.5f;
		return co;
	}

	/** Calls the app's own endpoint as a logged-in user, e.g. to set the trade password. */
	public static void call(String path, User u, String... kv) {
		final boolean[] done = {false};
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("token", u.getToken());
		// kv holds name/value pairs; an odd count throws ArrayIndexOutOfBoundsException on the
		// last name.
		for (int i = 0; i < kv.length; i += 2) rp.addBodyParameter(kv[i], kv[i + 1]);
		MyHttpUtils.newIns().post(path, rp, new StringRequestCallBack() {
			@Override
			public void onSuccess(int code, String data) {
				done[0] = true;
			}
		});
		// Only onSuccess sets the flag, so this returns only after a successful answer.
		waitFor(() -> done[0]);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static PayActivity open(CreateOrder co) {
		PayActivity a = start(PayActivity.class, new Intent().putExtra("data_create_order", co));
		// The balance line starts with this prefix only once the balance request has answered, so
		// callers can then read it and the checkbox state.
		waitFor(() -> text(a, R.id.account_money).startsWith("可用余额"));
		return a;
	}

	/** Types the password on the trade password dialog's keyboard and confirms it. */
	public static void enterTradePwd(String pwd) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof TradePwdDialog && d.isShowing());
		int[] keys = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9};
		// Maps each digit to its key by c - '0', so pwd must hold digits only; '6' picks keys[6],
		// R.id.key_6.
		for (char c : pwd.toCharArray()) d.findViewById(keys[c - '0']).performClick();
		d.findViewById(R.id.btn_ok).performClick();
	}

	private static final java.util.Set<Dialog> seen = new java.util.HashSet<>();
	static ConfirmDialog result;

	/** Waits for a new result dialog (a ConfirmDialog shown) and returns its message. */
	public static String resultDialog() {
		result = null;
		waitFor(() -> {
			for (Dialog x : ShadowDialog.getShownDialogs()) {
				// seen.add is false for a dialog returned before, so an older result dialog still
				// showing is skipped and only a new one ends the wait.
				if (x instanceof ConfirmDialog && x.isShowing() && seen.add(x)) result = (ConfirmDialog) x;
			}
			return result != null;
		});
		return ((TextView) result.findViewById(R.id.dialog_message)).getText().toString();
	}

	public static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		// Runs the main looper's queued work so the click's effects are visible to the next
		// assertion.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static Model.Order lastOrder(User u) {
		List<Model.Order> orders = server.getOrders(u.getId());
		// Takes the last order the server lists for the user, or null when there is none.
		return orders.isEmpty() ? null : orders.get(orders.size() - 1);
	}

	@Test
	public void balanceWithTheRightTradePasswordPaysAndOpensTheOrderList() {
		User u = loginNewUser("secret1");
		call("system/setUserPayPwd", u, "password", "123456");
		server.setBalance(u.getId(), 100);
		PayActivity a = open(order());
		assertEquals("可用余额 ￥100.00", text(a, R.id.account_money));
		assertTrue(((CheckBox) a.findViewById(R.id.cb_use_my_accountamount)).isChecked());

		click(a, R.id.btn_submit);
		// A wrong password gives the toast below and must not create an order.
		enterTradePwd("654321");
		waitForToast("交易密码错误");
		assertEquals(null, lastOrder(u));
		click(a, R.id.btn_submit);
		enterTradePwd("123456");
		assertEquals("支付成功", resultDialog());
		click(result, R.id.btn_ok);
		Intent main = nextStarted(MainActivity.class);
		assertEquals(201, main.getIntExtra("event", -1));
		assertEquals(2, lastOrder(u).orderstatus);
		// The balance drops from 100 by the 42.5 total to 57.5.
		assertEquals(57.5, server.getUserByPhone(u.getUsername()).ableBalance, 0.001);

		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Handing the intent carrying event 201 to a fresh MainActivity through newIntent must
		// open the order list.
		c.newIntent(main);
		nextStarted(OrderListActivity.class);
		assertNotInQueries("payPwd");
	}

	@Test
	public void leavingBeforeTheBalanceArrivesIsHarmless() {
		loginNewUser("secret1");
		leaveBeforeTheAnswers(PayActivity.class, new Intent().putExtra("data_create_order", order()));
	}

	@Test
	public void balanceWithoutTradePasswordOffersToSetIt() {
		User u = loginNewUser("secret1");
		server.setBalance(u.getId(), 50);
		PayActivity a = open(order());
		CheckBox balance = (CheckBox) a.findViewById(R.id.cb_use_my_accountamount);
		// With a balance but no trade password the balance box starts unchecked; ticking it asks
		// to set one, and OK opens the cash account screen with showSetTradePwd.
		assertFalse(balance.isChecked());
		balance.performClick();
		ConfirmDialog d = (ConfirmDialog) ShadowDialog.getLatestDialog();
		click(d, R.id.btn_ok);
		assertTrue(nextStarted(CashAccountActivity.class).getBooleanExtra("showSetTradePwd", false));
	}

	@Test
	public void voucherInvitationAndAlipayLeaveTheOrderUnpaid() {
		User inviter = loginNewUser("secret1");
		String code = server.getUserByPhone(inviter.getUsername()).invitationCode;
		User u = loginNewUser("secret1");
		// The user binds the first user's invitation code and gets a voucher, after which the
		// screen shows 5.0元 and the voucher list holds three rows.
		call("vouchers/bindInvitation", u, "code", code);
		server.addVoucher(u.getId(), "大额券", 50, 30);
		PayActivity a = open(order());
		waitFor(() -> "5.0元".equals(text(a, R.id.youhuijin)));

		click(a, R.id.btn_get_daijinquan);
		Intent request = nextStarted(GetDaijinquanActivity.class);
		assertEquals("42.5", request.getStringExtra("orderAmount"));
		GetDaijinquanActivity g = start(GetDaijinquanActivity.class, request);
		ListView l = ((PullToRefreshListView) g.findViewById(R.id.base_list_listview)).getRefreshableView();
		waitFor(() -> l.getCount() == 3);
		l.performItemClick(l.getChildAt(1), 1, 0);
		// The result GetDaijinquanActivity set is handed to the pay screen by hand, reaching its
		// onActivityResult.
		shadowOf(a).receiveResult(request, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
		assertEquals("新用户洗车券", text(a, R.id.daijinquan));

		click(a, R.id.cb_zhifu_zhifubao);
		click(a, R.id.btn_submit);
		assertEquals("支付已取消，可在订单列表中继续支付", resultDialog());
		// Alipay with no preset result cancels, so the order stays at status 1 with 27.5 of the
		// 42.5 left as its third-party amount.
		Model.Order o = lastOrder(u);
		assertEquals(1, o.orderstatus);
		assertEquals(27.5, o.thirdAmount, 0.001);

		// This result string makes the next Alipay pay report success.
		PayTask.setResultForTest("resultStatus={9000};memo={};result={}");
		PayActivity b = open(order());
		click(b, R.id.cb_zhifu_zhifubao);
		click(b, R.id.btn_submit);
		assertEquals("支付成功", resultDialog());
	}

	@Test
	public void payDataLackingAFieldEndsTheWaitWithAMessage() {
		loginNewUser("secret1");
		PayActivity a = open(order());
		click(a, R.id.cb_zhifu_zhifubao);
		// This pay answer lacks fields the pay screen needs, so the screen must show the network
		// toast and close the loading dialog instead of waiting on.
		server.answerNextWith("order/pay", "{\"status\":1,\"payway\":1}");
		click(a, R.id.btn_submit);
		waitForToast("网络状态不好，请检查网络");
		assertFalse(LoadingDialog.BUILDER.isShowing());
	}

	@Test
	public void unionPayAndWeChatAnswerThroughTheirStandIns() {
		loginNewUser("secret1");
		PayActivity a = open(order());
		click(a, R.id.cb_zhifu_yinlian);
		click(a, R.id.btn_submit);
		assertEquals("支付已取消，可在订单列表中继续支付", resultDialog());
		UPPayAssistEx.setResultForTest("fail");
		a = open(order());
		click(a, R.id.cb_zhifu_yinlian);
		click(a, R.id.btn_submit);
		assertEquals("支付失败，可在订单列表中重新支付", resultDialog());

		a = open(order());
		click(a, R.id.cb_zhifu_weixin);
		click(a, R.id.btn_submit);
		// Without the WeChat client the submit stops at a toast; once installed with an OK result,
		// WXPay starts WXPayEntryActivity, which finishes at once and leads to the success dialog.
		assertEquals("未安装微信客户端", latestToast());
		WXAPIFactory.setInstalledForTest(true);
		WXAPIFactory.setPayResultForTest(BaseResp.ErrCode.ERR_OK);
		click(a, R.id.btn_submit);
		// The entry screen is started after an asynchronous step, so the wait polls until a
		// started activity is queued.
		waitFor(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent wx = nextStarted(WXPayEntryActivity.class);
		assertTrue(start(WXPayEntryActivity.class, wx).isFinishing());
		assertEquals("支付成功", resultDialog());

		// while the recharge screen waits, the answer goes to it (197 for a cancel)
		start(RechargeActivity.class);
		WXAPIFactory.setPayResultForTest(BaseResp.ErrCode.ERR_USER_CANCEL);
		WXPay.pay(new PayReq());
		start(WXPayEntryActivity.class, nextStarted(WXPayEntryActivity.class));
		waitForToast("支付已取消");
	}
}
