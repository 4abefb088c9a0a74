/*
 * Tests the car picker in CarChoseActivity, which leads from brand to series to model. Each step
 * is a fragment holding a pull-to-refresh list, and the step whose fragment is not hidden is the
 * current one. pick waits for a named row on the current list and clicks it, because rows load
 * from the server. The tests cover the letter index bar, clearing a chosen series or brand, a
 * model list that failed to load, and a request for a brand alone; each reads its choice from the
 * activity's result intent.
 */
package com.valneria.aichegoUser.CarChose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valneria.aichegoUser.AppTestBase;
import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.CarChose.adapter.Label;
import com.valneria.aichegoUser.entity.CarBrand;
import com.valneria.aichegoUser.entity.CarCategory;
import com.valneria.aichegoUser.entity.CarModel;
import com.valneria.aichegoUser.utils.LoadingDialog;

import org.junit.Test;

public class CarChoseActivityTest extends AppTestBase {

	/** The shown list of the picker's visible step. */
	private static ListView list(Activity a) {
		// The first fragment that is not hidden is taken as the current step; the method returns
		// null while none is visible.
		for (android.support.v4.app.Fragment f : ((CarChoseActivity) a).getSupportFragmentManager().getFragments()) {
			if (f != null && !f.isHidden()) {
				return ((PullToRefreshListView) f.getView().findViewById(R.id.base_list_listview)).getRefreshableView();
			}
		}
		return null;
	}

	/** Waits for a row with this label on the visible step and clicks it. */
	public static void pick(Activity a, final String label) {
		final int[] at = {-1};
		waitFor(() -> {
			ListView l = list(a);
			for (int i = 0; l != null && i < l.getCount(); i++) {
				Object o = l.getItemAtPosition(i);
				// Letter header rows are skipped, so only real brands, series or models can match
				// the label.
				if (o instanceof Label && !((Label) o).isLabelHeader && label.equals(name(o))) {
					at[0] = i;
					return true;
				}
			}
			return false;
		});
		ListView l = list(a);
		// The row's child view index is its adapter position minus the first visible position, so
		// the row must be laid out on screen to be clicked.
		l.performItemClick(l.getChildAt(at[0] - l.getFirstVisiblePosition()), at[0], l.getItemIdAtPosition(at[0]));
		// Lets the click's work run, such as the request for the next step.
		settle(100);
	}

	/**
	 * The item is a CarBrand or a CarCategory depending on the step; any other item is cast to
	 * CarModel.
	 */
	private static String name(Object o) {
		return o instanceof CarBrand ? ((CarBrand) o).getBrandname()
				: o instanceof CarCategory ? ((CarCategory) o).getCategoryName() : ((CarModel) o).getSeryname();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void choosesBrandSeriesAndModelWithTheLetterBarAndClearing() {
		CarChoseActivity a = start(CarChoseActivity.class);
		final ListView brands = list(a);
		waitFor(() -> brands.getCount() > 4);
		// touching "D" on the bar shows it and selects the D header row
		View bar = a.findViewById(R.id.letter_index_bar);
		// The bar is treated as 26 equal letter slots, and 3.5 slots down is the middle of the
		// fourth, D; for a 520-pixel bar that gives y = 70.
		float y = bar.getHeight() * 3.5f / 26;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		settle(50);
		assertEquals("D", text(a, R.id.letter_toast));
		assertEquals(View.VISIBLE, a.findViewById(R.id.letter_toast).getVisibility());
		// The touch moves the brand list's selection onto D's header row.
		CarBrand header = (CarBrand) brands.getItemAtPosition(brands.getSelectedItemPosition());
		assertTrue(header.isLabelHeader);
		assertEquals("D", header.getLabel());

		pick(a, "大众");
		assertEquals("大众", text(a, R.id.carbrand_name));
		pick(a, "朗逸");
		assertEquals("朗逸", text(a, R.id.carcategory_name));
		// clearing the series goes back to the series step, clearing the brand to the brand step
		click(a, R.id.btn_close_selected_seriserecond);
		// Clearing the series hides its chip but keeps the brand; clearing the brand as well
		// brings back the brand step.
		assertEquals(View.GONE, a.findViewById(R.id.selected_car_category).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.selected_car_brand).getVisibility());
		click(a, R.id.btn_close_selected_carbrand);
		assertEquals(View.GONE, a.findViewById(R.id.selected_car_brand).getVisibility());

		pick(a, "本田");
		pick(a, "雅阁");
		pick(a, "2014款 2.4L 豪华版");
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent data = shadowOf(a).getResultIntent();
		// The ids come from the server's car data, and all three levels are returned together.
		assertEquals(812, ((CarModel) data.getSerializableExtra("data_car_model")).getId());
		assertEquals("雅阁", ((CarCategory) data.getSerializableExtra("data_car_category")).getCategoryName());
		assertEquals("本田", ((CarBrand) data.getSerializableExtra("data_car_brand")).getBrandname());
	}

	@Test
	public void aSeriesWhoseModelsFailedShowsNoOtherModelsAndAsksAgain() {
		CarChoseActivity a = start(CarChoseActivity.class);
		pick(a, "大众");
		pick(a, "朗逸");
		waitFor(() -> list(a).getCount() > 0);
		click(a, R.id.btn_close_selected_seriserecond);
		// Offline, the second series' models fail to load; the list must then be empty and must
		// not keep the first series' models.
		offline(() -> {
			pick(a, "速腾");
			waitFor(() -> !LoadingDialog.BUILDER.isShowing());
		});
		// The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter, so the wrapped
		// count is the models alone.
		assertEquals(0, ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter().getCount());
		// Choosing the series again while online asks the server anew, and its models appear.
		click(a, R.id.btn_close_selected_seriserecond);
		pick(a, "速腾");
		pick(a, "2015款 1.4T 自动舒适型");
		assertEquals(1521, ((CarModel) shadowOf(a).getResultIntent().getSerializableExtra("data_car_model")).getId());
	}

	@Test
	public void askedForABrandReturnsTheBrandAlone() {
		// With REQUEST_DATA set to data_car_brand, the picker finishes at the brand step and puts
		// only the brand into the result.
		CarChoseActivity a = start(CarChoseActivity.class, new Intent().putExtra("REQUEST_DATA", "data_car_brand"));
		pick(a, "奥迪");
		assertTrue(a.isFinishing());
		Intent data = shadowOf(a).getResultIntent();
		assertEquals(3, ((CarBrand) data.getSerializableExtra("data_car_brand")).getBrandid());
		assertNull(data.getSerializableExtra("data_car_model"));
	}
}
