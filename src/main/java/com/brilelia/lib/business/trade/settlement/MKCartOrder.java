package com.brilelia.lib.business.trade.settlement;

import java.io.Serializable;

/**
 * One line sent for settlement: sku, quantity and unit price (cents).
 */
public class MKCartOrder implements Serializable {

    private String sku_uid;
    private int number;
    private long price;

    /**
     * There are no getters or setters, so the values are fixed once built.
     */
    public MKCartOrder(String sku_uid, int number, long price) {
        this.sku_uid = sku_uid;
        this.number = number;
        this.price = price;
    }
}
