/*
 * Event object holding a single public isDelete flag, set at construction.
 */
package com.lorbefen.mall.event;

public class CartDeleteGoodEvent {
    public boolean isDelete;

    public CartDeleteGoodEvent(boolean isDelete) {
        this.isDelete = isDelete;
    }
}
