package com.brilelia.uikit.feature.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.brilelia.uikit.feature.features.ParallaxScrollFeature;

/** ScrollView that carries a ParallaxScrollFeature and tells it of every scroll change. */
public class TScrollView extends ScrollView {
    private final ParallaxScrollFeature parallaxFeature = new ParallaxScrollFeature();

    public TScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The attached feature of that class, or null. */
    public <F> F findFeature(Class<F> featureClass) {
        return featureClass.isInstance(parallaxFeature) ? featureClass.cast(parallaxFeature) : null;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        parallaxFeature.onScrollChanged(l, t, oldl, oldt);
    }
}
