/*
 * Helpers for tests of screens reached from the my tab. They reach screens through MainActivity
 * and read views by id. They flatten list rows and their children into one text and pick out the
 * dialog currently showing. They also call the server API directly for setup. Subclasses open a
 * screen through the tab and compare rows through row and texts. They combine shown with waitFor
 * to react to dialogs.
 */
package com.valneria.aichegoUser.my;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.valneria.aichegoUser.AppTestBase;
import com.valneria.aichegoUser.MainActivity;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.net.MyHttpUtils;
import com.valneria.aichegoUser.net.callback.StringRequestCallBack;

import org.robolectric.shadows.ShadowDialog;


/** Screens opened from the "my" tab. */
public abstract class MyTabTestBase extends AppTestBase {

	/** Opens the "my" tab, clicks the item and builds the screen it starts. */
	protected <T extends Activity> T fromMyTab(int item, Class<T> type) {
		// Each call starts a new MainActivity, selects radio3 and clicks item. The target is then
		// built from the intent that click recorded.
		MainActivity m = start(MainActivity.class);
		click(m, R.id.radio3);
		click(m, item);
		return start(type, nextStarted(type));
	}

	/**
	 * The right-hand action of the tested screens is the first child of actionbar_right_layout.
	 */
	protected static void clickRight(Activity a) {
		((ViewGroup) a.findViewById(R.id.actionbar_right_layout)).getChildAt(0).performClick();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts of a view and its children, joined by "|". */
	protected static String texts(View v) {
		// Visits children depth-first in order, so a row with a price, a name and a time yields
		// "￥15|过期券|使用时间:...|".
		if (v instanceof ViewGroup) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
			return sb.toString();
		}
		// Only visible TextViews add "text|". Visibility is checked on TextViews alone, so a
		// visible TextView inside a hidden group still counts.
		return v instanceof TextView && v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + "|" : "";
	}

	protected static int rows(ListView lv) {
		// Counts data rows only: an adapter count of 12 with 1 header and 1 footer gives 10.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	protected static View row(ListView lv, int i) {
		// The position is offset past the headers, and no convertView is passed, so each call asks
		// the adapter for a new row view.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	protected static <T extends Dialog> T shown(Class<T> type) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null unless the latest dialog is of the given type and still showing, so a
		// dismissed or different dialog counts as no dialog.
		return type.isInstance(d) && d.isShowing() ? type.cast(d) : null;
	}

	/** Calls the server's API as a setup step; returns its "data", or "fail" and the info. */
	protected static String api(String path, String... kv) {
		RequestParams rp = new RequestParams();
		// kv alternates keys and values. An odd length throws on kv[i + 1].
		for (int i = 0; i < kv.length; i += 2) {
			rp.addBodyParameter(kv[i], kv[i + 1]);
		}
		// Stays null until a callback runs. A success stores the data, and a failure stores "fail
		// " plus the info, so the wait ends on the first answer either way.
		final String[] out = { null };
		MyHttpUtils.newIns().post(path, rp, new StringRequestCallBack() {
			@Override
			public void onSuccess(int code, String data) {
				out[0] = data;
			}

			@Override
			public void onFailure(int code, String info) {
				out[0] = "fail " + info;
			}
		});
		waitFor(() -> out[0] != null);
		return out[0];
	}
}
