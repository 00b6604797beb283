/*
 * Pager adapter over a fixed list of ready-made views, one page per day, with titles from a
 * parallel list. Pages are attached to and detached from the container as the pager asks.
 */
package com.brivanix.android.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager whose pages are the given views, one a day; the page titles are the dates.
 */
public class AgendaPagerAdapter extends PagerAdapter {

    private List<View> viewList;

    private List<String> titleList;

    /**
     * The lists are paired by index. getCount uses only the view list, so a shorter title list
     * fails in getPageTitle.
     */
    public AgendaPagerAdapter(List<View> viewList, List<String> titleList) {
        this.viewList = viewList;
        this.titleList = titleList;
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(viewList.get(position));
        return viewList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the list keeps it, so the same view is added back when the page
        // returns.
        container.removeView(viewList.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}
