/*
 * Robolectric tests that drive the store detail screen and the settings area through their views.
 * Each test either logs in a new user or stays logged out, starts an activity, clicks views by id
 * and then checks texts, dialogs, started intents, stored preferences and the state of the shared
 * server object. When one screen launches another, the test builds the new screen from the intent
 * the click recorded, via nextStarted, so both the navigation and the target screen are checked.
 * The small helpers at the top read the action bar's right-hand view, a TextView's text, and list
 * rows offset past the header views.
 */
package com.valneria.aichegoUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;
import com.tencent.android.tpush.XGPushManager;
import com.valneria.aichegoUser.entity.User;
import com.valneria.aichegoUser.my.MenDian.StoreDetailActivity;
import com.valneria.aichegoUser.my.Setting.AboutAcitivity;
import com.valneria.aichegoUser.my.Setting.ModifyPasswordActivity;
import com.valneria.aichegoUser.my.Setting.SettingActivity;
import com.valneria.aichegoUser.my.Setting.SuggestionListAcitivity;
import com.valneria.aichegoUser.my.Setting.SuggestionListDetailAcitivity;
import com.valneria.aichegoUser.my.Setting.SuggsetionCommitActivity;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.SubmitFeedBackCallBack;
import com.valneria.aichegoUser.utils.PreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stub.server.Model.Feedback;

public class SettingsTest extends AppTestBase {

	/**
	 * Returns the first child of the action bar's right-hand layout. The tests click it to open
	 * sharing on the store screen and to open the feedback list from the feedback form.
	 */
	private static View actionbarRight(Activity a) {
		return ((ViewGroup) a.findViewById(R.id.actionbar_right_layout)).getChildAt(0);
	}

