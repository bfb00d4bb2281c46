/*
 * Holds one settlement result as a plain serializable bean: product total, delivery fee, discount,
 * points-deduction amount, free-postage status and saved postage, plus arrays of discount entries,
 * direct discounts and wealth accounts. Each accessor reads or writes its field directly, with no
 * validation and no derived values. The amount fields can hold any long, and the arrays stay null
 * until they are set.
 */
package com.brilelia.lib.business.trade.settlement;

import com.brilelia.lib.business.item.get.MKItemDiscountInfo;
import com.brilelia.lib.business.user.wealth.MKWealth;

import java.io.Serializable;

/**
 * 商家结算
 */
public class MKSettlement implements Serializable {
    //结算单
    private MKItemDiscountInfo[] discount_info_list;
    //商品金额
    private long total_price;
    //运费
    private long delivery_fee;
    //优惠
    private long discount_amount;
    //积分抵扣金额
    private long exchange_amount;
    //满邮状态
    private int free_postage;
    //包邮金额
    private long saved_postage;
    //直减
    private MKItemDiscountInfo[] direct_discount_list;
    //账户信息
    private MKWealth[] wealth_account_list;

    public int getFree_postage() {
        return free_postage;
    }

    public void setFree_postage(int free_postage) {
        this.free_postage = free_postage;
    }

    public long getSaved_postage() {
        return saved_postage;
    }

    public void setSaved_postage(long saved_postage) {
        this.saved_postage = saved_postage;
    }

    public long getTotal_price() {
        return total_price;
    }

    public void setTotal_price(long total_price) {
        this.total_price = total_price;
    }

    public long getDelivery_fee() {
        return delivery_fee;
    }

    public void setDelivery_fee(long delivery_fee) {
        this.delivery_fee = delivery_fee;
    }

    public long getDiscount_amount() {
        return discount_amount;
    }

    public void setDiscount_amount(long discount_amount) {
        this.discount_amount = discount_amount;
    }

    public long getExchange_amount() {
        return exchange_amount;
    }

    public void setExchange_amount(long exchange_amount) {
        this.exchange_amount = exchange_amount;
    }

    public MKItemDiscountInfo[] getDiscount_info_list() {
        return discount_info_list;
    }

    /**
     * The setter stores the caller's array reference itself, so later changes to that array's
     * elements show through this object. The other two array setters work the same way.
     */
    public void setDiscount_info_list(MKItemDiscountInfo[] discount_info_list) {
        this.discount_info_list = discount_info_list;
    }

    public MKItemDiscountInfo[] getDirect_discount_list() {
        return direct_discount_list;
    }

    public void setDirect_discount_list(MKItemDiscountInfo[] direct_discount_list) {
        this.direct_discount_list = direct_discount_list;
    }

    public MKWealth[] getWealth_account_list() {
        return wealth_account_list;
    }

    /**
     * Because the arrays are ordinary fields, Java serialization of this object also needs every
     * element type in them to be serializable.
     */
    public void setWealth_account_list(MKWealth[] wealth_account_list) {
        this.wealth_account_list = wealth_account_list;
    }
}
