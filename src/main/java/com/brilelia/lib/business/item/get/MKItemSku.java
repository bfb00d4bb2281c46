/*
 * Serializable model of one SKU of an item: its identifiers and codes, its own image, three
 * prices, stock and sold counts, and the property values that tell it apart. MKItem holds an array
 * of these beside its own item-level prices. Every accessor returns or stores the field as is,
 * with no derived values.
 */
package com.brilelia.lib.business.item.get;

import java.io.Serializable;

public class MKItemSku implements Serializable {

    /**
     * The SKU image is separate from the item's icon_url in MKItem, and this class does not fall
     * back to it.
     */
    private String image_url;//sku 图片

    /**
     * sku_uid, sku_code, bar_code and material_code are independent strings; none is derived from
     * or checked against another.
     */
    private String sku_uid;// 商品SKU编码
    /** 商品SKU外部编号 */
    private String sku_code;
    /** 商品编号 */
    private String item_uid;
    /** 商品SKU条形码 */
    private String bar_code;
    /** 商品SKU物料编码 **/
    private String material_code;

    /** 市场价格 */
    private long market_price;
    /* 促销价格 */
    private long promotion_price;
    /* 无线价格 */
    private long wireless_price;

    /** 库存数量 */
    private int stock_num;
    /** 售卖数量 */
    private int sold_num;

    /** SKU属性列表 */
    private MKItemSkuProperty[] sku_property_list;

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getSku_uid() {
        return sku_uid;
    }

    public void setSku_uid(String sku_uid) {
        this.sku_uid = sku_uid;
    }

    public String getSku_code() {
        return sku_code;
    }

    public void setSku_code(String sku_code) {
        this.sku_code = sku_code;
    }

    public String getItem_uid() {
        return item_uid;
    }

    public void setItem_uid(String item_uid) {
        this.item_uid = item_uid;
    }

    public String getBar_code() {
        return bar_code;
    }

    public void setBar_code(String bar_code) {
        this.bar_code = bar_code;
    }

    public String getMaterial_code() {
        return material_code;
    }

    public void setMaterial_code(String material_code) {
        this.material_code = material_code;
    }

    /**
     * The three SKU prices are separate longs; nothing here chooses which one applies or compares
     * them with the item-level prices.
     */
    public long getMarket_price() {
        return market_price;
    }

    public void setMarket_price(long market_price) {
        this.market_price = market_price;
    }

    public long getPromotion_price() {
        return promotion_price;
    }

    public void setPromotion_price(long promotion_price) {
        this.promotion_price = promotion_price;
    }

    public long getWireless_price() {
        return wireless_price;
    }

    public void setWireless_price(long wireless_price) {
        this.wireless_price = wireless_price;
    }

    /**
     * stock_num and sold_num are ints with no check that either is non-negative, and this class
     * computes no available quantity from them.
     */
    public int getStock_num() {
        return stock_num;
    }

    public void setStock_num(int stock_num) {
        this.stock_num = stock_num;
    }

    public int getSold_num() {
        return sold_num;
    }

    public void setSold_num(int sold_num) {
        this.sold_num = sold_num;
    }

    /**
     * Same element type as MKItem.sku_property_list, held here per SKU.
     */
    public MKItemSkuProperty[] getSku_property_list() {
        return sku_property_list;
    }

    public void setSku_property_list(MKItemSkuProperty[] sku_property_list) {
        this.sku_property_list = sku_property_list;
    }
}
