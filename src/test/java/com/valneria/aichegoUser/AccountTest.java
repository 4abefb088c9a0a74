/*
 * Drives the account screens end to end under Robolectric against the test server that AppTestBase
 * sets up. It covers login with its checks and its effect on the main tabs, registration through
 * phone confirmation and a new password, password reset for known and unknown phones, and
 * third-party login that binds a phone. Each test types into views and clicks, then waits on a
 * toast, a finishing screen or a started intent, because the server answers off the main thread.
 * Every user gets a fresh phone from newPhone, so tests do not meet each other's accounts in the
 * server's shared state.
 */
package com.valneria.aichegoUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valneria.aichegoUser.forgetpwd.ConfirmPhoneActivity;
import com.valneria.aichegoUser.forgetpwd.ForgetInputNumberActivity;
import com.valneria.aichegoUser.forgetpwd.NewPasswordActivity;
import com.valneria.aichegoUser.utils.Constant;
import com.valneria.aichegoUser.utils.LoadingDialog;
import com.valneria.aichegoUser.utils.MyUtils;
import com.valneria.aichegoUser.utils.PreferencesUtil;
import com.valneria.aichegoUser.view.CurPhoneNotRegistDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

public class AccountTest extends AppTestBase {

	/**
	 * Runs after each test, so a QQ account set for one test and the static third-login flag do
	 * not carry over into the next.
	 */
	@After
	public void resetStandIns() {
		ShareSDK.setAccountForTest(QQ.NAME, null, null, null);
		Constant.isThirdLogin = false;
	}

	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if the view
	 * is absent.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Logs in on the login screen and waits for its answer. */
	private static LoginActivity loginOnScreen(String name, String password) {
		LoginActivity a = start(LoginActivity.class);
		type(a, R.id.et_username, name);
		type(a, R.id.et_password, password);
		click(a, R.id.btn_login);
		// The wait ends when the login succeeded and the screen is finishing, or when the loading
		// dialog has closed, which also covers a rejected login; callers check isFinishing to tell
		// the two apart.
		waitFor(() -> a.isFinishing() || !LoadingDialog.BUILDER.isShowing());
		return a;
	}

	/** Fills in the phone, gets the code sent and confirms it (ticking the agreement when shown). */
	private static void confirmPhone(ConfirmPhoneActivity a, String phone) {
		type(a, R.id.et_phonenumber, phone);
		click(a, R.id.btn_get_confirmcode);
		// The code can only be read from the server after the send has been answered, so the toast
		// is awaited before getSmsCode is asked.
		waitForToast("验证码已发送");
		type(a, R.id.et_confirmcode, server.getSmsCode(phone));
		((CheckBox) a.findViewById(R.id.cb_service_agreement)).setChecked(true);
		click(a, R.id.ib_next);
	}

	@Test
	public void loginChecksTheAnswerStoresTheUserAndTellsTheTabs() {
		String phone = newPhone();
		server.addUser(phone, "secret1");
		// Typing a car owner and checking the logged-out label of the user tab sets up the state
		// that the later login must reset.
		MainActivity main = start(MainActivity.class);
		click(main, R.id.radio1);
		type(main, R.id.et_car_owner, "张三");
		click(main, R.id.radio3);
		assertEquals("点击登录", text(main, R.id.user_name));

		LoginActivity a = start(LoginActivity.class);
		// With both fields empty the check fails before any request, so the toast is there
		// straight after the click.
		click(a, R.id.btn_login);
		assertEquals(a.getString(R.string.error_empty_username_or_password), latestToast());
		// An unregistered phone does reach the server, which answers with the unknown-user toast;
		// a registered phone with the wrong password gets another toast.
		type(a, R.id.et_username, newPhone());
		type(a, R.id.et_password, "secret1");
		click(a, R.id.btn_login);
		waitForToast("用户不存在");
		type(a, R.id.et_username, phone);
		type(a, R.id.et_password, "secret2");
		click(a, R.id.btn_login);
		waitForToast("密码错误");
		type(a, R.id.et_password, "secret1");
		click(a, R.id.btn_login);
		// A correct login finishes the screen; the user is then held by MyApplication and the
		// password is kept in preferences as its MD5 digest.
		waitFor(a::isFinishing);
		assertEquals(phone, MyApplication.getInstance().getCurrentUser().getUsername());
		assertEquals(MyUtils.md5("secret1"), PreferencesUtil.getMd5String("passWord"));
		// MainActivity hears of the login asynchronously, so its user tab is polled until it shows
		// the phone, and the car-owner field typed earlier must then be empty.
		waitFor(() -> phone.equals(text(main, R.id.user_name)));
		assertEquals("", text(main, R.id.et_car_owner));
		// A freshly started login screen is prefilled with the phone of the last login.
		assertEquals(phone, text(start(LoginActivity.class), R.id.et_username));
	}

