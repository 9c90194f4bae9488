/*
 * Serves a fixed array of fragments to a ViewPager; the page count is the array length, and
 * positions index the array directly.
 */
package com.wh.bdsd.xidada.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * ViewPager 的 adapter，每页一个Fragment
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

	private Fragment[] fragments;

	public ViewPagerAdapter(FragmentManager fm, Fragment[] fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// The pager only asks for positions below getCount, so no bounds check is needed here.
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}
}
