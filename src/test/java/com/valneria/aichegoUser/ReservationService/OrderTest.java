/*
 * Robolectric tests for the order list and order detail screens. Orders are created through the
 * server API with PayActivityTest.call, or through the stub server directly. Adapter position 0 of
 * the list is not an order, so the first order is at position 1. The detail screen shows a payment
 * countdown, calls the store, cancels an order and pays a purchase order from the balance or
 * Alipay.
 */
package com.valneria.aichegoUser.ReservationService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valneria.aichegoUser.AppTestBase;
import com.valneria.aichegoUser.MainActivity;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.Pay.PayActivityTest;
import com.valneria.aichegoUser.entity.ParentOrderEntity;
import com.valneria.aichegoUser.entity.User;
import com.valneria.aichegoUser.view.CancelOrderDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.Model;

public class OrderTest extends AppTestBase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Books 普通洗车 to be paid by Alipay, which leaves it unpaid. */
	private static void book(User u, String voucher) {
		// An empty voucher books without one. Otherwise, the given voucher number is applied.
		PayActivityTest.call("order/fastCreateOrder", u, "vouchers_no", voucher, "name", "张三", "usermobile", "13800138000", "exp_date", "2030-01-02 10:30",
				"owner_remark", "朗逸", "isBalancePay", "0", "goodsType", "1", "pay_way", "1",
				"goods", "[{\"goodsid\":1,\"goodsname\":\"普通洗车\",\"amount\":1,\"orinal_amount\":30}]");
	}

	private static ListView rows(OrderListActivity a) {
		return a.getPullToRefreshListView().getRefreshableView();
	}

	/** The texts of the row shown for this list position. */
	private static String row(OrderListActivity a, int position) {
		// Joins the row's type, status and price, built from the adapter for the raw list
		// position.
		ListView l = rows(a);
		View v = l.getAdapter().getView(position, null, l);
		return ((TextView) v.findViewById(R.id.order_type)).getText() + " " + ((TextView) v.findViewById(R.id.order_status)).getText()
				+ " " + ((TextView) v.findViewById(R.id.order_price)).getText();
	}

	@Test
	public void myTabOpensTheOrdersFivePerPage() {
		User u = loginNewUser("secret1");
		MainActivity m = start(MainActivity.class);
		click(m, R.id.radio3);
		click(m, R.id.btn_dingdan);
		OrderListActivity a = start(OrderListActivity.class, nextStarted(OrderListActivity.class));
		waitForToast("您还没有订单信息");

		// The first four bookings have no voucher, and the fifth uses the user's first voucher.
		// One stub order is then marked paid and another set to status 0, which the list shows as
		// cancelled.
		for (int i = 0; i < 5; i++) book(u, i < 4 ? "" : String.valueOf(server.getVouchers(u.getId()).get(0).voucherno));
		Model.Order purchase = server.addPurchaseOrder(u.getId(), 2, 1);
		server.markOrderPaid(server.getOrders(u.getId()).get(0).orderno);
		server.setOrderStatus(server.getOrders(u.getId()).get(1).orderno, 0);
		// A new screen loads the orders that now exist. The copy in list is final so the lambdas
		// can use it.
		a = start(OrderListActivity.class);
		OrderListActivity list = a;
		waitFor(() -> rows(list).getAdapter().getCount() > 2);
		// Five orders make the first page, plus two rows that are not orders.
		assertEquals(5 + 2, rows(a).getCount());
		assertEquals("代购订单 待支付 优惠 ￥0.00", row(a, 1));
		assertEquals("预约订单 待支付 优惠 ￥10.00", row(a, 2));
		a.onPullUpToRefresh(a.getPullToRefreshListView());
		// The next page adds the one remaining order, and a further pull only shows the "no more"
		// toast.
		waitFor(() -> rows(list).getCount() == 6 + 2);
		assertEquals("预约订单 已取消 优惠 ￥0.00", row(a, 5));
		assertEquals("预约订单 已付款 优惠 ￥0.00", row(a, 6));
		a.onPullUpToRefresh(a.getPullToRefreshListView());
		assertEquals("已无更多内容", latestToast());

		// Position 1 is the purchase order, and its detail intent carries that order.
		rows(a).performItemClick(null, 1, 0);
		Intent detail = nextStarted(OrderDetailActivity.class);
		assertEquals(purchase.orderno, ((ParentOrderEntity) detail.getSerializableExtra("order")).getOrderno());
	}

	/**
	 * Waits until the position exists, clicks it and starts the detail screen with the intent that
	 * click produced.
	 */
	private static OrderDetailActivity detail(OrderListActivity list, int position) {
		waitFor(() -> rows(list).getCount() > position);
		rows(list).performItemClick(null, position, 0);
		return start(OrderDetailActivity.class, nextStarted(OrderDetailActivity.class));
	}

	@Test
	public void unpaidOrderCountsDownAndIsCancelled() {
		User u = loginNewUser("secret1");
		book(u, "");
		OrderListActivity list = start(OrderListActivity.class);
		OrderDetailActivity a = detail(list, 1);
		assertEquals("朗逸", text(a, R.id.order_carinfo));
		assertEquals("车主姓名：张三", text(a, R.id.order_username));
		assertEquals("到店时间：2030-01-02 10:30", text(a, R.id.order_user_arrivetime));
		assertEquals("应付30.00元", text(a, R.id.total_price));
		assertEquals(1, ((ListView) a.findViewById(R.id.sublist)).getCount());
		waitFor(() -> text(a, R.id.mendian_phone).equals("010-88886666"));
		assertEquals("北京市朝阳区建国路88号", text(a, R.id.mendian_address));
		String left = text(a, R.id.order_status_info);
		// The countdown may start at 30 or 29 minutes. Running the clock 2 s must change it.
		assertTrue(left, left.matches("等待付款，剩余支付时间 (29|30):\\d\\d"));
		idleFor(2000);
		assertNotEquals(left, text(a, R.id.order_status_info));

		click(a, R.id.boda);
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("服务热线 010-88886666", ((TextView) call.findViewById(R.id.title)).getText().toString());
		call.findViewById(R.id.btn_ok).performClick();
		Intent tel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, tel.getAction());
		assertEquals("tel:010-88886666", tel.getDataString());

		// Confirming the cancel sets the server status to 0, hides the bottom bar and updates the
		// open list's row.
		click(a, R.id.btn_cancel);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm instanceof CancelOrderDialog);
		confirm.findViewById(R.id.btn_ok).performClick();
		waitForToast("订单取消成功!");
		assertEquals("订单已取消", text(a, R.id.order_status_info));
		assertEquals(View.GONE, a.findViewById(R.id.order_bottom_bar).getVisibility());
		assertEquals(0, server.getOrders(u.getId()).get(0).orderstatus);
		waitFor(() -> row(list, 1).startsWith("预约订单 已取消"));
	}

	@Test
	public void unpaidPurchaseIsCompletedWithTheBalanceOrAThirdParty() {
		User u = loginNewUser("secret1");
		// Sets the trade password through the API, then gives the purchase order a balance of 20.
		PayActivityTest.call("system/setUserPayPwd", u, "password", "123456");
		Model.Order first = server.addPurchaseOrder(u.getId(), 3, 1);
		server.setBalance(u.getId(), 20);
		OrderListActivity list = start(OrderListActivity.class);
		OrderDetailActivity a = detail(list, 1);
		assertEquals("完善订单", text(a, R.id.actionbar_title));
		waitFor(() -> text(a, R.id.account_money).equals("可用余额 ￥20.00"));
		click(a, R.id.btn_pay);
		assertEquals("您的余额不足以支付当前订单，请选择第三方支付方式", PayActivityTest.resultDialog());
		// the balance's 20 and Alipay's 130: Alipay's stand-in answers unpaid
		click(a, R.id.cb_zhifu_zhifubao);
		// The failed Alipay attempt leaves the order at status 1 with 130 recorded as the
		// third-party amount.
		click(a, R.id.btn_pay);
		PayActivityTest.enterTradePwd("123456");
		assertEquals("支付失败，可在订单列表中重新支付", PayActivityTest.resultDialog());
		assertEquals(1, server.getOrder(first.orderno).orderstatus);
		assertEquals(130, server.getOrder(first.orderno).thirdAmount, 0.001);

		// With 200 the balance covers the order alone. 130 is taken, leaving 70.
		server.setBalance(u.getId(), 200);
		OrderDetailActivity b = detail(list, 1);
		waitFor(() -> text(b, R.id.account_money).equals("可用余额 ￥200.00"));
		click(b, R.id.btn_pay);
		PayActivityTest.enterTradePwd("123456");
		assertEquals("支付成功", PayActivityTest.resultDialog());
		assertEquals(2, server.getOrder(first.orderno).orderstatus);
		assertEquals(70, server.getUserByPhone(u.getUsername()).ableBalance, 0.001);
		waitFor(() -> row(list, 1).startsWith("代购订单 已付款"));
		// Checks through the base helper that payPwd appears in no request query.
		assertNotInQueries("payPwd");
	}
}
