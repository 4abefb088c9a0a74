/*
 * Tests the consultation features against the server. They cover the live chat in IMessageActivity
 * (text, faces, pictures, held voice messages and adviser replies by push), the service records
 * screen with its chat and inquiry tabs, the big-picture pager, and writing an inquiry with a
 * picture. Sent messages are checked on screen, where the user's rows sit on the right and the
 * other side's on the left, and in the server's chat log. Some tests hold the server's lock to
 * keep an answer back, so they can see the sending state first.
 */
package com.valneria.aichegoUser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;
import com.valneria.aichegoUser.Consultation.FaceManager;
import com.valneria.aichegoUser.Consultation.IMessageActivity;
import com.valneria.aichegoUser.Consultation.IMessageInputFragment;
import com.valneria.aichegoUser.Consultation.MessageInquiryWriteActivity;
import com.valneria.aichegoUser.entity.User;
import com.valneria.aichegoUser.imageshow.ImageShowActivity;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.StringRequestCallBack;
import com.valneria.aichegoUser.servicerecrod.IMMessServiceRecordsFragment;
import com.valneria.aichegoUser.servicerecrod.InquiryRecordsActivity;
import com.valneria.aichegoUser.servicerecrod.MessageServiceRecordsFragment;
import com.valneria.aichegoUser.servicerecrod.ServiceRecordsAcitivity;
import com.valneria.aichegoUser.servicerecrod.ViewBigPictureActivity;
import com.valneria.aichegoUser.view.ProgressImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import stub.server.Model.ChatLog;

public class ConsultationTest extends AppTestBase {
	/**
	 * Mounts external storage before each test, so the app finds it available.
	 */
	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Gathers the chats of one user in either direction, in the server's order.
	 */
	private static List<ChatLog> chatsOf(String userId) {
		List<ChatLog> list = new ArrayList<>();
		for (ChatLog c : server.getChatLogs()) if (userId.equals(c.fromUserId) || userId.equals(c.toUserId)) list.add(c);
		return list;
	}

	private static ListView list(View root) {
		return ((PullToRefreshListView) root.findViewById(R.id.base_list_listview)).getRefreshableView();
	}

	/**
	 * Counts the items without the pull-to-refresh header and footer views.
	 */
	private static int count(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The shown row of the adapter's item i. */
	private static View row(ListView list, int i) {
		// Adds the header count to item i and subtracts the first visible position to find the
		// child; gives null past the last item, and getChildAt gives null for a row that is not
		// laid out.
		return i >= count(list) ? null : list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * A row counts as left when its avatar has a width and ends before the row's middle; a zero
	 * width means the row is not laid out, so it does not count as left.
	 */
	private static boolean onLeft(View row) {
		View header = row.findViewById(R.id.msg_header);
		return header.getWidth() > 0 && header.getRight() < row.getWidth() / 2;
	}

	/**
	 * Writes a 40 by 30 PNG into the cache directory, used as a picked or captured picture.
	 */
	private static File picture(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Answers the activity's last request for a result (a picker or the camera) with the data. */
	private static Intent answer(Activity a, Intent data) {
		// Takes the next recorded start-for-result, delivers RESULT_OK with the data, and returns
		// the request so the caller can check its action.
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, data);
		return r.intent;
	}

	/** Stores a chat message on the stand-in the way the chat's other side would. */
	private static void storeChat(String from, String to, int type, String content, String fildid, int voiceTime) {
		// Builds query parameters for pushmessage/addChatLog, leaving out content and fildid when
		// they are null.
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("senderId", from);
		rp.addQueryStringParameter("receiverId", to);
		rp.addQueryStringParameter("type", String.valueOf(type));
		if (content != null) rp.addQueryStringParameter("content", content);
		if (fildid != null) rp.addQueryStringParameter("fildid", fildid);
		rp.addQueryStringParameter("voiceTime", String.valueOf(voiceTime));
		final boolean[] done = {false};
		MyHttpUtils.newIns().get("pushmessage/addChatLog", rp, new StringRequestCallBack() {
			@Override
			public void onSuccess(int code, String data) {
				done[0] = true;
			}
		});
		// Blocks until the server has answered, so the chat exists before the screens are opened.
		waitFor(() -> done[0]);
	}

	private IMessageActivity openChat(MainActivity main) {
		click(main, R.id.shouye_consult);
		return start(IMessageActivity.class, nextStarted(IMessageActivity.class));
	}

	@Test
	public void textIsSentStoredAndShownAndAdviserRepliesShowOnTheLeft() {
		User u = loginNewUser("secret1");
		IMessageActivity a = openChat(start(MainActivity.class));
		ListView list = list(a.findViewById(R.id.fragment_container_im_record));
		// Sending while the input is empty adds no row.
		click(a, R.id.btn_voice_mode);
		click(a, R.id.btn_send);
		settle(300);
		assertEquals(0, count(list));

		type(a, R.id.msg_input, "你好");
		// Holding the server's lock keeps the send unanswered, so the row must first show its
		// sending status.
		synchronized (server) {
			click(a, R.id.btn_send);
			waitFor(() -> row(list, 0) != null);
			assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.msg_status).getVisibility());
			assertEquals("发送中", text(row(list, 0), R.id.msg_status));
		}
		// Once the lock is released the answer arrives and the status view is hidden.
		waitFor(() -> row(list, 0).findViewById(R.id.msg_status).getVisibility() == View.GONE);
		assertEquals("你好", text(row(list, 0), R.id.msg_text));
		assertFalse(onLeft(row(list, 0)));
		assertEquals(1, chatsOf(u.getId()).size());
		ChatLog c = chatsOf(u.getId()).get(0);
		// The message goes from the user to id 1, and all three fields are compared in one joined
		// string.
		assertEquals("你好|" + u.getId() + "|1", c.content + "|" + c.fromUserId + "|" + c.toUserId);
		assertEquals("", ((EditText) a.findViewById(R.id.msg_input)).getText().toString());

		// A push broadcast carrying the content returned by addAdviserMessage brings the reply in,
		// and it must land on the left.
		Intent push = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE");
		push.putExtra("content", server.addAdviserMessage(u.getId(), "请问有什么可以帮您"));
		a.sendBroadcast(push);
		waitFor(() -> row(list, 1) != null && onLeft(row(list, 1)));
		assertEquals("请问有什么可以帮您", text(row(list, 1), R.id.msg_text));
	}

