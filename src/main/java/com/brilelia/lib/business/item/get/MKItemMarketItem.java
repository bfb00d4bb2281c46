/*
 * Serializable line entry inside a discount, naming an item and SKU together with the seller, the
 * unit price and the quantity.
 */
package com.brilelia.lib.business.item.get;

import java.io.Serializable;

public class MKItemMarketItem implements Serializable {

    public String item_sku_uid;
    public String item_uid;
    public long seller_id;
    /**
     * unit_price and number are stored separately and no total is computed here; a caller that
     * multiplies them does so in long arithmetic.
     */
    public long unit_price;
    public long number;

    public String getItem_sku_uid() {
        return item_sku_uid;
    }

    public void setItem_sku_uid(String item_sku_uid) {
        this.item_sku_uid = item_sku_uid;
    }

    public String getItem_uid() {
        return item_uid;
    }

    public void setItem_uid(String item_uid) {
        this.item_uid = item_uid;
    }

    public long getSeller_id() {
        return seller_id;
    }

    public void setSeller_id(long seller_id) {
        this.seller_id = seller_id;
    }

    public long getUnit_price() {
        return unit_price;
    }

    public void setUnit_price(long unit_price) {
        this.unit_price = unit_price;
    }

    public long getNumber() {
        return number;
    }

    public void setNumber(long number) {
        this.number = number;
    }
}
