/*
 * Supplies a ViewPager with one ImageShowFragment per string in a list that callers fill through
 * getUris(); FragmentStatePagerAdapter keeps fragments only for pages near the current one and
 * saves the state of the rest.
 */
package com.valneria.aichegoUser.imageshow;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per image URL or local path, in the order of getUris().
 */
public class ImageShowFragmentAdapter extends FragmentStatePagerAdapter {
	private List<String> uris = new ArrayList<String>();

	public ImageShowFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Returns the live list, not a copy, so after editing it callers must call
	 * notifyDataSetChanged() before the pager shows the change.
	 */
	public List<String> getUris() {
		return uris;
	}

	@Override
	public Fragment getItem(int position) {
		return ImageShowFragment.newInstance(uris.get(position));
	}

	@Override
	public int getCount() {
		return uris.size();
	}
}
