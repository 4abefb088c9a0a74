/*
 * Supplies ViewPager pages from a list of fragments that addFragment fills. Page order is
 * insertion order, and the page count is the list size.
 */
package com.valneria.aichegoUser.Consultation.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FaceFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> pageViews = null;

    public FaceFragmentAdapter(FragmentManager fm) {
        super(fm);
        pageViews = new ArrayList<Fragment>();
    }

    /**
     * Pages are only ever appended, so position i stays the i-th fragment added.
     */
    public void addFragment(Fragment f) {
        pageViews.add(f);
    }

    @Override
    public Fragment getItem(int position) {
        return pageViews.get(position);
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }
}
