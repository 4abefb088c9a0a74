/*
 * Robolectric tests for the two booking steps. Step one, on MainActivity's radio1 tab, collects
 * owner, phone, time and car, and passes a CreateOrder to WriteServiceInfoActivity as
 * "data_create_order". Step two picks service items and a remark, then hands the order to
 * PayActivity. order and choose are package-visible helpers.
 */
package com.valneria.aichegoUser.ReservationService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valneria.aichegoUser.AppTestBase;
import com.valneria.aichegoUser.LoginActivity;
import com.valneria.aichegoUser.MainActivity;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.CarChose.CarChoseActivity;
import com.valneria.aichegoUser.CarChose.CarChoseActivityTest;
import com.valneria.aichegoUser.Pay.PayActivity;
import com.valneria.aichegoUser.entity.CarModel;
import com.valneria.aichegoUser.entity.CreateOrder;
import com.valneria.aichegoUser.entity.ServerItem;
import com.valneria.aichegoUser.view.DateTimePickerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BookingTest extends AppTestBase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void stepOneInTheBookingTabCollectsOwnerPhoneTimeAndCar() {
		MainActivity a = start(MainActivity.class);
		click(a, R.id.radio1);
		type(a, R.id.et_car_owner, "张三");
		// A ten-digit number is accepted while typing and rejected only when next is clicked.
		type(a, R.id.et_phonenumber, "1380013800");
		click(a, R.id.et_time);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof DateTimePickerDialog);
		d.findViewById(R.id.btn_ok).performClick();
		// Runs the main looper so the picked time is written before its yyyy-MM-dd HH:mm format is
		// checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(text(a, R.id.et_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// Next stays hidden until a car has been chosen.
		assertEquals(View.GONE, a.findViewById(R.id.btn_next).getVisibility());

		click(a, R.id.btn_chose_car);
		Intent request = nextStarted(CarChoseActivity.class);
		CarChoseActivity car = start(CarChoseActivity.class, request);
		CarChoseActivityTest.pick(car, "大众");
		CarChoseActivityTest.pick(car, "速腾");
		CarChoseActivityTest.pick(car, "2015款 1.4T 自动舒适型");
		// The chooser's answer is handed back to the tab, and settle lets the car label and the
		// next button update.
		shadowOf(a).receiveResult(request, shadowOf(car).getResultCode(), shadowOf(car).getResultIntent());
		settle(50);
		assertEquals("2015款 1.4T 自动舒适型", text(a, R.id.btn_chose_car));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_next).getVisibility());

		click(a, R.id.btn_next);
		assertEquals("手机号码格式不正确", latestToast());
		type(a, R.id.et_phonenumber, "13800138000");
		click(a, R.id.btn_next);
		CreateOrder co = (CreateOrder) nextStarted(WriteServiceInfoActivity.class).getSerializableExtra("data_create_order");
		assertEquals("张三", co.name);
		assertEquals("13800138000", co.usermobile);
		assertEquals(text(a, R.id.et_time), co.exp_date);
		assertEquals(1521, co.selectedCar.getId());
	}

	@Test
	public void homeTabOpensTheBookingScreen() {
		MainActivity a = start(MainActivity.class);
		click(a, R.id.shouye_reservation);
		Activity r = start(ReservationServiceActivity.class, nextStarted(ReservationServiceActivity.class));
		// The home tab's booking screen shows the same step-one form, with next hidden.
		assertEquals(View.GONE, r.findViewById(R.id.btn_next).getVisibility());
		assertTrue(r.findViewById(R.id.et_car_owner) != null);
	}

	/**
	 * A complete step-one order with car 1511, for starting step two directly.
	 */
	static CreateOrder order() {
		CreateOrder co = new CreateOrder();
		co.name = "张三";
		co.usermobile = "13800138000";
		co.exp_date = "2030-01-02 10:30";
		co.selectedCar = new CarModel();
		co.selectedCar.setId(1511);
		co.selectedCar.setSeryname("2015款 1.6L 自动舒适版");
		return co;
	}

	/** Checks the service item of this name in step 2. */
	static void choose(Activity a, String name) {
		// Each item whose name matches is scrolled into view, its child is awaited and its name
		// view is clicked. The loop does not stop at a match, so every item with that name is
		// clicked.
		ListView l = ((PullToRefreshListView) a.findViewById(R.id.base_list_listview)).getRefreshableView();
		waitFor(() -> l.getCount() > 4);
		for (int i = 0; i < l.getCount(); i++) {
			Object o = l.getItemAtPosition(i);
			if (o instanceof ServerItem && name.equals(((ServerItem) o).getName())) {
				l.setSelection(i);
				final int at = i;
				// The child index is the adapter position minus the first visible position.
				waitFor(() -> l.getChildAt(at - l.getFirstVisiblePosition()) != null);
				l.getChildAt(at - l.getFirstVisiblePosition()).findViewById(R.id.server_item_name).performClick();
			}
		}
		// Lets the chosen count and total update.
		settle(50);
	}

	@Test
	public void stepTwoLeftBeforeItsItemsArriveIsHarmless() {
		leaveBeforeTheAnswers(WriteServiceInfoActivity.class, new Intent().putExtra("data_create_order", order()));
	}

	@Test
	public void stepTwoChoosesServicesAndRemarkThenPays() {
		WriteServiceInfoActivity a = start(WriteServiceInfoActivity.class,
				new Intent().putExtra("data_create_order", order()));
		waitFor(() -> text(a, R.id.server_item_count).contains("4"));
		// Paying before login opens LoginActivity.
		click(a, R.id.view_pay_container);
		nextStarted(LoginActivity.class);

		loginNewUser("secret1");
		click(a, R.id.view_pay_container);
		assertEquals("请选择服务项目", latestToast());
		choose(a, "普通洗车");
		choose(a, "空调清洗");
		assertEquals("已选 2 项服务，合计 ￥42.50元", text(a, R.id.server_item_chosed_count));

		click(a, R.id.server_remark);
		Intent request = nextStarted(WriteRemarkActivity.class);
		WriteRemarkActivity remark = start(WriteRemarkActivity.class, request);
		StringBuilder longText = new StringBuilder();
		// 31 blocks of ten make 310 characters. The field keeps 300 and shows 0 left, and the four
		// characters "请洗干净" leave 296.
		for (int i = 0; i < 31; i++) longText.append("0123456789");
		type(remark, R.id.edit_remark, longText.toString());
		assertEquals(300, text(remark, R.id.edit_remark).length());
		assertEquals("0", text(remark, R.id.write_word_number));
		type(remark, R.id.edit_remark, "请洗干净");
		assertEquals("296", text(remark, R.id.write_word_number));
		click(remark, R.id.btn_save);
		// The remark screen's result is handed back so step two shows the remark.
		shadowOf(a).receiveResult(request, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
		assertEquals("请洗干净", text(a, R.id.server_remark));

		click(a, R.id.view_pay_container);
		CreateOrder co = (CreateOrder) nextStarted(PayActivity.class).getSerializableExtra("data_create_order");
		assertEquals(2, co.selectedGoods.size());
		// The total is a float, so it is compared within 0.001.
		assertEquals(42.5f, co.totalMoney, 0.001);
		assertEquals("请洗干净", co.user_remark);
	}
}
