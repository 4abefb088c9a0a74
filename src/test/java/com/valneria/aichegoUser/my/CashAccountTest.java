/*
 * Tests the cash account screens: setting and changing the six-digit trade password on the
 * dialog's own keypad, recharging through each payment library, and reading balance records page
 * by page. openCash opens the screen from the my tab into the shared cash field and waits until
 * the balance text equals the expected amount, so later steps see loaded data. Setup that would
 * take many UI steps, such as paid recharges, a stored trade password or a balance-paid order, is
 * done through api and server calls before the screen is opened. Payment outcomes are forced
 * through the libraries' test hooks, and each forced hook is reset in a finally block.
 */
package com.valneria.aichegoUser.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.entity.User;
import com.valneria.aichegoUser.my.CashAccount.BalanceRecordActivity;
import com.valneria.aichegoUser.my.CashAccount.CashAccountActivity;
import com.valneria.aichegoUser.my.CashAccount.RechargeActivity;
import com.valneria.aichegoUser.my.CashAccount.TradePwdDialog;
import com.valneria.aichegoUser.view.ConfirmDialog;
import com.valneria.aichegoUser.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stub.server.Model.Recharge;

public class CashAccountTest extends MyTabTestBase {
	/**
	 * Maps a digit to its key id by position: KEYS[7] is R.id.key_7, so the array must stay in
	 * order from 0 to 9.
	 */
	private static final int[] KEYS = { R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_6,
			R.id.key_7, R.id.key_8, R.id.key_9 };

	/**
	 * Set by openCash and read by the test that called it. Each test opens the screen anew.
	 */
	private CashAccountActivity cash;

	private CashAccountActivity openCash(String balance) {
		cash = fromMyTab(R.id.btn_zhanghu, CashAccountActivity.class);
		// The balance loads after the screen starts. Waiting on the formatted text, for example
		// "￥88.50" for 88.5, makes sure the load has finished.
		waitFor(() -> balance.equals(text(cash, R.id.accountamount_totle_money)));
		return cash;
	}

