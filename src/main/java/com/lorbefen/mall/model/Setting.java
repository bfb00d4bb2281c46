package com.lorbefen.mall.model;

/**
 * One row of the settings list: a title and an icon.
 */
public class Setting {
    private String title;
    private int iconResId;

    /**
     * There are no setters, so a row's title and icon are fixed once built.
     */
    public Setting(String title, int iconResId) {
        this.title = title;
        this.iconResId = iconResId;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }
}
