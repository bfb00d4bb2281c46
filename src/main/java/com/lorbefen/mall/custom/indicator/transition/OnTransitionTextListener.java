/*
 * Sets text colours on a tab by selection, walking into groups so every TextView inside a tab
 * frame is recoloured.
 */
package com.lorbefen.mall.custom.indicator.transition;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Colours the text of a tab by whether it is selected.
 */
public class OnTransitionTextListener {
    private int selectColor;
    private int unSelectColor;

    /**
     * Returns itself for chaining; until it is called both colours are 0.
     */
    public OnTransitionTextListener setColorId(Context context, int selectColorId, int unSelectColorId) {
        selectColor = context.getResources().getColor(selectColorId);
        unSelectColor = context.getResources().getColor(unSelectColorId);
        return this;
    }

    public void onTransition(View tab, boolean selected) {
        // Other view types are left unchanged; groups are visited recursively.
        if (tab instanceof TextView) {
            ((TextView) tab).setTextColor(selected ? selectColor : unSelectColor);
        } else if (tab instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) tab;
            for (int i = 0; i < group.getChildCount(); i++) {
                onTransition(group.getChildAt(i), selected);
            }
        }
    }
}
