package com.lorbefen.mall.activity;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.brilelia.lib.foundation.event.EventBus;
import com.lorbefen.mall.R;
import com.lorbefen.mall.custom.ShareDialog;

/**
 * Base of the app's activities: event bus, loading view and share panel.
 */
public class BaseFragmentActivity extends FragmentActivity {

    private View loadingView;
    private ShareDialog shareDialog;

    protected void initEventBus(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    protected void destroyEventBus(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    /** Adds R.layout.loading on top of the content; isCover shows its cover layer. */
    public void showLoading(boolean isCover) {
        FrameLayout root = (FrameLayout) findViewById(android.R.id.content);
        if (loadingView == null) {
            loadingView = LayoutInflater.from(this).inflate(R.layout.loading, root, false);
        }
        loadingView.findViewById(R.id.cover).setVisibility(isCover ? View.VISIBLE : View.GONE);
        root.removeView(loadingView);
        root.addView(loadingView);
    }

    public void hideLoading() {
        if (loadingView != null && loadingView.getParent() != null) {
            ((FrameLayout) loadingView.getParent()).removeView(loadingView);
        }
    }

    public void showMoreDialogWithShare(String title, String content, String url, String imageUrl, String app) {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this);
        }
        shareDialog.showWithShare(title, content, url, imageUrl, app);
    }
}
