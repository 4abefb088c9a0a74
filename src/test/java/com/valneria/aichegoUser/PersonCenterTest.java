/*
 * Robolectric tests that drive the "my" tab of MainActivity and the screens it opens: login
 * gating, profile editing with the car chooser and avatar capture and crop, password change,
 * logout and the about screen. The tests change the stub server's Model.User records directly to
 * control what the app loads. nextIntent and nextStarted each take the next entry from the
 * application's queue of started activities, so they must be called in the order the screens were
 * launched. Robolectric does not deliver results between activities, so each test passes them back
 * itself with receiveResult, using the same request intent.
 */
package com.valneria.aichegoUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valneria.aichegoUser.CarChose.CarChoseActivity;
import com.valneria.aichegoUser.CarChose.adapter.Label;
import com.valneria.aichegoUser.ReservationService.OrderListActivity;
import com.valneria.aichegoUser.entity.User;
import com.valneria.aichegoUser.my.CashAccount.CashAccountActivity;
import com.valneria.aichegoUser.my.MenDian.StoreDetailActivity;
import com.valneria.aichegoUser.my.PersonProfileEditAcitivity;
import com.valneria.aichegoUser.my.Setting.AboutAcitivity;
import com.valneria.aichegoUser.my.Setting.ModifyPasswordActivity;
import com.valneria.aichegoUser.my.Setting.SettingActivity;
import com.valneria.aichegoUser.my.YouHui.Daijinquan.MyDaijinquanActivity;
import com.valneria.aichegoUser.my.YouHui.YouHuiChanceActivity;
import com.valneria.aichegoUser.my.YouHui.YouhuiActivity;
import com.valneria.aichegoUser.servicerecrod.ServiceRecordsAcitivity;
import com.valneria.aichegoUser.utils.Constant;
import com.valneria.aichegoUser.utils.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import stub.server.Model;

public class PersonCenterTest extends AppTestBase {

