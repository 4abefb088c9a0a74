/*
 * Displays a set of image URLs full screen, one per swipeable page. onCreate reads the URLs from
 * the intent and builds one ImageView per URL, which BitmapUtils fills asynchronously. It then
 * gives these ready-made views to an inline PagerAdapter that only attaches and detaches them.
 */
package com.valneria.aichegoUser.servicerecrod;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.utils.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图Activity
 */
public class ViewBigPictureActivity extends Activity {
	@ViewInject(R.id.pics_content)
	private ViewPager pager;
	private BitmapUtils bmpUtils;
	private String[] imgs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_bigpicture);
		// The intent must carry a String array under "imgs"; the loop below iterates it directly,
		// so a missing extra makes it throw NullPointerException.
		imgs = getIntent().getStringArrayExtra("imgs");
		// Injection runs after setContentView so the pics_content ViewPager exists to be found.
		ViewUtils.inject(this);
		bmpUtils = BitmapHelp.getBitmapUtils();
		// The same placeholder is shown while an image loads and when loading fails.
		bmpUtils.configDefaultLoadingImage(R.drawable.loading_img_674x314);
		bmpUtils.configDefaultLoadFailedImage(R.drawable.loading_img_674x314);
		final List<ImageView> pages = new ArrayList<ImageView>();
		for(String url : imgs) {
			ImageView imageview = new ImageView(this);
			imageview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		    bmpUtils.display(imageview, url);
			// Pages are kept in array order; the adapter below adds each to the ViewPager.
			pages.add(imageview);
		}
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself, so an identity comparison matches
				// a view to its key.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Views are only detached; the pages list still holds them, so returning to a
				// position re-adds the same view.
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		
		
	}
}
