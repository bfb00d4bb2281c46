/*
 * Serializable model of one cart line. The snake_case fields mirror the server's item record and
 * are set only through plain setters, with no validation or conversion. The boolean flags after
 * them hold client-side selection and button state; they are not transient, so they are serialised
 * along with the server data.
 */
package com.brilelia.lib.business.trade.cart;

import java.io.Serializable;

public class MKCartItem implements Serializable {

    /**
     * The id that updateCart and removeCart send back to identify this line.
     */
    private String cart_item_uid;
    private String sku_uid;
    private String item_uid;
    private String item_name;
    private String seller_id;
    private String item_brand_id;
    private String category_id;
    private String item_type;
    private String icon_url;
    private String delivery_type;
    /**
     * Prices are kept as the strings received, with no parsing or format check here.
     */
    private String market_price;
    private String promotion_price;
    private String wireless_price;
    /**
     * The only numeric field; setNumber accepts any int, including zero or negative values.
     */
    private int number;
    /**
     * The sale window bounds are plain strings and are never compared in this class.
     */
    private String sale_begin;
    private String sale_end;

    /**
     * Free-text description of the chosen variant, stored and returned as is.
     */
    private String item_sku_desc;
    //以下属性为额外添加属性
    private boolean isDeleteSelect = false;
    /**
     * Cart and delete selections are separate flags, so a line can be chosen for one without the
     * other; both start false.
     */
    private boolean isCartSelect = false;
    private boolean isDeleteEdit = false;
    /**
     * Unlike the other flags, the add and decrease switches start true, so both quantity buttons
     * begin enabled until a caller turns one off.
     */
    private boolean isAddEnable = true;
    private boolean isDecreaseEnable = true;
    /**
     * Starts false and changes only through setGift.
     */
    private boolean isGift = false;

    public String getItem_sku_desc() {
        return item_sku_desc;
    }

    public void setItem_sku_desc(String item_sku_desc) {
        this.item_sku_desc = item_sku_desc;
    }

    public String getCart_item_uid() {
        return cart_item_uid;
    }

    public void setCart_item_uid(String cart_item_uid) {
        this.cart_item_uid = cart_item_uid;
    }

    public String getSku_uid() {
        return sku_uid;
    }

    public void setSku_uid(String sku_uid) {
        this.sku_uid = sku_uid;
    }

    public String getItem_uid() {
        return item_uid;
    }

    public void setItem_uid(String item_uid) {
        this.item_uid = item_uid;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getSeller_id() {
        return seller_id;
    }

    public void setSeller_id(String seller_id) {
        this.seller_id = seller_id;
    }

    public String getItem_brand_id() {
        return item_brand_id;
    }

    public void setItem_brand_id(String item_brand_id) {
        this.item_brand_id = item_brand_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getItem_type() {
        return item_type;
    }

    public void setItem_type(String item_type) {
        this.item_type = item_type;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getDelivery_type() {
        return delivery_type;
    }

    public void setDelivery_type(String delivery_type) {
        this.delivery_type = delivery_type;
    }

    public String getMarket_price() {
        return market_price;
    }

    public void setMarket_price(String market_price) {
        this.market_price = market_price;
    }

    public String getPromotion_price() {
        return promotion_price;
    }

    public void setPromotion_price(String promotion_price) {
        this.promotion_price = promotion_price;
    }

    public String getWireless_price() {
        return wireless_price;
    }

    public void setWireless_price(String wireless_price) {
        this.wireless_price = wireless_price;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getSale_begin() {
        return sale_begin;
    }

    public void setSale_begin(String sale_begin) {
        this.sale_begin = sale_begin;
    }

    public String getSale_end() {
        return sale_end;
    }

    public void setSale_end(String sale_end) {
        this.sale_end = sale_end;
    }

    public boolean isCartSelect() {
        return isCartSelect;
    }

    /**
     * Plain setter with no side effects; it does not touch isDeleteSelect or any other flag.
     */
    public void setCartSelect(boolean isCartSelect) {
        this.isCartSelect = isCartSelect;
    }

    public boolean isDeleteSelect() {
        return isDeleteSelect;
    }

    public void setDeleteSelect(boolean isDeleteSelect) {
        this.isDeleteSelect = isDeleteSelect;
    }

    public boolean isDeleteEdit() {
        return isDeleteEdit;
    }

    public void setDeleteEdit(boolean isDeleteEdit) {
        this.isDeleteEdit = isDeleteEdit;
    }

    public boolean isAddEnable() {
        return isAddEnable;
    }

    public void setAddEnable(boolean isAddEnable) {
        this.isAddEnable = isAddEnable;
    }

    public boolean isDecreaseEnable() {
        return isDecreaseEnable;
    }

    public void setDecreaseEnable(boolean isDecreaseEnable) {
        this.isDecreaseEnable = isDecreaseEnable;
    }

    public boolean isGift() {
        return isGift;
    }

    /**
     * Setting the gift flag changes no other field, such as number or the price strings.
     */
    public void setGift(boolean isGift) {
        this.isGift = isGift;
    }

}
