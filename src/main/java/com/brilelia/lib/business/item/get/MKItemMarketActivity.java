/*
 * Serializable description of one marketing activity attached to a discount. It holds an
 * identifier, a name, a scope, a coupon mark, a discount amount, a tool code and a property list.
 */
package com.brilelia.lib.business.item.get;

import com.brilelia.lib.business.user.coupon.MKProperty;

import java.io.Serializable;

/**
 * All fields are public, and the getters and setters add no checks, so either route reads and
 * writes the same values.
 */
public class MKItemMarketActivity implements Serializable {

    /** 营销活动编号 */
    public String activity_uid;
    /** 营销活动范围 */
    public int scope;
    /** 营销活动名称 */
    public String activity_name;
    /** 优惠券标志 */
    public int coupon_mark;
    /** 优惠金额 */
    public long discount_amount;
    /**
     * tool_code is an opaque string and property_list reuses MKProperty from the user coupon
     * package; this class interprets neither.
     */
    public String tool_code;
    public MKProperty[] property_list;

    public String getActivity_uid() {
        return activity_uid;
    }

    public void setActivity_uid(String activity_uid) {
        this.activity_uid = activity_uid;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public String getActivity_name() {
        return activity_name;
    }

    public void setActivity_name(String activity_name) {
        this.activity_name = activity_name;
    }

    public int getCoupon_mark() {
        return coupon_mark;
    }

    public void setCoupon_mark(int coupon_mark) {
        this.coupon_mark = coupon_mark;
    }

    /**
     * Kept apart from MKItemDiscountInfo.discount_amount; nothing here keeps the two values equal.
     */
    public long getDiscount_amount() {
        return discount_amount;
    }

    public void setDiscount_amount(long discount_amount) {
        this.discount_amount = discount_amount;
    }

    public String getTool_code() {
        return tool_code;
    }

    public void setTool_code(String tool_code) {
        this.tool_code = tool_code;
    }


    public MKProperty[] getProperty_list() {
        return property_list;
    }

    public void setProperty_list(MKProperty[] property_list) {
        this.property_list = property_list;
    }

}