	private static TradePwdDialog pwdDialog() {
		// Searches every dialog shown so far, not only the latest one, and returns the first
		// TradePwdDialog it finds, or null if none was shown.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof TradePwdDialog) return (TradePwdDialog) d;
		}
		return null;
	}

	private static String title(TradePwdDialog d) {
		return ((TextView) d.findViewById(R.id.dialog_trade_pwd_title)).getText().toString();
	}

	/** Types the digits on the dialog's own keyboard and presses OK. */
	private static void enter(TradePwdDialog d, String digits) {
		for (char c : digits.toCharArray()) {
			// '<' presses the delete key. Any other character must be a digit, because c - '0'
			// indexes KEYS: '7' - '0' = 7, and anything else falls outside the array.
			d.findViewById(c == '<' ? R.id.key_delete : KEYS[c - '0']).performClick();
		}
		d.findViewById(R.id.btn_ok).performClick();
		settle(0);
	}

	private static String pwdButton(Activity a) {
		return text(a, R.id.btn_set_trade_pwd);
	}

	@Test
	public void setsTheTradePasswordTwiceOnItsKeyboard() {
		User u = loginNewUser("secret1");
		// 88.5 set on the server shows as ￥88.50, and with no trade password stored the button
		// offers to set one.
		server.setBalance(u.getId(), 88.5);
		openCash("￥88.50");
		assertEquals("设置交易密码", pwdButton(cash));
		click(cash, R.id.btn_set_trade_pwd);
		TradePwdDialog d = pwdDialog();
		assertTrue(d.isShowing());
		assertEquals("请输入6位交易密码", title(d));
		// Five digits are refused with the six-digit toast. The "6" that follows completes 123456
		// and moves the dialog to the confirm prompt, so the rejected digits stay in the field.
		enter(d, "12345");
		assertEquals("交易密码须为6位数字", latestToast());
		enter(d, "6");
		assertEquals("请再次输入交易密码", title(d));
		// A confirm entry that differs (123457) closes the dialog and leaves tradePwdMd5 null on
		// the server.
		enter(d, "123457");
		assertEquals("两次输入的交易密码不一致", latestToast());
		assertTrue(!d.isShowing() && server.getUserByPhone(u.getUsername()).tradePwdMd5 == null);

		// In the second round, the same dialog d takes two matching entries. Success shows as the
		// button switching to the change wording, and the server then holds a non-null
		// tradePwdMd5.
		click(cash, R.id.btn_set_trade_pwd);
		enter(d, "123456");
		enter(d, "123456");
		waitFor(() -> "修改交易密码".equals(pwdButton(cash)));
		assertEquals("交易密码设置成功", latestToast());
		assertNotNull(server.getUserByPhone(u.getUsername()).tradePwdMd5);
	}

	@Test
	public void changingChecksTheOldPasswordFirst() {
		User u = loginNewUser("secret1");
		// The password is stored through the API first, so the screen opens in change mode and the
		// dialog asks for the old password.
		assertTrue(api("system/setUserPayPwd", "token", u.getToken(), "password", "123456").contains("\"r_code\":1"));
		openCash("￥0.00");
		assertEquals("修改交易密码", pwdButton(cash));
		click(cash, R.id.btn_set_trade_pwd);
		TradePwdDialog d = pwdDialog();
		assertEquals("请输入原交易密码", title(d));
		// A wrong old password keeps the dialog on the old-password step.
		enter(d, "654321");
		waitForToast("原密码错误");
		assertEquals("请输入原交易密码", title(d));
		// Six deletes clear up to six digits left over from the rejected entry, so the correct
		// password is typed into an empty field.
		enter(d, "<<<<<<123456");
		waitForToast("验证成功");
		assertEquals("请输入新交易密码", title(d));
		enter(d, "654321");
		assertEquals("请再次输入新交易密码", title(d));
		enter(d, "654321");
		waitForToast("交易密码修改成功");

		// Reopening the dialog and verifying with 654321 proves the change reached the server.
		click(cash, R.id.btn_set_trade_pwd);
		enter(d, "654321");
		waitForToast("验证成功");
	}

	@Test
	public void theOldTradePasswordStaysOutOfTheAddress() {
		User u = loginNewUser("secret1");
		api("system/setUserPayPwd", "token", u.getToken(), "password", "123456");
		openCash("￥0.00");
		click(cash, R.id.btn_set_trade_pwd);
		enter(pwdDialog(), "123456");
		waitForToast("验证成功");
		// After the old password is verified, assertNotInQueries checks 123456 against the request
		// query strings.
		assertNotInQueries("123456");
	}

	@Test
	public void rechargeAsksForAmountAndWayThenPaysAndReloadsTheBalance() {
		User u = loginNewUser("secret1");
		// The balance of 20 plus the 50 recharge gives the ￥70.00 the screen must show at the end.
		server.setBalance(u.getId(), 20);
		openCash("￥20.00");
		click(cash, R.id.btn_recharge);
		// The intent is kept so the recharge result can later be delivered back to cash under that
		// same request.
		Intent ri = nextStarted(RechargeActivity.class);
		RechargeActivity r = start(RechargeActivity.class, ri);
		// Input is checked in order: the amount first, then the payment way.
		click(r, R.id.btn_sure_pay);
		assertEquals("请输入充值金额", latestToast());
		type(r, R.id.et_recharge_num, "50");
		click(r, R.id.btn_sure_pay);
		assertEquals("请选择支付方式", latestToast());

		// With no forced Alipay result, the payment ends cancelled. A recharge order already
		// exists on the server anyway: amount 50, way 1, status 1.
		click(r, R.id.cb_zhifu_zhifubao);
		click(r, R.id.btn_sure_pay);
		waitForToast("支付已取消");
		List<Recharge> made = server.getRecharges(u.getId());
		assertTrue(made.size() == 1 && made.get(0).amount == 50 && made.get(0).payWay == 1 && made.get(0).status == 1);

		// With this forced PayTask result, the next payment ends in the success dialog. The
		// finally block clears it even if the wait fails.
		PayTask.setResultForTest("resultStatus={9000};memo={};result={}");
		try {
			click(r, R.id.btn_sure_pay);
			waitFor(() -> shown(ConfirmDialog.class) != null);
		} finally {
			PayTask.setResultForTest(null);
		}
		ConfirmDialog ok = shown(ConfirmDialog.class);
		assertEquals("支付成功", ((TextView) ok.findViewById(R.id.dialog_message)).getText().toString());
		// the payment gateway tells the server
		assertTrue(server.markRechargePaid(server.getRecharges(u.getId()).get(1).orderno));
		ok.findViewById(R.id.btn_ok).performClick();
		assertTrue(r.isFinishing());
		// Robolectric does not hand activity results back on its own, so the recharge screen's
		// result code and intent are passed to cash by hand. This starts the reload that must show
		// ￥70.00.
		shadowOf(cash).receiveResult(ri, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
		waitFor(() -> "￥70.00".equals(text(cash, R.id.accountamount_totle_money)));
	}

	@Test
	public void unionPayFailureAndWeChatAnswersReachTheRechargeScreen() {
		loginNewUser("secret1");
		RechargeActivity r = start(RechargeActivity.class, null);
		type(r, R.id.et_recharge_num, "30");
		// While the WeChat client counts as not installed, choosing it only shows the
		// missing-client toast.
		click(r, R.id.cb_zhifu_weixin);
		click(r, R.id.btn_sure_pay);
		assertEquals("未安装微信客户端", latestToast());

		// A forced "fail" from UPPayAssistEx leads to the failure dialog. It is dismissed before
		// the next attempt so that shown() can only match the next ConfirmDialog.
		UPPayAssistEx.setResultForTest("fail");
		try {
			click(r, R.id.cb_zhifu_yinlian);
			click(r, R.id.btn_sure_pay);
			waitFor(() -> shown(ConfirmDialog.class) != null);
		} finally {
			UPPayAssistEx.setResultForTest(null);
		}
		assertEquals("支付失败，可在订单列表中重新支付", ((TextView) shown(ConfirmDialog.class).findViewById(R.id.dialog_message)).getText().toString());
		shown(ConfirmDialog.class).dismiss();

		// With WeChat reported installed and an OK pay result, the answer arrives by starting
		// WXPayEntryActivity. The test waits for that start, then builds the screen from the
		// intent, and that screen shows the success dialog.
		WXAPIFactory.setInstalledForTest(true);
		WXAPIFactory.setPayResultForTest(BaseResp.ErrCode.ERR_OK);
		try {
			click(r, R.id.cb_zhifu_weixin);
			click(r, R.id.btn_sure_pay);
			waitFor(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
			start(WXPayEntryActivity.class, nextStarted(WXPayEntryActivity.class));
			waitFor(() -> shown(ConfirmDialog.class) != null);
		} finally {
			// Set back to not installed and a user cancel, so later steps and tests don't see a
			// success.
			WXAPIFactory.setInstalledForTest(false);
			WXAPIFactory.setPayResultForTest(BaseResp.ErrCode.ERR_USER_CANCEL);
		}
		assertEquals("支付成功", ((TextView) shown(ConfirmDialog.class).findViewById(R.id.dialog_message)).getText().toString());
	}

	@Test
	public void recordsShowIncomeAndBalanceSpendingPageByPage() throws Exception {
		User u = loginNewUser("secret1");
		for (int i = 0; i < 10; i++) {
			// Ten paid recharges of 10 add up to 100. pay_way is 1 + i % 3, which cycles 1, 2, 3,
			// so i = 9, 8 and 7 use ways 1, 3 and 2.
			String data = api("order/accountRechargeOrder", "token", u.getToken(), "pay_amount", "10", "pay_way", String.valueOf(1 + i % 3));
			server.markRechargePaid(new JSONObject(data).getInt("orderno"));
		}
		api("system/setUserPayPwd", "token", u.getToken(), "password", "123456");
		// A balance-paid order for one unit of goods 1 costs 30, which leaves 100 - 30 = 70. The
		// order must then be at status 2.
		String order = new JSONObject(api("order/fastCreateOrder", "token", u.getToken(), "usermobile", u.getUsername(), "name", "A",
				"goods", "[{\"goodsid\":1,\"amount\":1}]", "isBalancePay", "1", "payPwd", "123456")).getString("orderno");
		assertEquals(2, server.getOrder(order).orderstatus);

		CashAccountActivity c = openCash("￥70.00");
		clickRight(c);
		BalanceRecordActivity b = start(BalanceRecordActivity.class, nextStarted(BalanceRecordActivity.class));
		ListView lv = b.getPullToRefreshListView().getRefreshableView();
		// There are 11 records and the first page shows 10, newest first.
		waitFor(() -> rows(lv) == 10);
		// Row 0 is the order's -30.0 spending. Rows 1 to 3 are recharges 9, 8 and 7, so their
		// labels follow ways 1, 3 and 2. The row's texts double as the failure message.
		assertTrue(texts(row(lv, 0)), texts(row(lv, 0)).matches("订单消费 " + order + "\\|\\d{4}-.*\\|-30.0\\|"));
		assertTrue(texts(row(lv, 1)).matches("支付宝充值\\|.*\\|\\+10.0\\|"));
		assertTrue(texts(row(lv, 2)).startsWith("微信支付充值|"));
		assertTrue(texts(row(lv, 3)).startsWith("银联支付充值|"));
		// A pull-up adds the eleventh record, and a further one finds nothing more. A pull-down
		// reloads only the first page, so the count falls back to 10.
		b.onPullUpToRefresh(b.getPullToRefreshListView());
		waitFor(() -> rows(lv) == 11);
		b.onPullUpToRefresh(b.getPullToRefreshListView());
		assertEquals("已无更多内容", latestToast());
		b.onPullDownToRefresh(b.getPullToRefreshListView());
		settle(300);
		assertEquals(10, rows(lv));
	}

	@Test
	public void aFailedRecordLoadEndsTheRefresh() {
		loginNewUser("secret1");
		BalanceRecordActivity b = start(BalanceRecordActivity.class);
		// A new user has no records, so the first load already ends with the no-more toast.
		waitForToast("已无更多内容");
		offline(() -> {
			// setRefreshing(false) enters the refreshing state without scrolling. Offline, the
			// pull-down must fail with the network toast and still leave that state, which the
			// wait checks.
			b.getPullToRefreshListView().setRefreshing(false);
			b.onPullDownToRefresh(b.getPullToRefreshListView());
			waitFor(() -> !b.getPullToRefreshListView().isRefreshing());
		});
		assertEquals("网络状态不好，请检查网络", latestToast());
	}
}
