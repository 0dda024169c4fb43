package com.selrivo.view;

import android.support.v4.view.ViewPager;

/**
 * Page-change listener for a ViewPager that can be attached to a pager, told to refresh, moved to
 * an item, and given another listener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void notifyDataSetChanged();

    void setCurrentItem(int i);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener);

    void setViewPager(ViewPager viewPager);

    void setViewPager(ViewPager viewPager, int i);
}
