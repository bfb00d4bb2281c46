package com.brilelia.uikit.feature.features;

/** The scroll feature of a TScrollView: it passes the view's scroll changes to a listener. */
public class ParallaxScrollFeature {
    private ScrollChangedListener listener;

    public interface ScrollChangedListener {
        void onScrollChangedListener(int left, int top, int oldLeft, int oldTop);
    }

    public void setOnScrollChangedListener(ScrollChangedListener listener) {
        this.listener = listener;
    }

    /** Called by the host view on each scroll change. */
    public void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        if (listener != null) {
            listener.onScrollChangedListener(left, top, oldLeft, oldTop);
        }
    }
}
