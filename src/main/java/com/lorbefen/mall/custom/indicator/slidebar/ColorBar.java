package com.lorbefen.mall.custom.indicator.slidebar;

import android.content.Context;

/**
 * The bar drawn under the selected tab of a ScrollIndicatorView: a colour and a size in px.
 */
public class ColorBar {
    private int color;
    /**
     * 0, the default, makes the bar as wide as the selected tab.
     */
    private int width;
    private int height;

    public ColorBar(Context context, int color, int height) {
        this.color = color;
        // Sizes are in px; width stays 0 until setWidth.
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getColor() {
        return color;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
