package com.brilelia.uikit.component.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A pull-to-refresh ListView. The list has one header row (position 0): while a pull from the
 * top refreshes, the "正在刷新..." label shows there, so the rows still scroll.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {
    private TextView refreshingLabel;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context, attrs);
        list.setId(android.R.id.list);
        FrameLayout row = new FrameLayout(context);
        refreshingLabel = new TextView(context);
        refreshingLabel.setGravity(Gravity.CENTER);
        refreshingLabel.setText("正在刷新...");
        refreshingLabel.setVisibility(View.GONE);
        row.addView(refreshingLabel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                (int) (50 * context.getResources().getDisplayMetrics().density)));
        list.addHeaderView(row, null, false);
        return list;
    }

    @Override
    protected void onRefreshing(boolean fromStart) {
        if (fromStart) {
            refreshingLabel.setVisibility(View.VISIBLE);
            scrollTo(0, 0);
            getRefreshableView().setSelection(0);
        } else {
            super.onRefreshing(false);
        }
    }

    @Override
    protected void onReset() {
        refreshingLabel.setVisibility(View.GONE);
        super.onReset();
    }
}
