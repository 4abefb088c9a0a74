/*
 * Tests the voucher list, binding another user's invitation code, and the invitation sharing
 * screen, each opened from the my tab through MyTabTestBase. Vouchers are added on the server with
 * a name, an amount and a fourth value, -1 for the expired one. They are then checked row by row
 * through their texts and status icon, paged, and deleted in the list's edit mode, and the
 * server's records confirm which ones were marked deleted. Sharing depends on packages registered
 * with the shadow package manager and on forced ShareSDK results, which a finally block clears.
 */
package com.valneria.aichegoUser.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.entity.User;
import com.valneria.aichegoUser.my.YouHui.Daijinquan.MyDaijinquanActivity;
import com.valneria.aichegoUser.my.YouHui.YouHuiChanceActivity;
import com.valneria.aichegoUser.my.YouHui.YouhuiActivity;
import com.valneria.aichegoUser.view.ConfirmDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stub.server.Model.Voucher;

public class CouponTest extends MyTabTestBase {

	private static int statusIcon(View row) {
		ImageView i = (ImageView) row.findViewById(R.id.daijinquan_status_image);
		// Returns the resource id the status image was created from, or 0 when the image is
		// hidden. So 0 means an unused, valid voucher that shows no badge.
		return i.getVisibility() == View.VISIBLE ? shadowOf(i.getDrawable()).getCreatedFromResId() : 0;
	}

