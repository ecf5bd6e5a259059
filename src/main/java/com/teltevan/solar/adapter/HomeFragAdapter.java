/*
 * Pager adapter whose page count is the size of the given SparseArray of fragments, built on
 * BaseFragAdapter with only the current fragment resumed.
 */
package com.teltevan.solar.adapter;

import android.content.Context;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * viewpager adapter
 */
public class HomeFragAdapter extends BaseFragAdapter {
    public HomeFragAdapter(Context context, SparseArray<Fragment> fragments, FragmentManager fragmentManager) {
        // Chains to the two-argument constructor first, then stores the context and fragment array
        // used by getSubCount.
        this(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mContext = context;
        this.mFragments = fragments;
    }

    public HomeFragAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @Override
    protected int getSubCount() {
        return mFragments.size();
    }

    @Override
    protected Fragment getSubItem(int position) {
        return null;
    }
}
