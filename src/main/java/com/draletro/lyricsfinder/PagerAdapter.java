/*
 * Supplies the two pages of a view pager: position 0 gets a new One and position 1 a new Three,
 * made fresh each time the pager asks.
 */
package com.draletro.lyricsfinder;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class PagerAdapter extends FragmentStatePagerAdapter {
	final int PAGE_COUNT = 2;
	String lang;
	Context c;
	private SharedPreferences sp;

	public PagerAdapter(FragmentManager fm, Context cc) {
		super(fm);
		this.c = cc;
	}

	@Override
	public Fragment getItem(int position) {

		// Any other position would get this plain Fragment, but PAGE_COUNT of 2 keeps the pager
		// from asking.
		Fragment fragment = new Fragment();
		switch (position) {

		case 0:
			fragment = new One();
			break;

		case 1:
			fragment = new Three();
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// No page shows a title.
		return null;
	}

}