	@Test
	public void vouchersShowTheirStatePageAndDelete() {
		User u = loginNewUser("secret1");
		// Nine vouchers of 5, one of 20 set to status 2, and one of 15 created with -1, which
		// shows as expired. Together with the new user's own voucher that makes 12.
		for (int i = 0; i < 9; i++) server.addVoucher(u.getId(), "券" + i, 5, 10);
		server.addVoucher(u.getId(), "已用券", 20, 10).status = 2;
		Voucher old = server.addVoucher(u.getId(), "过期券", 15, -1);
		MyDaijinquanActivity a = fromMyTab(R.id.btn_daijinquan, MyDaijinquanActivity.class);
		ListView lv = a.getPullToRefreshListView().getRefreshableView();
		// The first page holds 10 rows, newest first: row 0 is the expired voucher, row 1 the used
		// one and row 2 券8.
		waitFor(() -> rows(lv) == 10);
		// The time text shows only the first 10 characters of the start and end times.
		assertEquals("￥15|过期券|使用时间:" + old.useStarttime.substring(0, 10) + "-" + old.useEndtime.substring(0, 10) + "|",
				texts(row(lv, 0)));
		assertEquals(R.drawable.icon_daijinquan_outtime, statusIcon(row(lv, 0)));
		assertEquals(R.drawable.icon_daijinquan_used, statusIcon(row(lv, 1)));
		assertEquals(0, statusIcon(row(lv, 2)));
		// Pull-up loading is enabled because more rows remain.
		assertTrue(a.getPullToRefreshListView().getMode().showFooterLoadingLayout());
		a.onPullUpToRefresh(a.getPullToRefreshListView());
		// The second page brings the last 2, for 12 rows. Row 11, the oldest, is the new user's
		// voucher of 10.
		waitFor(() -> rows(lv) == 12);
		assertTrue(texts(row(lv, 11)).startsWith("￥10|新用户洗车券|"));
		// Puts the list into its refreshing state so the wait below shows that the end-of-list
		// path also ends it.
		a.getPullToRefreshListView().setRefreshing(false);
		a.onPullUpToRefresh(a.getPullToRefreshListView());
		assertEquals("已无更多内容", latestToast());
		waitFor(() -> !a.getPullToRefreshListView().isRefreshing());

		// The right action switches to edit mode: its text becomes "取消", and the delete button and
		// the row checkboxes appear.
		clickRight(a);
		assertEquals("取消", ((TextView) ((android.view.ViewGroup) a.findViewById(R.id.actionbar_right_layout)).getChildAt(0)).getText());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_delete).getVisibility());
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.checkbox).getVisibility());
		click(a, R.id.btn_delete);
		assertEquals("请选择需要删除的代金券", latestToast());
		// The used voucher at row 1 is deleted without a question. Row 1 then holds 券8, which is
		// unused, so deleting it first asks for confirmation.
		row(lv, 1).findViewById(R.id.checkbox).performClick();
		click(a, R.id.btn_delete);
		waitForToast("删除成功");
		waitFor(() -> !texts(row(lv, 1)).contains("已用券"));
		row(lv, 1).findViewById(R.id.checkbox).performClick();
		click(a, R.id.btn_delete);
		ConfirmDialog d = shown(ConfirmDialog.class);
		assertEquals("有未使用过的代金券，确定删除？", ((TextView) d.findViewById(R.id.dialog_message)).getText().toString());
		d.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> !texts(row(lv, 1)).contains("券8"));
		// 12 - 2 = 10 rows remain. In the server's list, index 0 is the new user's voucher, 1 to 9
		// are 券0 to 券8, 10 is the used one and 11 the expired one, so only indexes 9 and 10 are
		// marked deleted.
		assertEquals(10, rows(lv));
		List<Voucher> all = server.getVouchers(u.getId());
		assertTrue(all.get(9).deleted && all.get(10).deleted && !all.get(8).deleted && !all.get(11).deleted);
	}

	@Test
	public void aFailedVoucherLoadEndsTheRefresh() {
		loginNewUser("secret1");
		MyDaijinquanActivity a = fromMyTab(R.id.btn_daijinquan, MyDaijinquanActivity.class);
		// The new user's single voucher marks the first load as done. Offline, the pull-down must
		// then end its refresh with the network toast.
		waitFor(() -> rows(a.getPullToRefreshListView().getRefreshableView()) == 1);
		offline(() -> {
			a.getPullToRefreshListView().setRefreshing(false);
			a.onPullDownToRefresh(a.getPullToRefreshListView());
			waitFor(() -> !a.getPullToRefreshListView().isRefreshing());
		});
		assertEquals("网络状态不好，请检查网络", latestToast());
	}

	@Test
	public void bindsAnotherUsersInvitationCodeOnce() {
		// The inviter is added directly on the server so its invitation code is known.
		stub.server.Model.User inviter = server.addUser(newPhone(), "secret1");
		User u = loginNewUser("secret1");
		YouhuiActivity a = fromMyTab(R.id.btn_youhui, YouhuiActivity.class);
		// An empty code and an unknown code are refused. The inviter's code binds, sets inviterId
		// and brings the inviter's vouchers to 2, and binding the same code again is refused.
		clickRight(a);
		assertEquals("请填写优惠码", latestToast());
		type(a, R.id.editText1, "XYZ999");
		clickRight(a);
		waitForToast("优惠码不存在");
		type(a, R.id.editText1, inviter.invitationCode);
		clickRight(a);
		waitForToast("绑定成功");
		assertEquals(inviter.id, server.getUserByPhone(u.getUsername()).inviterId);
		assertEquals(2, server.getVouchers(inviter.id).size());
		type(a, R.id.editText1, inviter.invitationCode);
		clickRight(a);
		waitForToast("已使用过的优惠码");
	}

	@Test
	public void invitationCodeShowsItsRuleAndIsShared() {
		User u = loginNewUser("secret1");
		// The code comes from the server record, and the test waits until the screen displays it.
		String code = server.getUserByPhone(u.getUsername()).invitationCode;
		YouHuiChanceActivity a = fromMyTab(R.id.btn_youhuijihui, YouHuiChanceActivity.class);
		waitFor(() -> code.equals(text(a, R.id.youhui_code)));

		TextView info = (TextView) a.findViewById(R.id.youhui_information);
		((Spanned) info.getText()).getSpans(0, info.length(), ClickableSpan.class)[0].onClick(info);
		Dialog rule = ShadowDialog.getLatestDialog();
		assertTrue(rule.isShowing() && texts(rule.getWindow().getDecorView()).contains("优惠规则"));
		rule.findViewById(R.id.btn_ok).performClick();
		assertFalse(rule.isShowing());

		click(a, R.id.btn_share_by_sms);
		// The SMS share must start ACTION_SENDTO with the code in sms_body. The email share must
		// start a chooser whose EXTRA_INTENT text holds the code.
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains(code));
		click(a, R.id.btn_share_by_email);
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		assertTrue(((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(code));

		// Before any install, QQ reports its client missing. Once both packages are registered, QQ
		// with no forced result gives a cancel, Wechat forced to complete gives success, and
		// SinaWeibo forced to error gives failure.
		click(a, R.id.btn_share_by_qq);
		assertEquals("未安装QQ客户端", latestToast());
		install("com.tencent.mobileqq");
		install("com.tencent.mm");
		ShareSDK.setShareResultForTest(Wechat.NAME, "complete");
		ShareSDK.setShareResultForTest(SinaWeibo.NAME, "error");
		try {
			click(a, R.id.btn_share_by_qq);
			assertEquals("取消分享", latestToast());
			click(a, R.id.btn_share_by_wechat);
			assertEquals("分享成功", latestToast());
			click(a, R.id.btn_share_by_weibo);
			assertEquals("分享失败", latestToast());
		} finally {
			ShareSDK.setShareResultForTest(Wechat.NAME, null);
			ShareSDK.setShareResultForTest(SinaWeibo.NAME, null);
		}
	}

	private static void install(String pkg) {
		// Registers a minimal PackageInfo with the shadow package manager, so package lookups for
		// pkg find it.
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
	}
}
