/*
 * Keeps a tab row and a ViewPager of fragments in step. A tab click calls setCurrentItem, which
 * moves both; a page change from swiping reaches onPageSelected, which moves the tab and tells the
 * optional page-change listener the previous and new index. setAdapter must be called before the
 * tabs or pages show anything.
 */
package com.lorbefen.mall.custom.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Binds a ScrollIndicatorView to a ViewPager of fragments: a tab click turns the page, a page
 * change selects the tab.
 */
public class IndicatorViewPager {

    public interface OnIndicatorPageChangeListener {
        void onIndicatorPageChange(int preItem, int currentItem);
    }

    /**
     * One adapter gives both the tab views and the fragments; its inner FragmentPagerAdapter takes
     * page count and fragments from the abstract methods.
     */
    public static abstract class IndicatorFragmentPagerAdapter {
        private final FragmentPagerAdapter pagerAdapter;

        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
                @Override
                public Fragment getItem(int position) {
                    return getFragmentForPage(position);
                }

                @Override
                public int getCount() {
                    return IndicatorFragmentPagerAdapter.this.getCount();
                }
            };
        }

        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract Fragment getFragmentForPage(int position);
    }

    private final ScrollIndicatorView indicatorView;
    private final ViewPager viewPager;
    private OnIndicatorPageChangeListener pageChangeListener;
    /**
     * Last index reported by onPageSelected; it is reported as preItem on the next change, and
     * starts at 0.
     */
    private int current;

    public IndicatorViewPager(ScrollIndicatorView indicatorView, ViewPager viewPager) {
        this.indicatorView = indicatorView;
        this.viewPager = viewPager;
        indicatorView.setOnTabClickListener(new ScrollIndicatorView.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                // A tab click animates the page turn.
                setCurrentItem(position, true);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Saved before overwriting so the listener gets both the old and new index.
                int pre = current;
                current = position;
                IndicatorViewPager.this.indicatorView.setCurrentItem(position);
                if (pageChangeListener != null) pageChangeListener.onIndicatorPageChange(pre, position);
            }
        });
    }

    public void setPageOffscreenLimit(int limit) {
        viewPager.setOffscreenPageLimit(limit);
    }

    /**
     * Tabs are built first, reading getCount and getViewForTab right away; the pager then takes
     * the same count for its pages.
     */
    public void setAdapter(IndicatorFragmentPagerAdapter adapter) {
        indicatorView.setTabs(adapter);
        viewPager.setAdapter(adapter.pagerAdapter);
    }

    public void setOnIndicatorPageChangeListener(OnIndicatorPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * The tab is selected directly as well, so the indicator follows even when the pager stays on
     * the same page and reports no selection.
     */
    public void setCurrentItem(int item, boolean anim) {
        viewPager.setCurrentItem(item, anim);
        indicatorView.setCurrentItem(item);
    }
}
