/*
 * Serializable model of a cart as parsed from the cart-list response: the item array plus a total
 * count.
 */
package com.brilelia.lib.business.trade.cart;

import java.io.Serializable;

public class MKCart implements Serializable {

    private MKCartItem[] cart_item_list;

    /**
     * Stored as received; nothing here keeps it equal to the array length.
     */
    private int total_count;

    public MKCartItem[] getCart_item_list() {
        return cart_item_list;
    }

    public void setCart_item_list(MKCartItem[] cart_item_list) {
        this.cart_item_list = cart_item_list;
    }

    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }
}
