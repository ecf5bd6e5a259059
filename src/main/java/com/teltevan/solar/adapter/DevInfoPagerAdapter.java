/*
 * PagerAdapter that pages through the root views of the given fragments, captured once in the
 * constructor, with titles from the a_tab_title string array. Because it holds views rather than
 * fragments, each fragment's view must already exist when the adapter is built.
 */
package com.teltevan.solar.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.teltevan.solar.AppContext;
import com.teltevan.solar.R;

import java.util.ArrayList;
import java.util.List;

public class DevInfoPagerAdapter extends PagerAdapter {

	private List<View> mViews = new ArrayList<>();
	private String[] mTabTitles;

	public DevInfoPagerAdapter(List<Fragment> fragments) {
		for (Fragment fragment : fragments) {
			// Fragment.getView returns null until the fragment has created its view, so the
			// adapter needs fragments whose views are already inflated.
			mViews.add(fragment.getView());
		}
		mTabTitles = AppContext.getInstance().getResources().getStringArray(R.array.a_tab_title);
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity comparison is
		// enough here.
		return view == object;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Gives an empty title when the array has no entries; otherwise it indexes by page
		// position, so titles must be listed in the same order as the fragments.
		return mTabTitles.length > 0 ? mTabTitles[position] : "";
	}

	public String[] getTabTitles() {
		return mTabTitles;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mViews.get(position));
		return mViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mViews.get(position));
	}
}