	/**
	 * Casts without checking, so id must name a TextView in a's layout. The text is turned into a
	 * String so it can be compared with equals.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void storeShowsItsDetailMapCallAndSharing() {
		loginNewUser("secret1");
		MainActivity m = start(MainActivity.class);
		// radio3 selects the tab that holds the store and settings entries, and the store entry
		// records a StoreDetailActivity intent. The screen is then built from that intent.
		click(m, R.id.radio3);
		click(m, R.id.btn_mendian);
		StoreDetailActivity a = start(StoreDetailActivity.class, nextStarted(StoreDetailActivity.class));
		// The store data arrives after start, so the test waits for the name before it reads the
		// other fields.
		waitFor(() -> text(a, R.id.store_name).equals("示例汽车服务中心"));
		assertEquals("北京市朝阳区建国路88号", text(a, R.id.store_address));
		assertTrue(text(a, R.id.store_describ).startsWith("洗车、保养"));
		assertEquals("010-88886666", text(a, R.id.store_phone));
		// The MapView is found as the first child of map_wrap rather than by an id of its own.
		MapView map = (MapView) ((ViewGroup) a.findViewById(R.id.map_wrap)).getChildAt(0);
		// The map centre must match the store's coordinates to within 1e-9, and exactly one
		// overlay must be present.
		assertEquals(39.908, map.getMap().getMapStatus().target.latitude, 1e-9);
		assertEquals(116.47, map.getMap().getMapStatus().target.longitude, 1e-9);
		assertEquals(1, map.getMap().getOverlaysForTest().size());

		click(a, R.id.store_phone);
		// Tapping the phone number opens a dialog titled with that number. Its OK button must
		// start an ACTION_CALL intent on the tel: URI and close the dialog.
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("服务热线 010-88886666", ((TextView) call.findViewById(R.id.title)).getText().toString());
		call.findViewById(R.id.btn_ok).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:010-88886666", dial.getDataString());
		assertTrue(!call.isShowing());

		actionbarRight(a).performClick();
		// Each share button is checked through FoundTest.shareBy against the toast it should give:
		// the QQ one reports its client missing and the Weibo one a cancelled share.
		FoundTest.shareBy(R.id.btn_share_by_qq, "未安装QQ客户端");
		FoundTest.shareBy(R.id.btn_share_by_weibo, "取消分享");
	}

	@Test
	public void settingsWithoutAUserHideAccountRowsClearTheCacheAndShare() throws Exception {
		// opened directly: the home tab would fill the cache with its pictures meanwhile
		File junk = new File(MyApplication.getInstance().getCacheDir(), "junk.bin");
		// 3072 bytes in the cache directory is 3072 / 1024 = 3.00KB, which the cache-size row must
		// show before clearing.
		try (FileOutputStream out = new FileOutputStream(junk)) {
			out.write(new byte[3072]);
		}
		// No user is logged in, so the exit and change-password rows must be GONE.
		SettingActivity a = start(SettingActivity.class);
		assertEquals(View.GONE, a.findViewById(R.id.btn_exit_login).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.btn_modify_password).getVisibility());
		assertEquals("3.00KB", text(a, R.id.tv_cache_size));
		// Clearing ends with a toast, after which the row reads 0.00KB. This shows the junk file
		// was both counted and removed.
		click(a, R.id.btn_clear_cache);
		waitForToast("清理完成!");
		assertEquals("0.00KB", text(a, R.id.tv_cache_size));

		// The click is repeated inside the wait until the latest dialog is a ShareDialog, so a
		// click made before the screen is ready is simply retried.
		waitFor(() -> {
			click(a, R.id.btn_share_aichego);
			return ShadowDialog.getLatestDialog() instanceof com.valneria.aichegoUser.share.ShareDialog;
		});
		FoundTest.shareBy(R.id.btn_share_by_wechat, "未安装微信客户端");
		FoundTest.shareBy(R.id.btn_share_by_weibo, "取消分享");
	}

	@Test
	public void pushSwitchIsStoredAndRegistersOrUnregisters() {
		SettingActivity a = start(SettingActivity.class);
		// Each click on the push row flips the stored PUSH_SETTING flag.
		click(a, R.id.btn_push_setting);
		// Each getBoolean default is the opposite of the expected value, so each assert proves a
		// value was actually stored. Turning push off leaves the push account null; turning it on
		// again, with no user logged in here, leaves an empty string.
		assertEquals(false, PreferencesUtil.getBoolean("PUSH_SETTING", true));
		assertNull(XGPushManager.getAccountForTest());
		click(a, R.id.btn_push_setting);
		assertEquals(true, PreferencesUtil.getBoolean("PUSH_SETTING", false));
		assertEquals("", XGPushManager.getAccountForTest());
	}

	@Test
	public void rowsOpenTheirScreens() {
		// Even without a user, the tab's settings row opens SettingActivity. The test then logs in
		// and starts a fresh SettingActivity so the account rows are shown.
		MainActivity m = start(MainActivity.class);
		click(m, R.id.radio3);
		click(m, R.id.btn_shezhi);
		nextStarted(SettingActivity.class);
		loginNewUser("secret1");
		SettingActivity a = start(SettingActivity.class);
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_exit_login).getVisibility());
		// Each row click on the same activity records one intent, which nextStarted checks in
		// turn.
		click(a, R.id.btn_modify_password);
		nextStarted(ModifyPasswordActivity.class);
		click(a, R.id.btn_about);
		nextStarted(AboutAcitivity.class);
		click(a, R.id.btn_suggestion);
		nextStarted(SuggsetionCommitActivity.class);
	}

	/**
	 * Types the content and presses the secondary action button, then waits for the form to finish
	 * itself and requires the success toast. It is used only after loginNewUser.
	 */
	private static void submitFeedback(SuggsetionCommitActivity a, String content) {
		type(a, R.id.edt_content, content);
		click(a, R.id.secondary_action_button);
		waitFor(a::isFinishing);
		assertEquals("提交成功", latestToast());
	}