	@Test
	public void aFaceGoesIntoTheTextAsItsPictureAndTheLastCellDeletes() {
		User u = loginNewUser("secret1");
		IMessageActivity a = openChat(start(MainActivity.class));
		click(a, R.id.btn_voice_mode);
		click(a, R.id.btn_face);
		// The face grid exists only once the face panel is opened, so the test waits for it.
		waitFor(() -> a.findViewById(R.id.gridView1) != null);
		GridView faces = (GridView) a.findViewById(R.id.gridView1);
		// Cells 0 and 1 insert their codes, each 6 characters long.
		faces.performItemClick(null, 0, 0);
		faces.performItemClick(null, 1, 1);
		EditText input = (EditText) a.findViewById(R.id.msg_input);
		assertEquals("[f001][f002]", input.getText().toString());
		Spanned t = input.getText();
		for (ImageSpan span : t.getSpans(0, t.length(), ImageSpan.class)) {
			// Each image span covers exactly one 6-character code starting at a multiple of 6, so
			// two faces give spans at 0-6 and 6-12.
			assertTrue(t.getSpanStart(span) % 6 == 0 && t.getSpanEnd(span) - t.getSpanStart(span) == 6);
			assertNotNull(((BitmapDrawable) span.getDrawable()).getBitmap());
		}
		assertEquals(1, t.getSpans(6, 12, ImageSpan.class).length);
		// The last cell of the grid deletes the whole last face code, not a single character.
		int last = faces.getAdapter().getCount() - 1;
		faces.performItemClick(null, last, last);
		assertEquals("[f001]", input.getText().toString());
		click(a, R.id.btn_send);
		ListView list = list(a.findViewById(R.id.fragment_container_im_record));
		waitFor(() -> row(list, 0) != null && row(list, 0).findViewById(R.id.msg_status).getVisibility() == View.GONE);
		// The server stores the code as text, and the shown row turns it back into a picture.
		assertEquals("[f001]", chatsOf(u.getId()).get(0).content);
		Spanned shown = (Spanned) ((TextView) row(list, 0).findViewById(R.id.msg_text)).getText();
		assertNotNull(((BitmapDrawable) shown.getSpans(0, 6, ImageSpan.class)[0].getDrawable()).getBitmap());
	}

	@Test
	public void aFaceTakesThePlaceOfTheSelectedTextAlone() {
		// The selection from 2 to 3 covers the third character, which the face code replaces while
		// the first two characters stay.
		assertEquals("好的[f001]", FaceManager.getInstance().append("好的好", "[f001]", 2, 3));
	}

