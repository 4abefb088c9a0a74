package com.valneria.aichegoUser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.http.RequestParams;
import com.valneria.aichegoUser.entity.User;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.DeviceRegistCallBack;
import com.valneria.aichegoUser.net.callback.LoginCallBack;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.server.BackendServer;

/**
 * Runs the app under Robolectric against the backend stand-in, which the JVM's proxy setting
 * points every host at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * One server for the whole JVM, created by the first test instance and shared by every later
	 * test.
	 */
	protected static BackendServer server;
	private static int phoneSeq = 0;
	private static final List<ActivityController<?>> started = new ArrayList<>();

	protected AppTestBase() {
		if (server == null) {
			try {
				// Port 0 lets the system choose a free port.
				server = new BackendServer(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		// Set in every constructor, so each test starts with the proxy on the server even if an
		// earlier test changed it.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	/** Runs the steps while no server can be reached, as with no network. */
	protected static void offline(Runnable steps) {
		// The proxy points at port 1, where requests are expected to find no server.
		System.setProperty("http.proxyPort", "1");
		try {
			steps.run();
		} finally {
			// Restored in finally, so a failing step does not leave later tests offline.
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		}
	}

	/** The app logs each request's query string, where a password must not show. */
	protected static void assertNotInQueries(String text) {
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("logParam")) assertFalse(l.msg, l.msg.contains(text));
	}

	/** Runs the main looper until the condition holds; the server answers from other threads. */
	protected static void waitFor(Callable<Boolean> condition) {
		// Waits at most 15 s of real time.
		long deadline = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				// Runs the callbacks the server's threads have posted to the main looper, before
				// the condition is checked.
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// Exceptions thrown by the condition become test failures. The timeout's
			// AssertionError is not an Exception and passes through unchanged.
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper for a while, so that answers under way arrive. */
	protected static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Uses real time, unlike idleFor, which only advances the looper clock.
		waitFor(() -> System.currentTimeMillis() >= end);
	}

	/** Lets the app's delayed messages run. */
	protected static void idleFor(long millis) {
		// Advances Robolectric's clock without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	protected static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitForToast(final String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, null);
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
		// Recorded so that destroyStarted() closes it after the test.
		started.add(c);
		return c.setup().get();
	}

	/** Opens the screen and leaves it while the server holds its answers, then lets them arrive. */
	protected static void leaveBeforeTheAnswers(Class<? extends Activity> type, Intent intent) {
		// While this thread holds the server's monitor, the server holds its answers. The screen
		// is therefore destroyed before any answer reaches it.
		synchronized (server) {
			Robolectric.buildActivity(type, intent).setup().pause().stop().destroy();
		}
		settle(500);
	}

	/** Screens left open would go on receiving the app's events in later tests. */
	@After
	public void destroyStarted() {
		for (ActivityController<?> c : started) {
			try {
				// A test may already have destroyed the screen; the exception from a second
				// destroy is ignored.
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
		started.clear();
	}

	/** The phone's media store, as far as the framework asks it when the camera is given an output file. */
	public static class MediaStoreStandIn extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Answers with a file Uri for the path passed as arg.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The activity started next by the app, checked against the expected class. */
	protected static Intent nextStarted(Class<?> type) {
		Intent i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Takes the intent off the queue; the message names what was started instead.
		assertTrue("expected " + type.getSimpleName() + " but got " + i, i != null && i.getComponent() != null
				&& i.getComponent().getClassName().equals(type.getName()));
		return i;
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue("no view " + id, v != null);
		v.performClick();
		// Runs the work the click posted before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A phone number no other test has used. */
	protected static String newPhone() {
		// Example: phoneSeq 1 at uptime 12345 ms gives 1 + 345 × 1000 = 345001, i.e.
		// "13900345001".
		return String.format("139%08d", ++phoneSeq + (int) (SystemClock.uptimeMillis() % 1000) * 1000);
	}

	/** Registers the device and a new user on the stand-in and logs in through the app's own calls. */
	protected static User loginNewUser(String password) {
		String phone = newPhone();
		server.addUser(phone, password);
		return login(phone, password);
	}

	protected static User login(String phone, String password) {
		final boolean[] done = {false};
		// The login sends the device token, so the device is registered first.
		MyHttpUtils.newIns().post("system/getToken", deviceParams(), new DeviceRegistCallBack() {
			@Override
			public void onResult(int code, String tokenId) {
				done[0] = true;
			}
		});
		waitFor(() -> done[0]);
		final User[] user = {null};
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("loginKey", phone);
		rp.addBodyParameter("password", password);
		rp.addBodyParameter("token", com.valneria.aichegoUser.utils.PreferencesUtil.getString("deivceTokenId", ""));
		MyHttpUtils.newIns().post("system/login", rp, new LoginCallBack() {
			@Override
			public void onResult(int code, User u, String info) {
				user[0] = u;
			}
		});
		// A login that yields no user ends in the waitFor timeout.
		waitFor(() -> user[0] != null);
		return user[0];
	}

	private static RequestParams deviceParams() {
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("uuid", "test-device");
		rp.addBodyParameter("appVersion", "1");
		return rp;
	}
}
