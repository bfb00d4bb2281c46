package com.brilelia.uikit.component.pulltorefresh;

import android.view.View;

public interface PtrHandler {

    /** Whether a downward pull may start a refresh now. */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    /** The pull was released far enough: refresh, then call frame.refreshComplete(). */
    void onRefreshBegin(PtrFrameLayout frame);
}