	@Test
	public void aPictureFromTheGalleryOrTheCameraIsUploadedSentAndOpens() throws Exception {
		User u = loginNewUser("secret1");
		IMessageActivity a = openChat(start(MainActivity.class));
		ListView list = list(a.findViewById(R.id.fragment_container_im_record));
		click(a, R.id.btn_more);
		click(a, R.id.btn_picture);
		// With the server held, the upload's answer cannot arrive, so the sending state can be
		// checked first.
		synchronized (server) {
			// Answers the gallery request with the file, and its action must be
			// ACTION_GET_CONTENT.
			assertEquals(Intent.ACTION_GET_CONTENT, answer(a, new Intent().setData(Uri.fromFile(picture("p.png")))).getAction());
			// the message is shown and its row drawn before the upload reports its progress, as on a phone
			while (count(list) == 0)
				shadowOf(Looper.getMainLooper()).runOneTask();
			// Measures and lays out the window at its own size, so the new row's image view has a
			// size before the progress arrives.
			View root = a.getWindow().getDecorView();
			root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
			root.layout(0, 0, root.getWidth(), root.getHeight());
			ProgressImageView image = (ProgressImageView) row(list, 0).findViewById(R.id.msg_image);
			assertEquals("发送中", text(row(list, 0), R.id.msg_status));
			// Reads ProgressImageView's private mode and progress by reflection; progress can
			// reach 100 while the answer is still held back.
			assertEquals(ProgressImageView.MODE_UPLOADING, (int) ReflectionHelpers.getField(image, "mode"));
			waitFor(() -> (int) ReflectionHelpers.getField(image, "progress") == 100);
		}
		waitFor(() -> chatsOf(u.getId()).size() == 1);
		ChatLog c = chatsOf(u.getId()).get(0);
		// Type 1 marks a picture message, and its fildid names the file uploaded to the server.
		assertEquals(1, c.type);
		assertNotNull(server.getUploadedFile(c.fildid));
		waitFor(() -> row(list, 0).findViewById(R.id.msg_status).getVisibility() == View.GONE);
		// After the send is answered, the image view leaves uploading mode for mode 2.
		assertEquals(2, (int) ReflectionHelpers.getField(row(list, 0).findViewById(R.id.msg_image), "mode"));

		// Registers MediaStoreStandIn under MediaStore's authority, so the framework's call is
		// answered when the camera is given an output file.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		click(a, R.id.btn_camera);
		ShadowActivity.IntentForResult camera = shadowOf(a).peekNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test acts as the camera: it writes a picture to the EXTRA_OUTPUT path and answers
		// with no data, since the picture is already at that path.
		Files.copy(picture("c.png").toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		answer(a, null);
		waitFor(() -> chatsOf(u.getId()).size() == 2);
		String second = chatsOf(u.getId()).get(1).fildid;
		assertNotNull(server.getUploadedFile(second));
		waitFor(() -> row(list, 1) != null && row(list, 1).findViewById(R.id.msg_status).getVisibility() == View.GONE);
		row(list, 1).findViewById(R.id.msg_image).performClick();
		Intent show = nextStarted(ImageShowActivity.class);
		// Opening the second picture passes every picture in the chat as a URL, in order, with
		// index 1 selected.
		assertArrayEquals(new String[] {"http://images.example/" + c.fildid, "http://images.example/" + second},
				show.getStringArrayExtra(ImageShowActivity.DATA_URI_ARRAY));
		assertEquals(1, show.getIntExtra(ImageShowActivity.DATA_SELECTED_INDEX, -1));
	}

	@Test
	public void aHeldVoiceIsSentWithItsLengthUnlessTooShortAndPlaysWithACountDown() throws Exception {
		User u = loginNewUser("secret1");
		IMessageActivity a = openChat(start(MainActivity.class));
		ListView list = list(a.findViewById(R.id.fragment_container_im_record));
		final int[] duration = {800};
		// Every created player reports duration[0] ms: 800 for the first hold and 3000 for the
		// second.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(duration[0], 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
		View hold = a.findViewById(R.id.voice_input);
		IMessageInputFragment input = (IMessageInputFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container_im_input);
		byte[] voice = {1, 2, 3, 4};
		for (int i = 0; i < 2; i++) {
			// The first hold lasts 800 ms and is rejected as too short; the second lasts 3000 ms
			// and is sent.
			hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			assertEquals("请开始讲话", latestToast());
			// the shadowed recorder writes no file: the microphone's part
			Object recorder = ReflectionHelpers.getField(input, "recorder");
			// Writes the voice bytes to the recorder's file name, read by reflection, so the
			// upload has content.
			Files.write(new File((String) ReflectionHelpers.getField(recorder, "fileName")).toPath(), voice);
			idleFor(duration[0]);
			hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			idleFor(200);
			if (i == 0) {
				assertEquals("录音时间太短！", latestToast());
				duration[0] = 3000;
			}
		}
		waitFor(() -> chatsOf(u.getId()).size() == 1);
		ChatLog c = chatsOf(u.getId()).get(0);
		assertEquals(2, c.type);
		// The voice time is stored in seconds, so 3000 ms becomes 3.
		assertEquals(3, c.voiceTime);
		// fildid holds the full URL, and the server's file key is what follows the host prefix.
		assertArrayEquals(voice, server.getUploadedFile(c.fildid.substring("http://images.example/".length())));
		waitFor(() -> row(list, 0) != null && row(list, 0).findViewById(R.id.msg_status).getVisibility() == View.GONE);
		assertEquals(1, count(list));
		View length = row(list, 0).findViewById(R.id.msg_voice_length);
		assertEquals("3`", ((TextView) length).getText().toString());

		// Clicking the bubble plays the fildid URL and counts down once a second from 3 to 2 to 1;
		// after the 3000 ms the player has reached END and the label is back at 3.
		row(list, 0).findViewById(R.id.msg_voice_pop).performClick();
		idleFor(10);
		assertEquals(DataSource.toDataSource(c.fildid), players.get(players.size() - 1).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
		idleFor(1000);
		assertEquals("2`", ((TextView) length).getText().toString());
		idleFor(1000);
		assertEquals("1`", ((TextView) length).getText().toString());
		idleFor(1500);
		assertEquals("3`", ((TextView) length).getText().toString());
		assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return (T) f;
		return null;
	}

	/**
	 * The records screen is reached from the main screen through radio3 and then btn_jilu.
	 */
	private ServiceRecordsAcitivity openRecords(MainActivity main) {
		click(main, R.id.radio3);
		click(main, R.id.btn_jilu);
		return start(ServiceRecordsAcitivity.class, nextStarted(ServiceRecordsAcitivity.class));
	}

	@Test
	public void instantTabShowsTheLatestChatsDateAndOpensThatChatReadOnly() throws Exception {
		User u = loginNewUser("secret1");
		storeChat(u.getId(), "1", 0, "刹车有异响", null, 0);
		server.addAdviserMessage(u.getId(), "请到店检查");
		// Waits over a second so that the last message has a later send time, which the tab's row
		// must show.
		Thread.sleep(1100);
		// A 4-second voice message from id 1 to the user.
		storeChat("1", u.getId(), 2, null, "http://images.example/voice/a.amr", 4);
		String latest = chatsOf(u.getId()).get(2).sendTime;
		ServiceRecordsAcitivity r = openRecords(start(MainActivity.class));
		// The first child of the tab strip holds the tabs, and tab 1 switches the pager to page 1.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) r.findViewById(R.id.services_records_tabs)).getChildAt(0);
		assertEquals("即时咨询", ((TextView) tabs.getChildAt(1)).getText().toString());
		tabs.getChildAt(1).performClick();
		assertEquals(1, ((ViewPager) r.findViewById(R.id.service_records_content)).getCurrentItem());
		ListView list = list(fragment(r, IMMessServiceRecordsFragment.class).getView());
		waitFor(() -> row(list, 0) != null && latest.equals(text(row(list, 0), R.id.tv_date)));

		// performItemClick takes the adapter position, which counts the header views.
		list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
		Intent i = nextStarted(IMessageActivity.class);
		assertEquals("1", i.getStringExtra(IMessageActivity.PARAM_TO_ID));
		IMessageActivity a = start(IMessageActivity.class, i);
		// Opened from the records, the chat is read-only, with its input and info area hidden.
		assertEquals(View.GONE, a.findViewById(R.id.fragment_container_im_input).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.im_info).getVisibility());
		ListView chat = list(a.findViewById(R.id.fragment_container_im_record));
		waitFor(() -> row(chat, 2) != null);
		assertEquals("刹车有异响", text(row(chat, 0), R.id.msg_text));
		assertFalse(onLeft(row(chat, 0)));
		assertEquals("请到店检查", text(row(chat, 1), R.id.msg_text));
		// The adviser's text and voice sit on the left, while the user's own text is on the right.
		assertTrue(onLeft(row(chat, 1)));
		assertEquals("4`", text(row(chat, 2), R.id.msg_voice_length));
		assertTrue(onLeft(row(chat, 2)));
	}

	@Test
	public void theBigPictureScreenShowsEachImageAsAPage() {
		String[] imgs = {"http://images.example/a.jpg", "http://images.example/b.jpg"};
		ViewBigPictureActivity a = start(ViewBigPictureActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ViewBigPictureActivity.class).putExtra("imgs", imgs));
		ViewPager pager = (ViewPager) a.findViewById(R.id.pics_content);
		pager.setCurrentItem(1, false);
		assertEquals(1, pager.getCurrentItem());
		// Page 1 lies one pager width to the right of page 0.
		assertEquals(pager.getWidth(), pager.getChildAt(1).getLeft());
	}

