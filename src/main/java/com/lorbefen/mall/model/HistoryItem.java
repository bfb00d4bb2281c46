/*
 * Holds one browsed item's icon URL, name, price and uid. They are set only through the
 * constructor, since the class has no setters.
 */
package com.lorbefen.mall.model;

/**
 * One browsed item, kept as JSON by ScanHistoryUtil.
 */
public class HistoryItem {
    private String iconUrl;
    private String itemName;
    /**
     * The price is a string amount in fen, not a formatted yuan value.
     */
    private String price;// 分
    private String itemUid;

    public HistoryItem(String iconUrl, String itemName, String price, String itemUid) {
        this.iconUrl = iconUrl;
        this.itemName = itemName;
        this.price = price;
        this.itemUid = itemUid;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getItemName() {
        return itemName;
    }

    public String getPrice() {
        return price;
    }

    public String getItemUid() {
        return itemUid;
    }
}
