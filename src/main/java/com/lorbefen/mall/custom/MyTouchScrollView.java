/*
 * Reports the vertical scroll offset to one listener both whenever the scroll changes and whenever
 * a touch event arrives.
 */
package com.lorbefen.mall.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll position on every scroll and every touch.
 */
public class MyTouchScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    private OnScrollListener onScrollListener;

    public MyTouchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // t is the new vertical offset, passed on after the base class has updated its state.
        if (onScrollListener != null) onScrollListener.onScroll(t);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reported before the event is handled, so the listener hears on each touch even when
        // nothing scrolls, and may get the same value many times.
        if (onScrollListener != null) onScrollListener.onScroll(getScrollY());
        return super.dispatchTouchEvent(ev);
    }
}