	@Test
	public void anInquiryWithAPictureIsSubmittedListedAndShownWithItsReply() throws Exception {
		User u = loginNewUser("secret1");
		// An inquiry the user already has, which must be listed below the new one.
		server.addInquiry(u.getId(), "保养周期", "", "多久保养一次");
		MainActivity main = start(MainActivity.class);
		click(main, R.id.shouye_massage);
		MessageInquiryWriteActivity w = start(MessageInquiryWriteActivity.class, nextStarted(MessageInquiryWriteActivity.class));
		click(w, R.id.inquiry_write_submit);
		assertEquals("请填写标题", latestToast());
		type(w, R.id.inquiry_write_title, "刹车异响");
		type(w, R.id.inquiry_write_carinfo, "大众 朗逸");
		type(w, R.id.inquiry_write_content, "踩刹车时有异响");
		click(w, R.id.inquiry_write_add_image);
		answer(w, new Intent().setData(Uri.fromFile(picture("q.png"))));
		// The picked picture shows as one thumbnail before submitting.
		assertEquals(1, ((ViewGroup) w.findViewById(R.id.inquiry_write_images)).getChildCount());
		click(w, R.id.inquiry_write_submit);
		waitForToast("提交成功");
		assertTrue(w.isFinishing());

		ListView list = list(fragment(openRecords(main), MessageServiceRecordsFragment.class).getView());
		waitFor(() -> row(list, 1) != null);
		// The new inquiry comes first, and both inquiries show as unreplied.
		assertEquals("刹车异响|未回复|未回复", text(row(list, 0), R.id.tv_title) + "|" + text(row(list, 0), R.id.tv_has_reply) + "|"
				+ text(row(list, 1), R.id.tv_has_reply));
		list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
		// The row's click carries messageId, which is used to reply on the server; the detail
		// intent is consumed here without being opened.
		assertTrue(server.replyInquiry(nextStarted(InquiryRecordsActivity.class).getIntExtra("messageId", -1), "王顾问", "请检查刹车片"));
		// Opening the records again reloads the list, which now shows the inquiry as replied.
		ListView again = list(fragment(openRecords(main), MessageServiceRecordsFragment.class).getView());
		waitFor(() -> row(again, 0) != null);
		assertEquals("已回复", text(row(again, 0), R.id.tv_has_reply));
		again.performItemClick(row(again, 0), again.getHeaderViewsCount(), 0);

		InquiryRecordsActivity d = start(InquiryRecordsActivity.class, nextStarted(InquiryRecordsActivity.class));
		View dv = d.getWindow().getDecorView();
		waitFor(() -> "刹车异响".equals(text(dv, R.id.inquiry_title)));
		// The content is hidden until its toggle is clicked.
		click(d, R.id.inquiry_show_content);
		assertEquals(View.VISIBLE, d.findViewById(R.id.inquiry_content_wrap).getVisibility());
		assertEquals("大众 朗逸|踩刹车时有异响|请检查刹车片",
				text(dv, R.id.inquiry_carinfo) + "|" + text(dv, R.id.inquiry_content) + "|" + text(dv, R.id.inquiry_reply_content));
		assertTrue(text(dv, R.id.inquiry_replyer_name).startsWith("王顾问"));
		GridView pictures = (GridView) d.findViewById(R.id.inquiry_imgs);
		assertEquals(1, pictures.getAdapter().getCount());
		// The grid's adapter item is the uploaded picture's key on the server.
		assertNotNull(server.getUploadedFile((String) pictures.getAdapter().getItem(0)));
	}
}
