/*
 * Shows a horizontally scrolling row of tab views and draws a coloured bar under the selected one.
 * setTabs wraps each adapter tab view in a clickable frame, and setCurrentItem marks the chosen
 * frame selected, recolours tabs through the transition listener, and scrolls to centre it.
 * dispatchDraw paints the bar after the children, reading the index saved by setCurrentItem.
 */
package com.lorbefen.mall.custom.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.lorbefen.mall.custom.indicator.slidebar.ColorBar;
import com.lorbefen.mall.custom.indicator.transition.OnTransitionTextListener;

/**
 * A horizontally scrolling row of tabs with a bar under the selected one. IndicatorViewPager
 * fills it and keeps it in step with its ViewPager.
 */
public class ScrollIndicatorView extends HorizontalScrollView {

    /**
     * Package-private, set only by IndicatorViewPager.
     */
    interface OnTabClickListener {
        void onTabClick(int position);
    }

    /**
     * The single child of this scroll view; each of its children is one tab frame.
     */
    private final LinearLayout tabs;
    private final Paint paint = new Paint();
    private ColorBar scrollBar;
    private OnTransitionTextListener transitionListener;
    private OnTabClickListener tabClickListener;
    /**
     * Selected tab index, used by dispatchDraw and kept when the tabs are rebuilt.
     */
    private int current;

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setScrollBar(ColorBar bar) {
        scrollBar = bar;
        invalidate();
    }

    /**
     * Re-applies the current selection so the new colours show at once.
     */
    public void setOnTransitionListener(OnTransitionTextListener listener) {
        transitionListener = listener;
        setCurrentItem(current);
    }

    void setOnTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    void setTabs(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter) {
        tabs.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            FrameLayout frame = new FrameLayout(getContext());
            // convertView is always null, so the adapter builds a fresh view for every tab each
            // time setTabs runs.
            frame.addView(adapter.getViewForTab(i, null, frame));
            frame.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabClickListener != null) tabClickListener.onTabClick(position);
                }
            });
            tabs.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Keeps the old selection but clamps it into the new tab range: current 5 with 3 tabs
        // gives 2, and no tabs gives 0.
        setCurrentItem(Math.min(current, Math.max(tabs.getChildCount() - 1, 0)));
    }

    void setCurrentItem(int position) {
        current = position;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            // The frame, not the adapter view, gets the selected state; the transition listener
            // walks down into the frame's children.
            tab.setSelected(i == position);
            if (transitionListener != null) transitionListener.onTransition(tab, i == position);
        }
        final View tab = tabs.getChildAt(position);
        if (tab != null) {
            // Posted so the scroll runs after layout has given the tab its position and width.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the tab: a tab at left 300 with width 100 in a 400px view scrolls to
                    // 300 - 150 = 150.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
        // Redraws so the bar moves under the new tab.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the bar lies on top of the tabs.
        super.dispatchDraw(canvas);
        View tab = tabs.getChildAt(current);
        if (scrollBar == null || tab == null) return;
        // A bar width of 0 means the full tab width.
        int width = scrollBar.getWidth() > 0 ? scrollBar.getWidth() : tab.getWidth();
        // Centres the bar under the tab: tab left 100, width 120 and bar width 40 give left 140.
        int left = tab.getLeft() + (tab.getWidth() - width) / 2;
        paint.setColor(scrollBar.getColor());
        // The bar sits at the bottom edge, scrollBar height pixels tall.
        canvas.drawRect(left, getHeight() - scrollBar.getHeight(), left + width, getHeight(), paint);
    }
}
