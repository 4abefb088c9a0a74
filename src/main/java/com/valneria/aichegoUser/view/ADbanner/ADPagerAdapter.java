/*
 * Supplies one AdvertisementFragment per pager page and cycles over the banner list so that the
 * pages repeat.
 */
package com.valneria.aichegoUser.view.ADbanner;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valneria.aichegoUser.entity.Banner;

import java.util.List;

public class ADPagerAdapter extends FragmentStatePagerAdapter {
	private List<Banner> adItems;
	public ADPagerAdapter(FragmentManager fm,List<Banner> adItems) {
		super(fm);
		this.adItems=adItems;
	}

	@Override
	public Fragment getItem(int position) {
		// Each page maps to banner position % size, so page 5 with 2 banners uses banner 1. That
		// banner's picture id is appended to a fixed image host and passed along with the banner's
		// link.
		return adItems!=null&&adItems.size()>0?
				AdvertisementFragment.newInstance("http://img.example/"+adItems.get(position%adItems.size()).getPictureid(), adItems.get(position%adItems.size()).getLink()):null;
	}
	public int getDataCount(){
		return adItems.size();
	}

	// A very large count lets the pager loop endlessly over the banners
	@Override
	public int getCount() {
		return adItems!=null&&adItems.size()>0?Integer.MAX_VALUE:0;
	}

}
