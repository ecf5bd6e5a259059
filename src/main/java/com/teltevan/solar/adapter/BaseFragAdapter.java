/*
 * FragmentPagerAdapter base whose subclasses supply only the pages and the page count, through
 * getSubItem and getSubCount. It keeps mFragments keyed by position: a fragment is added when the
 * pager instantiates it and removed when the pager destroys it, so subclasses can reach the
 * fragment that is currently live for a page.
 */
package com.teltevan.solar.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public abstract class BaseFragAdapter extends FragmentPagerAdapter {

	protected static final String TAG = "colin";
	protected SparseArray<Fragment> mFragments = new SparseArray<Fragment>();
	protected Context mContext;

	public BaseFragAdapter(FragmentManager fm, int behavior) {
		super(fm, behavior);
	}

	@Override
	public Fragment getItem(int position) {
		return getSubItem(position);
	}

	@Override
	public int getCount() {
		return getSubCount();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The manager may return a fragment it re-attached rather than a new one from getItem, so
		// the map records the instance actually shown.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		mFragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removed before super so the map never holds a fragment the manager is tearing down.
		mFragments.remove(position);
		super.destroyItem(container, position, object);
	}

	protected abstract Fragment getSubItem(int position);

	protected abstract int getSubCount();
}
