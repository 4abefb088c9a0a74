/*
 * Robolectric tests for the message screens and push handling. PushMessageListActivity shows
 * server messages ten to a page and deletes a row once it is slid left. PushMessageListActivity2
 * lists messages stored locally from broadcasts sent on the push receiver's actions, reloading on
 * a background thread. Chat pushes become notification 111, or reach the chat screen when it is
 * open. Broadcasts are sent to the app's own package, and notifications are read back through the
 * NotificationManager shadow.
 */
package com.valneria.aichegoUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.valneria.aichegoUser.Consultation.IMessageActivity;
import com.valneria.aichegoUser.Consultation.IMessageRecordFragment;
import com.valneria.aichegoUser.entity.PushMessageEntity;
import com.valneria.aichegoUser.entity.User;
import com.valneria.aichegoUser.pushmessage.PushMessageListActivity;
import com.valneria.aichegoUser.pushmessage.PushMessageListActivity2;
import com.valneria.aichegoUser.pushmessage.PushMessageManager;
import com.valneria.aichegoUser.view.MessageItemHorizontalScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;


public class PushMessageTest extends AppTestBase {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Maps a data index to a laid-out child: add the header count, subtract the first visible
	 * position. For example, with one header and first visible 0, index 0 is child 1. It returns
	 * null for rows not laid out.
	 */
	private static View row(ListView lv, int i) {
		return lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition());
	}

	/**
	 * Builds a fresh row view from the adapter, so it works for rows off screen. The header offset
	 * is needed because the list's adapter includes its headers.
	 */
	private static String title(ListView lv, int i) {
		return ((TextView) lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv).findViewById(R.id.title)).getText()
				.toString();
	}

	/** Slides a row to the left and holds still for a while before lifting, so that it does not fling. */
	private static void slideLeft(View v) {
		// The gesture is 19 events 30 ms apart. x falls by 30 per step from 300 and is clamped at
		// 100 from the eighth event on, so the last 330 ms are still. y stays at 10.
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 18; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 18 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(down, down + i * 30, action, Math.max(100, 300 - i * 30), 10, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void messagesComeTenAPageAndASlidRowIsDeleted() {
		User u = loginNewUser("secret1");
		// Eleven server messages with the newest first: the first page holds ten, starting with
		// "通知11", and pulling up loads the eleventh.
		for (int i = 1; i <= 11; i++) {
			server.addUserMessage(u.getId(), "通知" + i, "内容" + i);
		}
		MainActivity m = start(MainActivity.class);
		((LinearLayout) m.findViewById(R.id.actionbar_right_layout)).getChildAt(0).performClick();
		PushMessageListActivity a = start(PushMessageListActivity.class, nextStarted(PushMessageListActivity.class));
		PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.base_list_listview);
		ListView lv = list.getRefreshableView();
		waitFor(() -> FoundTest.rows(list) == 10);
		assertEquals("通知11", title(lv, 0));
		a.onPullUpToRefresh(list);
		waitFor(() -> FoundTest.rows(list) == 11);

		// Lets the list finish laying out before the first row is touched.
		idleFor(100);
		MessageItemHorizontalScrollView first = (MessageItemHorizontalScrollView) row(lv, 0);
		slideLeft(first);
		idleFor(1000);
		View delete = first.findViewById(R.id.btn_delete);
		// A completed slide scrolls the row until its delete button's right edge meets the row's
		// right side. For example, width 480 and a button right edge of 640 give scrollX 160.
		assertEquals(delete.getRight() - first.getWidth(), first.getScrollX());
		delete.performClick();
		waitForToast("删除成功!");
		assertEquals(10, FoundTest.rows(list));
		assertEquals("通知10", title(lv, 0));
		assertEquals(10, server.getUserMessages(u.getId()).size());
	}

	/**
	 * Sends the push receiver's feedback action with type "show", the path that stores a message
	 * for the local list.
	 */
	private static void showNotification(String title, String content) {
		app().sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(app().getPackageName())
				.putExtra("type", "show").putExtra("title", title).putExtra("content", content));
	}

	@Test
	public void storedPushMessagesListNewestFirstAndAreDeleted() throws Exception {
		loginNewUser("secret1");
		PushMessageListActivity2 a = start(PushMessageListActivity2.class);
		waitForToast("还没有任何消息");
		PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.base_list_listview);
		ListView lv = list.getRefreshableView();
		showNotification("保养提醒", "该做保养了");
		waitFor(() -> FoundTest.rows(list) == 1);
		// Keeps the two arrivals apart in time before the newest-first check.
		Thread.sleep(5);
		showNotification("优惠活动", "洗车八折");
		waitFor(() -> FoundTest.rows(list) == 2);
		assertEquals("优惠活动", title(lv, 0));
		// Delete is clicked on a view built from the adapter, and the row count drops without
		// waiting.
		lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.btn_delete).performClick();
		assertEquals(1, FoundTest.rows(list));
		// A new screen reloads from the store, so only the remaining message must come back.
		PushMessageListActivity2 again = start(PushMessageListActivity2.class);
		PullToRefreshListView list2 = (PullToRefreshListView) again.findViewById(R.id.base_list_listview);
		waitFor(() -> FoundTest.rows(list2) == 1);
		assertEquals("保养提醒", title(list2.getRefreshableView(), 0));
	}

	@Test
	public void aReloadChangesTheListOnlyOnTheMainThread() throws Exception {
		User u = loginNewUser("secret1");
		PushMessageManager.getInstance(app()).addMessage(new PushMessageEntity(u.getId(), "保养提醒", "该做保养了", 1));
		PushMessageListActivity2 a = start(PushMessageListActivity2.class);
		PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.base_list_listview);
		ListView lv = list.getRefreshableView();
		waitFor(() -> FoundTest.rows(list) == 1);
		PushMessageManager.getInstance(app()).addMessage(new PushMessageEntity(u.getId(), "优惠活动", "洗车八折", 2));
		// Pull-down reloads on the thread held in the field "thread". Joining it ends the
		// background work without running the main looper, so the reload has not yet reached the
		// adapter.
		a.onPullDownToRefresh(list);
		((Thread) ReflectionHelpers.getField(a, "thread")).join();
		// what the list was told of and what its adapter holds agree until the main thread takes the reload
		assertEquals(lv.getCount(), lv.getAdapter().getCount());
		// waitFor lets the main thread apply the reload.
		waitFor(() -> FoundTest.rows(list) == 2);
		assertEquals("优惠活动", title(lv, 0));
	}

	/**
	 * Sends the push receiver's message action with the JSON under "content".
	 */
	private static void push(String json) {
		app().sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app().getPackageName())
				.putExtra("content", json));
	}

	@Test
	public void chatPushReachesTheOpenChatOrShowsANotification() throws Exception {
		User u = loginNewUser("secret1");
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The stub returns the chat message as JSON. With no chat open, its text appears in
		// notification 111, whose intent opens IMessageActivity for sender "1".
		String json = server.addAdviserMessage(u.getId(), "您的车已保养完毕");
		push(json);
		waitFor(() -> shadowOf(nm).getNotification(111) != null);
		Notification n = shadowOf(nm).getNotification(111);
		assertEquals("您的车已保养完毕", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(IMessageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra(IMessageActivity.PARAM_TO_ID));
		// Changing "type" from 0 to 1 or 2 replaces the same notification with "[图片]" or "[语音]" as
		// its text.
		push(json.replace("\"type\":0", "\"type\":1"));
		waitFor(() -> "[图片]".equals(shadowOf(nm).getNotification(111).extras.getCharSequence(Notification.EXTRA_TEXT)));
		push(json.replace("\"type\":0", "\"type\":2"));
		waitFor(() -> "[语音]".equals(shadowOf(nm).getNotification(111).extras.getCharSequence(Notification.EXTRA_TEXT)));

		// The chat opens with the notification's own intent. Once it is open, a new push lands in
		// its record list and no notification is posted.
		ActivityController<IMessageActivity> c = Robolectric.buildActivity(IMessageActivity.class, open).setup();
		try {
			IMessageRecordFragment record = (IMessageRecordFragment) c.get().getSupportFragmentManager()
					.findFragmentById(R.id.fragment_container_im_record);
			waitFor(() -> FoundTest.rows(record.getPullToRefreshListView()) == 1);
			nm.cancelAll();
			push(server.addAdviserMessage(u.getId(), "明天可取车"));
			waitFor(() -> FoundTest.rows(record.getPullToRefreshListView()) == 2);
			assertNull(shadowOf(nm).getNotification(111));
		} finally {
			c.pause().stop().destroy();
		}
	}

	@Test
	public void aChatPushFromAnotherSenderOpensTheChatWithThatSender() {
		User u = loginNewUser("secret1");
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		String json = server.addAdviserMessage(u.getId(), "您好");
		push(json);
		waitFor(() -> shadowOf(nm).getNotification(111) != null);
		// A push from sender "2" replaces notification 111, which now opens the chat with that
		// sender.
		push(json.replace("\"fromUserId\":\"1\"", "\"fromUserId\":\"2\"").replace("您好", "再见"));
		waitFor(() -> "再见".equals(shadowOf(nm).getNotification(111).extras.getCharSequence(Notification.EXTRA_TEXT)));
		assertEquals("2", shadowOf(shadowOf(nm).getNotification(111).contentIntent).getSavedIntent().getStringExtra(IMessageActivity.PARAM_TO_ID));
	}
}