	/**
	 * Casts the view to TextView, so the id must name a TextView in the activity's current layout.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Each call builds a new MainActivity and switches it to radio3. Tests call it again after
	 * logging in to get a screen that loads the new user.
	 */
	private static MainActivity myTab() {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.radio3);
		return main;
	}

	/** Picks the first entry of each step of the car chooser and hands its answer back. */
	private static void chooseCar(Activity caller, Intent request) {
		// Each pass of the loop answers one step of the chooser and repeats until the chooser
		// finishes itself.
		CarChoseActivity c = start(CarChoseActivity.class, request);
		while (!c.isFinishing()) {
			ListView list = null;
			// The list comes from the fragment currently shown. If more than one fragment is
			// visible, the last one in the manager's order wins.
			for (Fragment f : c.getSupportFragmentManager().getFragments()) {
				if (f.isVisible()) list = ((PullToRefreshListView) f.getView().findViewById(R.id.base_list_listview)).getRefreshableView();
			}
			final ListView lv = list;
			// The entries load asynchronously. first returns -1 until a selectable row exists, so
			// this waits for the step's data.
			waitFor(() -> first(lv) >= 0);
			lv.performItemClick(null, first(lv), 0);
			// Gives the chooser time to move to its next step or finish before isFinishing is
			// checked again.
			settle(50);
		}
		// The chooser's result code and intent go to the caller's result handling under the
		// original request.
		shadowOf(caller).receiveResult(request, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
	}

	private static Intent nextIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Returns the adapter index of the first Label that is not a header row. It returns -1 while
	 * the adapter is null, empty or holds only headers.
	 */
	private static int first(ListView lv) {
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof Label && !((Label) o).isLabelHeader) return i;
		}
		return -1;
	}

	/**
	 * entries and screens are parallel arrays: once a user is logged in, entries[i] must open
	 * screens[i]. Before login, every one of them opens LoginActivity instead, while settings
	 * opens without a login.
	 */
	@Test
	public void myTabAsksForALoginUntilThereIsAUserThenOpensEachEntry() {
		int[] entries = { R.id.btn_login, R.id.btn_editprofile, R.id.btn_zhanghu, R.id.btn_dingdan, R.id.btn_daijinquan,
				R.id.btn_youhuijihui, R.id.btn_youhui, R.id.btn_jilu, R.id.btn_mendian };
		Class<?>[] screens = { PersonProfileEditAcitivity.class, PersonProfileEditAcitivity.class, CashAccountActivity.class,
				OrderListActivity.class, MyDaijinquanActivity.class, YouHuiChanceActivity.class, YouhuiActivity.class,
				ServiceRecordsAcitivity.class, StoreDetailActivity.class };
		MainActivity main = myTab();
		assertEquals("点击登录", text(main, R.id.user_name));
		for (int id : entries) {
			click(main, id);
			nextStarted(LoginActivity.class);
		}
		click(main, R.id.btn_shezhi);
		nextStarted(SettingActivity.class);

		// The nickname and car type are written into the server record before the new tab is
		// built, so its first load shows them.
		User user = loginNewUser("secret1");
		Model.User stored = server.getUserByPhone(user.getUsername());
		stored.nickname = "老王";
		stored.carType = "朗逸 2015款";
		MainActivity main2 = myTab();
		// The tab fills in the user asynchronously, so the test waits before checking the car
		// info.
		waitFor(() -> "老王".equals(text(main2, R.id.user_name)));
		assertEquals("朗逸 2015款", text(main2, R.id.user_carinfo));
		for (int i = 0; i < entries.length; i++) {
			click(main2, entries[i]);
			nextStarted(screens[i]);
		}
		click(main2, R.id.btn_shezhi);
		nextStarted(SettingActivity.class);

		// The hotline button first shows a confirm dialog. Its ok button both starts an
		// ACTION_CALL to the number in R.string.rexian and dismisses the dialog.
		click(main2, R.id.btn_rexian_call);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btn_ok).performClick();
		Intent call = nextIntent();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + main2.getString(R.string.rexian), call.getDataString());
		assertFalse(d.isShowing());
	}

	/**
	 * A user with no nickname appears on the tab under the username. Saving checks the nickname
	 * before the car type, as the two toasts show.
	 */
	@Test
	public void profileEditChecksTheFieldsAndSavesThemAndTheTabShowsThem() {
		User user = loginNewUser("secret1");
		MainActivity main = myTab();
		waitFor(() -> user.getUsername().equals(text(main, R.id.user_name)));
		click(main, R.id.btn_editprofile);
		Intent edit = nextStarted(PersonProfileEditAcitivity.class);
		PersonProfileEditAcitivity p = start(PersonProfileEditAcitivity.class, edit);
		// The save button is the first child of the action bar's right layout.
		LinearLayout right = (LinearLayout) p.findViewById(R.id.actionbar_right_layout);
		right.getChildAt(0).performClick();
		assertEquals("请填写昵称", latestToast());
		type(p, R.id.edt_nickname, "小李");
		right.getChildAt(0).performClick();
		assertEquals("请选择车型", latestToast());

		click(p, R.id.btn_setcarinfo);
		chooseCar(p, nextStarted(CarChoseActivity.class));
		click(p, R.id.btn_setfivorate);
		Intent brand = nextStarted(CarChoseActivity.class);
		// The brand request is marked by REQUEST_DATA "data_car_brand". Both picks write a
		// non-empty text that is later compared with the stored record.
		assertEquals("data_car_brand", brand.getStringExtra("REQUEST_DATA"));
		chooseCar(p, brand);
		String car = text(p, R.id.tv_carinfo), brandName = text(p, R.id.tv_myfivorate);
		assertFalse(car.isEmpty() || brandName.isEmpty());
		type(p, R.id.edt_jialin, "7");

		// Registers MediaStoreStandIn at the media store's authority, so the screen's media store
		// calls reach it.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		click(p, R.id.rl_header);
		Dialog chooser = ShadowDialog.getLatestDialog();
		chooser.findViewById(R.id.openCamera).performClick();
		Intent camera = nextIntent();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera answers OK with no data intent. The crop request must then carry the screen's
		// own EXTRA_OUTPUT uri.
		shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = nextIntent();
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
		// The chooser dialog is still referenced, so the gallery path is tried from the same
		// dialog. The picked uri goes to the crop request unchanged.
		chooser.findViewById(R.id.openPhones).performClick();
		Intent gallery = nextIntent();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(p).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		crop = nextIntent();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		// The crop answer carries a 128x128 red bitmap under "data" as the new head image.
		Bitmap head = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
		head.eraseColor(Color.RED);
		shadowOf(p).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", head));

		right.getChildAt(0).performClick();
		waitForToast("修改成功");
		assertTrue(p.isFinishing());
		Model.User stored = server.getUserByPhone(user.getUsername());
		assertEquals("小李", stored.nickname);
		assertEquals(car, stored.carType);
		assertEquals(brandName, stored.carBrand);
		assertEquals(7, stored.driveAge);
		// The stored head image path has its first segment removed before the upload lookup. For
		// example, "up/a.png" becomes "a.png".
		assertNotNull(server.getUploadedFile(stored.headimg.replaceFirst("^[^/]*/", "")));
		// Handing the edit screen's result back to the tab makes it reload the new nickname and
		// car.
		shadowOf(main).receiveResult(edit, shadowOf(p).getResultCode(), null);
		waitFor(() -> "小李".equals(text(main, R.id.user_name)));
		assertEquals(car, text(main, R.id.user_carinfo));
	}

	@Test
	public void theCameraPhotoIsCroppedEvenWhenTheScreenWasRebuiltMeanwhile() {
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		// The controller is kept so the screen can be recreated. recreate() returns a new
		// instance, and that new instance receives the camera result. The crop must still target
		// the original EXTRA_OUTPUT uri, so the uri has to survive the rebuild.
		ActivityController<PersonProfileEditAcitivity> c = Robolectric.buildActivity(PersonProfileEditAcitivity.class).setup();
		try {
			click(c.get(), R.id.rl_header);
			ShadowDialog.getLatestDialog().findViewById(R.id.openCamera).performClick();
			Intent camera = nextIntent();
			shadowOf(c.recreate().get()).receiveResult(camera, Activity.RESULT_OK, null);
			assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), nextIntent().getData());
		} finally {
			// Tears the activity down even when an assertion fails.
			c.pause().stop().destroy();
		}
	}

	@Test
	public void passwordChangeChecksTheEntriesThenLogsOut() {
		User user = loginNewUser("secret1");
		SettingActivity s = start(SettingActivity.class);
		click(s, R.id.btn_modify_password);
		Intent modify = nextStarted(ModifyPasswordActivity.class);
		ModifyPasswordActivity m = start(ModifyPasswordActivity.class, modify);
		// Each row holds the old password, the new one, the confirmation and the toast expected.
		// "ab" is too short for the 6-16 rule, "wrong99" is not the current password, and the last
		// row reuses the old password.
		String[][] cases = { { "", "secret2", "secret2", "请输入原密码" }, { "secret1", "", "secret2", "请输入新密码" },
				{ "secret1", "secret2", "", "请确认新密码" }, { "secret1", "secret2", "secret3", "两次密码输入不一致" },
				{ "secret1", "ab", "ab", "请使用6-16位的合法字符" }, { "wrong99", "secret2", "secret2", "原密码输入不正确" },
				{ "secret1", "secret1", "secret1", "新密码与原密码不能重复" } };
		// The same screen is reused for every case, and each field is retyped every time.
		for (String[] c : cases) {
			type(m, R.id.edt_old_pwd, c[0]);
			type(m, R.id.edt_new_pwd, c[1]);
			type(m, R.id.edt_confirm_new_pwd, c[2]);
			click(m, R.id.btn_submit);
			waitForToast(c[3]);
		}
		type(m, R.id.edt_old_pwd, "secret1");
		type(m, R.id.edt_new_pwd, "secret2");
		type(m, R.id.edt_confirm_new_pwd, "secret2");
		click(m, R.id.btn_submit);
		// A successful change finishes the screen, opens login and clears the current user.
		waitFor(m::isFinishing);
		nextStarted(LoginActivity.class);
		assertNull(MyApplication.getInstance().getCurrentUser());
		// Passing the result back to settings makes settings finish as well.
		shadowOf(s).receiveResult(modify, shadowOf(m).getResultCode(), null);
		assertTrue(s.isFinishing());

		// The new password must now log in, and the login screen finishes on success.
		LoginActivity l = start(LoginActivity.class);
		type(l, R.id.et_username, user.getUsername());
		type(l, R.id.et_password, "secret2");
		click(l, R.id.btn_login);
		waitFor(l::isFinishing);
	}

	@Test
	public void logoutForgetsTheUserAndTheThirdPartyAccountAndTellsTheTabs() {
		User user = loginNewUser("secret1");
		// Sets up a QQ third-party login through the preferences, the ShareSDK test account and
		// the static Constant.isThirdLogin flag.
		PreferencesUtil.put("thirdSource", "qq");
		PreferencesUtil.put("thirdToken", "qq-1");
		ShareSDK.setAccountForTest(QQ.NAME, "qq-1", "QQ友", null);
		Constant.isThirdLogin = true;
		try {
			MainActivity main = myTab();
			waitFor(() -> user.getUsername().equals(text(main, R.id.user_name)));
			SettingActivity s = start(SettingActivity.class);
			click(s, R.id.btn_exit_login);
			// The logout is checked right after the click, without waiting, so the clearing
			// happens during the click.
			assertNull(MyApplication.getInstance().getCurrentUser());
			assertEquals("", PreferencesUtil.getString("thirdToken", ""));
			assertFalse(ShareSDK.getPlatform(QQ.NAME).isValid());
			assertFalse(Constant.isThirdLogin);
			nextStarted(LoginActivity.class);
			assertTrue(s.isFinishing());
			// The open tab is told of the logout and goes back to the "点击登录" placeholder.
			waitFor(() -> "点击登录".equals(text(main, R.id.user_name)));
		} finally {
			ShareSDK.setAccountForTest(QQ.NAME, null, null, null);
			Constant.isThirdLogin = false;
		}
	}

	@Test
	public void aboutShowsTheManifestsVersionName() {
		// The version label is "版本号：" followed by the version name.
		assertEquals("版本号：1.0", text(start(AboutAcitivity.class), R.id.tv_version_code));
	}
}
