/*
 * Shows a swipeable ad carousel with a row of radio-button dots that marks the current banner. The
 * constructors inflate the layout, find the ViewPager and a hidden dot group, and attach a page
 * listener. setBanner then builds one dot per banner, shows the dots and installs an
 * ADPagerAdapter. When a page is selected, the listener maps the pager position back into the
 * banner list to check the matching dot, so it relies on setBanner having set the adapter.
 */
package com.valneria.aichegoUser.view.ADbanner;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.valneria.aichegoUser.R;
import com.valneria.aichegoUser.entity.Banner;

import java.util.List;

public class ADBanner extends RelativeLayout {
	private ViewPager viewpager;  
	private RadioGroup points;
	ADPagerAdapter adapter;

	public ADBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initial(context);
	}

	public ADBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		initial(context);
	}

	public ADBanner(Context context) {
		super(context);
		initial(context);
	}

	private void initial(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_ad_banner, this);
		viewpager = (ViewPager) findViewById(R.id.ad_viewpager);
		points = (RadioGroup) findViewById(R.id.ad_points);
		// The dots stay hidden until setBanner supplies data.
		points.setVisibility(View.GONE);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The pager position runs far past the list length, so the remainder picks the
				// dot: with 3 banners, position 7 checks the dot whose id is 1.
				points.check(position%adapter.getDataCount());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	public void setBanner(FragmentManager fm, List<Banner> banners) {
		// Clearing first stops repeat calls from stacking old dots on new ones.
		points.removeAllViews();
		for (int i = 0; i < banners.size(); i++) {
			 RadioButton rb =(RadioButton)LayoutInflater.from(getContext()).inflate(R.layout.custom_radiobutton_point, null);
			 // The id equals the banner index, so check(position % count) can find this dot.
			 rb.setId(i);
			 points.addView(rb);
		}
		points.setVisibility(View.VISIBLE);
		adapter=new ADPagerAdapter(fm, banners);
		viewpager.setAdapter(adapter);
		viewpager.setCurrentItem(0);
	}
}
