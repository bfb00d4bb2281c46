package com.brilelia.lib.business.user.coupon;

import java.io.Serializable;

public class MKCoupon implements Serializable {

    /** not read by the app; sent back with the order */
    private String coupon_uid;
    private String coupon_name;
    /**
     * This is null, not empty, when the reply has no list.
     */
    private MKProperty[] property_list;
    /**
     * This is 0 when absent.
     */
    private long discount_amount;
    /** client state: chosen for the order */
    private boolean select;

    public MKProperty[] getProperty_list() {
        return property_list;
    }

    public long getDiscount_amount() {
        return discount_amount;
    }

    public String getCoupon_name() {
        return coupon_name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
