package com.brilelia.uikit.component.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/** PtrFrameLayout with a plain text header. */
public class PtrClassicFrameLayout extends PtrFrameLayout {
    private TextView header;

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setText("下拉刷新");
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (50 * getResources().getDisplayMetrics().density)));
        setHeaderView(header);
    }

    @Override
    protected void onHeaderState(int state) {
        header.setText(state == STATE_REFRESHING ? "正在刷新..." : state == STATE_RELEASE ? "释放刷新" : "下拉刷新");
    }
}
