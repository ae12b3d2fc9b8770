/*
 * Backs a ViewPager with a fixed list of already built page views. Each page is added to the
 * container when the pager asks for it and removed when the pager drops it. The view itself serves
 * as the page key, which is why isViewFromObject compares by identity.
 */
package com.lanrato.h5gamessdk.floatview;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of the float menu: one prepared view (a menu grid) per page.
 */
public class FloatViewPageAdapter extends PagerAdapter {

    private final ArrayList<View> pages;

    public FloatViewPageAdapter(ArrayList<View> pages) {
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        this.pages = pages == null ? new ArrayList<View>() : pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
