/*
 * Serializable holder for one discount entry on an item. It holds the marketing activity, the
 * items it covers, usable coupons, discount and consume amounts, a free-postage value and gift
 * items.
 */
package com.brilelia.lib.business.item.get;

import com.brilelia.lib.business.user.coupon.MKCoupon;

import java.io.Serializable;

/**
 * The fields are public and also have getters and setters, so reading or writing either way has
 * the same effect.
 */
public class MKItemDiscountInfo implements Serializable {
    /**
     * 营销活动
     */
    public MKItemMarketActivity market_activity;
    public MKItemMarketItem[] item_list;
    public MKCoupon[] available_coupon_list;
    /**
     * discount_amount and consume are plain longs with no relation enforced between them;
     * MKItemMarketActivity also carries its own discount_amount.
     */
    public long discount_amount;
    public long consume;
    /**
     * An int rather than a boolean; this class attaches no meaning to its values.
     */
    public int free_postage;
    /**
     * Gift entries are full MKItem objects, and each can hold its own discount list in turn.
     */
    public MKItem[] gift_list;

    public MKItemMarketActivity getMarket_activity() {
        return market_activity;
    }

    public void setMarket_activity(MKItemMarketActivity market_activity) {
        this.market_activity = market_activity;
    }

    public MKItemMarketItem[] getItem_list() {
        return item_list;
    }

    public void setItem_list(MKItemMarketItem[] item_list) {
        this.item_list = item_list;
    }

    public MKCoupon[] getAvailable_coupon_list() {
        return available_coupon_list;
    }

    public void setAvailable_coupon_list(MKCoupon[] available_coupon_list) {
        this.available_coupon_list = available_coupon_list;
    }

    public long getDiscount_amount() {
        return discount_amount;
    }

    public void setDiscount_amount(long discount_amount) {
        this.discount_amount = discount_amount;
    }

    public long getConsume() {
        return consume;
    }

    public void setConsume(long consume) {
        this.consume = consume;
    }

    public MKItem[] getGift_list() {
        return gift_list;
    }

    public void setGift_list(MKItem[] gift_list) {
        this.gift_list = gift_list;
    }

    public int getFree_postage() {
        return free_postage;
    }

    public void setFree_postage(int free_postage) {
        this.free_postage = free_postage;
    }
}
