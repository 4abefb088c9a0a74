/*
 * Exercises MainActivity's tab bar, action bar and home content. Tabs are told apart by which
 * fragment is not hidden, so the tests expect one fragment per tab kept in the fragment manager
 * and shown or hidden. The recreate test checks that this survives a rebuild. Other tests cover
 * the login gate on the message and chat buttons, the back-key warning, and the update dialog
 * driven by the server's latest version.
 */
package com.valneria.aichegoUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valneria.aichegoUser.Consultation.IMessageActivity;
import com.valneria.aichegoUser.Found.FoundDetailActivity;
import com.valneria.aichegoUser.Found.FoundListFragment;
import com.valneria.aichegoUser.ReservationService.WritePersonInfoFragment;
import com.valneria.aichegoUser.my.PersonCenterFragment;
import com.valneria.aichegoUser.pushmessage.PushMessageListActivity;
import com.valneria.aichegoUser.view.UpdateVersionDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestBase {

	private static String title(MainActivity a) {
		return ((TextView) a.findViewById(R.id.actionbar_title)).getText().toString();
	}

	/**
	 * Returns the first non-null fragment that is not hidden, or null when none is visible; this
	 * relies on only one tab being visible at a time.
	 */
	private static Fragment shown(MainActivity a) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f != null && !f.isHidden()) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void eachTabShowsItsFragmentAndTitle() {
		MainActivity a = start(MainActivity.class);
		assertTrue(shown(a) instanceof HomeFragment);
		click(a, R.id.radio1);
		assertTrue(shown(a) instanceof WritePersonInfoFragment);
		assertEquals("预约服务", title(a));
		click(a, R.id.radio2);
		assertTrue(shown(a) instanceof FoundListFragment);
		assertEquals("发现", title(a));
		click(a, R.id.radio3);
		assertTrue(shown(a) instanceof PersonCenterFragment);
		assertEquals("我的", title(a));
	}

	@Test
	public void recreatedTheScreenKeepsFourTabsAndShowsTheCheckedOne() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		try {
			click(c.get(), R.id.radio2);
			// After recreate the restored manager must hold exactly four tab fragments with only
			// the checked one, Found, visible; fragments added a second time would push the count
			// above four.
			c.recreate();
			int tabs = 0, visible = 0;
			for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
				if (f != null) {
					tabs++;
					visible += f.isHidden() ? 0 : 1;
				}
			}
			assertEquals(4, tabs);
			assertEquals(1, visible);
			assertTrue(shown(c.get()) instanceof FoundListFragment);
		} finally {
			// Takes the activity through pause, stop and destroy even when an assertion fails.
			c.pause().stop().destroy();
		}
	}

	@Test
	public void messageAndChatNeedAUser() {
		MainActivity a = start(MainActivity.class);
		LinearLayout right = (LinearLayout) a.findViewById(R.id.actionbar_right_layout);
		right.getChildAt(0).performClick();
		nextStarted(LoginActivity.class);
		click(a, R.id.chatBtn);
		nextStarted(LoginActivity.class);

		// Once a user is logged in, the same two clicks open the message list and the chat screen
		// instead of the login screen.
		loginNewUser("secret1");
		right.getChildAt(0).performClick();
		nextStarted(PushMessageListActivity.class);
		click(a, R.id.chatBtn);
		nextStarted(IMessageActivity.class);
	}

	@Test
	public void firstBackPressOnlyWarns() {
		MainActivity a = start(MainActivity.class);
		// onKeyUp must consume the first back press and only show the toast, leaving the activity
		// running.
		assertTrue(a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", latestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void newerVersionOnTheServerShowsTheUpdateDialog() {
		server.setLatestVersion(2, "2.0", false);
		try {
			start(MainActivity.class);
			waitFor(() -> ShadowDialog.getLatestDialog() != null);
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			assertTrue(d instanceof UpdateVersionDialog);
			d.dismiss();
		} finally {
			// Version 1 is put back in finally so a failed assertion does not leave the newer
			// version for later tests.
			server.setLatestVersion(1, "1.0", false);
		}
		start(MainActivity.class);
		settle(1500);
		// With version 1 on the server no new dialog should show; the latest dialog may be the one
		// dismissed above, which is also not showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void homeTabShowsBannersAndArticles() {
		MainActivity a = start(MainActivity.class);
		final LinearLayout articles = (LinearLayout) a.findViewById(R.id.shouye_new_found_layout);
		waitFor(() -> articles.getChildCount() > 0);
		articles.getChildAt(0).performClick();
		Intent i = nextStarted(FoundDetailActivity.class);
		assertFalse(i.getStringExtra("id").isEmpty());

		final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) a.findViewById(R.id.ad_viewpager);
		// The banner pager is filled asynchronously, so the wait needs both an adapter and a
		// created page before its image is clicked.
		waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
		pager.getChildAt(0).findViewById(R.id.ad_image).performClick();
		assertTrue(nextStarted(AddDetailActivity.class).getStringExtra("url").startsWith("http://"));
	}
}
