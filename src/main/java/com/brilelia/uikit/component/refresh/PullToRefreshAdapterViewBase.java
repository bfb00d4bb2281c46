package com.brilelia.uikit.component.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/** PullToRefreshBase for list-like views: ready to pull when the first or last row shows whole. */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        getRefreshableView().setOnScrollListener(l);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        getRefreshableView().setOnItemClickListener(l);
    }

    @Override
    protected boolean isReadyForPullStart() {
        T v = getRefreshableView();
        View first = v.getChildAt(0);
        return first == null || (v.getFirstVisiblePosition() == 0 && first.getTop() >= v.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        T v = getRefreshableView();
        View last = v.getChildAt(v.getChildCount() - 1);
        return last == null || (v.getLastVisiblePosition() >= v.getCount() - 1
                && last.getBottom() <= v.getHeight() - v.getPaddingBottom());
    }
}
