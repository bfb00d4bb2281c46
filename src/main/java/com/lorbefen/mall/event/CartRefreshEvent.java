/*
 * Event object holding a single public isRefresh flag, set at construction.
 */
package com.lorbefen.mall.event;

public class CartRefreshEvent {
    public boolean isRefresh;

    public CartRefreshEvent(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }
}