	@Test
	public void registrationChecksThePhoneTheCodeAndThePassword() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.tv_go_regist);
		// The link only records a start of ConfirmPhoneActivity; the test builds that activity
		// itself from the recorded intent, since Robolectric does not launch started activities.
		ConfirmPhoneActivity a = start(ConfirmPhoneActivity.class, nextStarted(ConfirmPhoneActivity.class));
		click(a, R.id.btn_get_confirmcode);
		assertEquals("手机号不能为空", latestToast());
		// A four-digit number fails the format check locally, before any code is requested.
		type(a, R.id.et_phonenumber, "2345");
		click(a, R.id.btn_get_confirmcode);
		assertEquals("请输入正确的手机号", latestToast());
		String phone = newPhone();
		type(a, R.id.et_phonenumber, phone);
		click(a, R.id.btn_get_confirmcode);
		waitForToast("验证码已发送");
		String code = server.getSmsCode(phone);
		assertNotNull(code);
		click(a, R.id.tv_service_agreement);
		// Consumes the agreement screen's intent, so the next nextStarted call sees the intent
		// that follows it.
		nextStarted(ServiceAgreementActivity.class);
		// Picks a code certain to differ from the real one: 000001 if the server sent 000000,
		// otherwise 000000.
		type(a, R.id.et_confirmcode, code.equals("000000") ? "000001" : "000000");
		// With the agreement box unticked, the step is refused before the code is compared.
		click(a, R.id.ib_next);
		assertEquals("需要同意爱车GO协议", latestToast());
		((CheckBox) a.findViewById(R.id.cb_service_agreement)).setChecked(true);
		click(a, R.id.ib_next);
		waitForToast("验证码不一致");
		type(a, R.id.et_confirmcode, code);
		click(a, R.id.ib_next);
		waitFor(a::isFinishing);

		NewPasswordActivity p = start(NewPasswordActivity.class, nextStarted(NewPasswordActivity.class));
		type(p, R.id.et_new_password, "secret1");
		type(p, R.id.et_confirm_password, "secret2");
		click(p, R.id.ib_submit);
		// Mismatched passwords are caught first; a matching three-character password then fails
		// the length rule.
		assertEquals("两次密码输入不一致", latestToast());
		type(p, R.id.et_new_password, "abc");
		type(p, R.id.et_confirm_password, "abc");
		click(p, R.id.ib_submit);
		assertEquals("请使用6-16位的合法字符", latestToast());
		type(p, R.id.et_new_password, "secret1");
		type(p, R.id.et_confirm_password, "secret1");
		click(p, R.id.ib_submit);
		waitFor(p::isFinishing);
		// Submitting creates the account on the server, and logging in with it must finish the
		// login screen.
		assertNotNull(server.getUserByPhone(phone));
		assertTrue(loginOnScreen(phone, "secret1").isFinishing());
	}

	@Test
	public void forgottenPasswordOffersRegistrationOrSetsANewOne() {
		LoginActivity login = start(LoginActivity.class);
		String stranger = newPhone();
		// The phone typed on the login screen is carried into the forgotten-password screen.
		type(login, R.id.et_username, stranger);
		click(login, R.id.tv_go_found_pwd);
		ForgetInputNumberActivity f = start(ForgetInputNumberActivity.class, nextStarted(ForgetInputNumberActivity.class));
		assertEquals(stranger, text(f, R.id.et_phonenumber));
		click(f, R.id.ib_next);
		// An unregistered phone brings up a CurPhoneNotRegistDialog; its OK button starts
		// registration, so isFindPwd is false there.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CurPhoneNotRegistDialog);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.btn_ok).performClick();
		assertFalse(nextStarted(ConfirmPhoneActivity.class).getBooleanExtra("isFindPwd", false));

		String phone = newPhone();
		server.addUser(phone, "secret1");
		ForgetInputNumberActivity f2 = start(ForgetInputNumberActivity.class);
		type(f2, R.id.et_phonenumber, phone);
		click(f2, R.id.ib_next);
		waitFor(f2::isFinishing);
		ConfirmPhoneActivity c = start(ConfirmPhoneActivity.class, nextStarted(ConfirmPhoneActivity.class));
		// The registered phone is handed on to the confirmation screen.
		assertEquals(phone, text(c, R.id.et_phonenumber));
		confirmPhone(c, phone);
		waitFor(c::isFinishing);
		NewPasswordActivity p = start(NewPasswordActivity.class, nextStarted(NewPasswordActivity.class));
		type(p, R.id.et_new_password, "secret2");
		type(p, R.id.et_confirm_password, "secret2");
		click(p, R.id.ib_submit);
		waitForToast("密码已重置");
		assertTrue(p.isFinishing());
		// After the reset the old password must fail, leaving the login screen open with the
		// wrong-password toast, while the new password must log in.
		assertFalse(loginOnScreen(phone, "secret1").isFinishing());
		assertEquals("密码错误", latestToast());
		assertTrue(loginOnScreen(phone, "secret2").isFinishing());
	}

	@Test
	public void thirdPartyLoginBindsAPhoneOnceAndLogsInAgainAtTheNextStart() {
		LoginActivity a = start(LoginActivity.class);
		click(a, R.id.wechat_login);
		// Without a package named com.tencent.mm the login is refused locally; after one is
		// installed through the package manager's shadow, the attempt goes on and ends in the
		// cancellation toast.
		assertEquals("未安装微信客户端", latestToast());
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(a.getPackageManager()).installPackage(wechat);
		click(a, R.id.wechat_login);
		waitForToast("授权取消");

		// The QQ id is made unique with a fresh phone, so no user is bound to it yet and the app
		// has to bind a phone.
		String qqId = "qq-" + newPhone();
		ShareSDK.setAccountForTest(QQ.NAME, qqId, "QQ友", "http://images.example/qq.png");
		click(a, R.id.qq_login);
		// Waits for any started activity, because both the account answer and the server's
		// thirdLogin reply arrive asynchronously.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent bind = nextStarted(ConfirmPhoneActivity.class);
		assertTrue(bind.getBooleanExtra("isThirdRegist", false));
		ConfirmPhoneActivity c = start(ConfirmPhoneActivity.class, bind);
		String phone = newPhone();
		confirmPhone(c, phone);
		waitFor(c::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		assertNotNull(server.getUserByPhone(phone));
		// The login screen gets the binding result by hand, as onActivityResult would deliver it,
		// and then completes the login as the bound phone.
		shadowOf(a).receiveResult(bind, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		waitFor(a::isFinishing);
		assertEquals(phone, MyApplication.getInstance().getCurrentUser().getUsername());
		// The QQ id is kept in preferences as thirdToken.
		assertEquals(qqId, PreferencesUtil.getString("thirdToken", ""));

		String token = MyApplication.getInstance().getCurrentUser().getToken();
		// A restart through LaunchActivity logs in again with the stored third-party id. idleFor
		// lets its delayed messages run, and the changed token and the set isThirdLogin flag show
		// that the new login happened.
		start(LaunchActivity.class);
		idleFor(300);
		waitFor(() -> !token.equals(MyApplication.getInstance().getCurrentUser().getToken()));
		assertTrue(Constant.isThirdLogin);

		// With the stored user dropped, pressing QQ again logs straight in, because the id is now
		// bound to the phone.
		PreferencesUtil.remove("userJsonData");
		LoginActivity again = start(LoginActivity.class);
		click(again, R.id.qq_login);
		waitFor(again::isFinishing);
		assertEquals(phone, MyApplication.getInstance().getCurrentUser().getUsername());
	}

	@Test
	public void thirdPartyLoginReplyWithoutUserStillOffersTheBinding() {
		LoginActivity a = start(LoginActivity.class);
		ShareSDK.setAccountForTest(QQ.NAME, "qq-" + newPhone(), "QQ友", "http://images.example/qq.png");
		// The next thirdLogin reply carries only a result code and no user; the app must still
		// start the binding screen.
		server.answerNextWith("system/thirdLogin", "{\"result_code\":1102}");
		click(a, R.id.qq_login);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertTrue(nextStarted(ConfirmPhoneActivity.class).getBooleanExtra("isThirdRegist", false));
	}
}
