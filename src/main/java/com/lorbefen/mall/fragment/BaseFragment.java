/*
 * Gives subclasses one loading view, added over the host activity's content and removed again. It
 * is created on first use and reused after that.
 */
package com.lorbefen.mall.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lorbefen.mall.R;

/**
 * Base of the app's fragments: a loading view over the host's content. Both calls do nothing
 * while the fragment is not attached.
 */
public class BaseFragment extends Fragment {

    private View loadingView;

    protected void showLoading(boolean isCover) {
        Activity activity = getActivity();
        if (activity == null) return;
        // android.R.id.content is the activity's FrameLayout content container, so the cast holds.
        FrameLayout root = (FrameLayout) activity.findViewById(android.R.id.content);
        if (loadingView == null) {
            // Inflated against root for its layout params but not attached yet.
            loadingView = LayoutInflater.from(activity).inflate(R.layout.loading, root, false);
        }
        loadingView.findViewById(R.id.cover).setVisibility(isCover ? View.VISIBLE : View.GONE);
        // A view can have only one parent, so it is detached first; a second showLoading then
        // moves it to the top instead of throwing.
        if (loadingView.getParent() != null) {
            ((FrameLayout) loadingView.getParent()).removeView(loadingView);
        }
        // Added last, so it draws above the existing content.
        root.addView(loadingView);
    }

    protected void hideLoading() {
        // Calling it while nothing is shown does nothing.
        if (loadingView != null && loadingView.getParent() != null) {
            ((FrameLayout) loadingView.getParent()).removeView(loadingView);
        }
    }
}
