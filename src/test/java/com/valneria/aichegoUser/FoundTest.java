/*
 * Drives the Found tab and the article detail screen against the shared test server. Each list
 * test changes the server's article count and puts it back to -1 in a finally block, so a failed
 * assertion cannot leave 0 or 23 articles for later tests. rows counts only data rows. foundTab
 * reaches the fragment through MainActivity. shareBy and install drive the share dialog, where
 * whether QQ or WeChat is registered with the package manager decides which toast a share way
 * gives.
 */
package com.valneria.aichegoUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valneria.aichegoUser.Found.FoundDetailActivity;
import com.valneria.aichegoUser.Found.FoundListFragment;
import com.valneria.aichegoUser.share.ShareDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

public class FoundTest extends AppTestBase {

	/**
	 * Counts data rows only: with one header and one footer around 20 articles, getCount is 22 and
	 * this returns 20.
	 */
	static int rows(PullToRefreshListView p) {
		ListView lv = p.getRefreshableView();
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static FoundListFragment foundTab() {
		MainActivity a = start(MainActivity.class);
		click(a, R.id.radio2);
		// get throws NoSuchElementException if the tab click did not add a FoundListFragment.
		return (FoundListFragment) a.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof FoundListFragment).findFirst().get();
	}

	/** Taps a share way in the share dialog that the share icon opened and waits for its toast. */
	static void shareBy(int button, String toast) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ShareDialog && d.isShowing());
		// Clears recorded toasts first, so the toast from the previous share way is no longer
		// recorded when the wait starts.
		org.robolectric.shadows.ShadowToast.reset();
		d.findViewById(button).performClick();
		waitForToast(toast);
	}

	static void install(String packageName) {
		PackageInfo p = new PackageInfo();
		p.packageName = packageName;
		// Registers the package with Robolectric's package manager, which is how the share steps
		// below find QQ or WeChat installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
	}

	@Test
	public void articlesComeTwentyAPageAndOpenTheirDetail() {
		server.setArticleCount(23);
		try {
			FoundListFragment f = foundTab();
			PullToRefreshListView list = f.getPullToRefreshListView();
			// 23 articles arrive as a page of 20, and one pull-up brings the remaining 3.
			waitFor(() -> rows(list) == 20);
			f.onPullUpToRefresh(list);
			waitFor(() -> rows(list) == 23);
			// A third request, past the last article, must answer with the toast checked below.
			f.onPullUpToRefresh(list);
			assertEquals("已无更多内容", latestToast());
			ListView lv = list.getRefreshableView();
			// Position header count + 21 is the 22nd data row, so the test expects the article
			// with id "22".
			lv.performItemClick(null, lv.getHeaderViewsCount() + 21, 0);
			assertEquals("22", nextStarted(FoundDetailActivity.class).getStringExtra("id"));
		} finally {
			server.setArticleCount(-1);
		}
	}

	@Test
	public void noArticlesSaySo() {
		server.setArticleCount(0);
		try {
			foundTab();
			waitForToast("还没有任何数据哟");
		} finally {
			server.setArticleCount(-1);
		}
	}

	@Test
	public void aRefreshThatFindsNoArticlesEmptiesTheList() {
		FoundListFragment f = foundTab();
		PullToRefreshListView list = f.getPullToRefreshListView();
		waitFor(() -> rows(list) > 0);
		server.setArticleCount(0);
		try {
			f.onPullDownToRefresh(list);
			waitForToast("还没有任何数据哟");
			assertEquals(0, rows(list));
		} finally {
			server.setArticleCount(-1);
		}
	}

	@Test
	public void detailShowsTheArticleAndSharesItEachWay() {
		FoundDetailActivity a = start(FoundDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FoundDetailActivity.class).putExtra("id", "1"));
		TextView title = (TextView) a.findViewById(R.id.title);
		waitFor(() -> "冬季爱车保养要点".equals(title.getText().toString()));
		assertEquals("2015-06-01", ((TextView) a.findViewById(R.id.date)).getText().toString());
		assertTrue(shadowOf((android.webkit.WebView) a.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data
				.contains("防冻液的冰点"));

		View share = ((LinearLayout) a.findViewById(R.id.actionbar_right_layout)).getChildAt(0);
		// Clicks again on each poll until a ShareDialog is the latest dialog.
		waitFor(() -> {
			share.performClick();
			return ShadowDialog.getLatestDialog() instanceof ShareDialog;
		});
		shareBy(R.id.btn_share_by_wechat, "未安装微信客户端");
		shareBy(R.id.btn_share_by_wechatfriends, "未安装微信客户端");
		shareBy(R.id.btn_share_by_qq, "未安装QQ客户端");
		// Weibo gets no client check here, so it goes on to the share itself and reports a cancel.
		shareBy(R.id.btn_share_by_weibo, "取消分享");
		install("com.tencent.mobileqq");
		shareBy(R.id.btn_share_by_qq, "取消分享");
		install("com.tencent.mm");
		// With WeChat installed and the share result set to complete, the WeChat way reports
		// success; finally clears the result for later tests.
		ShareSDK.setShareResultForTest(Wechat.NAME, "complete");
		try {
			shareBy(R.id.btn_share_by_wechat, "分享成功");
		} finally {
			ShareSDK.setShareResultForTest(Wechat.NAME, null);
		}
	}
}
