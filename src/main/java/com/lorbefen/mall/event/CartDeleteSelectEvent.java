/*
 * Event object holding a single public isDelete flag, set at construction.
 */
package com.lorbefen.mall.event;

public class CartDeleteSelectEvent {
    public boolean isDelete;

    public CartDeleteSelectEvent(boolean isDelete) {
        this.isDelete = isDelete;
    }
}
