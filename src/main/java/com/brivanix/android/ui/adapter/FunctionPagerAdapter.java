/*
 * Fragment pager over the given fragments by position. FragmentPagerAdapter calls getItem only
 * when it has no fragment for that position yet, so the listed instances are used as given.
 */
package com.brivanix.android.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager over the given fragments, in list order.
 */
public class FunctionPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragmentList;

    public FunctionPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