	private static View row(ListView lv, int i) {
		// Offsets i by the header count, so with one header, i = 0 asks the adapter for position
		// 1. No convertView is passed, so the row can be read without the list being laid out.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	@Test
	public void feedbackIsSubmittedAndListedWithItsReply() {
		loginNewUser("secret1");
		SuggsetionCommitActivity c = start(SuggsetionCommitActivity.class);
		// Content of only spaces must be refused with the fill-in toast.
		type(c, R.id.edt_content, "  ");
		click(c, R.id.secondary_action_button);
		assertEquals("请填写反馈内容", latestToast());
		type(c, R.id.edt_content, "预约时间");
		// After the four characters of "预约时间", the remaining-letters counter reads 196, that is
		// 200 - 4.
		assertEquals("196", text(c, R.id.leave_letters));
		submitFeedback(c, "预约时间太少");
		List<Feedback> all = server.getFeedbacks();
		// The newest feedback is last in the server's list. It gets a reply before a second,
		// unreplied feedback is sent.
		Feedback mine = all.get(all.size() - 1);
		assertEquals("预约时间太少", mine.content);
		server.replyFeedback(mine.id, "已增加时段");
		submitFeedback(start(SuggsetionCommitActivity.class), "希望支持夜间服务");

		// The right action-bar view of a fresh form opens the feedback list.
		actionbarRight(start(SuggsetionCommitActivity.class)).performClick();
		SuggestionListAcitivity l = start(SuggestionListAcitivity.class, nextStarted(SuggestionListAcitivity.class));
		PullToRefreshListView list = (PullToRefreshListView) l.findViewById(R.id.base_list_listview);
		waitFor(() -> FoundTest.rows(list) >= 2);
		ListView lv = list.getRefreshableView();
		// The list shows newest first: row 0 is the later, unreplied feedback and row 1 is the
		// earlier, replied one.
		assertEquals("未回复", ((TextView) row(lv, 0).findViewById(R.id.tv_has_reply)).getText().toString());
		assertEquals("已回复", ((TextView) row(lv, 1).findViewById(R.id.tv_has_reply)).getText().toString());
		// performItemClick positions include the header views, so header count + 1 selects row 1.
		// Its detail shows the content, the reply and the reply header, while the detail for row 0
		// hides the reply text.
		lv.performItemClick(null, lv.getHeaderViewsCount() + 1, 0);
		SuggestionListDetailAcitivity d = start(SuggestionListDetailAcitivity.class, nextStarted(SuggestionListDetailAcitivity.class));
		assertEquals("预约时间太少", text(d, R.id.fb_content));
		assertEquals("已增加时段", text(d, R.id.tv_reply_content));
		assertEquals(View.VISIBLE, d.findViewById(R.id.reply_title_wrap).getVisibility());
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		d = start(SuggestionListDetailAcitivity.class, nextStarted(SuggestionListDetailAcitivity.class));
		assertEquals(View.GONE, d.findViewById(R.id.tv_reply_content).getVisibility());
	}

	@Test
	public void feedbackListPagesToItsEnd() {
		User u = loginNewUser("secret1");
		// A one-element array serves as the counter because the anonymous callback can only
		// capture effectively final variables.
		final int[] sent = {0};
		// 21 feedbacks, posted straight to the API with the user's token, are one more than a page
		// of 20, so the list needs at least two pages.
		for (int i = 0; i < 21; i++) {
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("token", u.getToken());
			rp.addBodyParameter("content", "反馈 " + i);
			MyHttpUtils.newIns().post("feedBack/addFeedBack", rp, new SubmitFeedBackCallBack() {
				@Override
				public void onResult(boolean ok) {
					// Counts every answer, whether it succeeded or not, so the wait below ends
					// once all 21 posts have been answered.
					sent[0]++;
				}
			});
		}
		waitFor(() -> sent[0] == 21);
		int total = server.getFeedbacks().size();
		SuggestionListAcitivity l = start(SuggestionListAcitivity.class);
		PullToRefreshListView list = (PullToRefreshListView) l.findViewById(R.id.base_list_listview);
		// The first load shows one page of 20 rows.
		waitFor(() -> FoundTest.rows(list) == 20);
		// Each pull-up must grow the list to min(total, before + 20). With total 21, the first
		// pull-up expects min(21, 40) = 21 and the loop ends. The extra pull-up after the loop
		// must then report that nothing is left.
		while (FoundTest.rows(list) < total) {
			int before = FoundTest.rows(list);
			l.onPullUpToRefresh(list);
			waitFor(() -> FoundTest.rows(list) == Math.min(total, before + 20));
		}
		l.onPullUpToRefresh(list);
		assertEquals("已无更多内容", latestToast());
	}
}
