/*
 * Serializable model of one product, holding identity, pricing, the sale window, purchase limits
 * and nested arrays of images, SKUs, properties, brand and discount info. It also carries four
 * boolean flags for collection and history edit and selection, which start false and change only
 * through their setters. Its MKItemDiscountInfo entries each hold a gift_list that is itself an
 * array of MKItem, so items can nest items. The class also defines the SUPPORT_STORE marker that
 * MKItemData compares against.
 */
package com.brilelia.lib.business.item.get;

import java.io.Serializable;

/**
 * Serializing an MKItem writes its whole nested graph, so every nested element type must be
 * Serializable as well. MKItemSku and MKItemDiscountInfo are; Java throws NotSerializableException
 * at write time for any type that is not.
 */
public class MKItem implements Serializable {

    /**
     * No code in this class derives these flags from other fields; callers set them directly, and
     * they stay false until then.
     */
    private boolean isCollectionAllowEdit = false;//是否允许收藏编辑
    /**
     * Collection flags and history flags are independent pairs; changing one pair leaves the other
     * untouched.
     */
    private boolean isCollectionSelect = false;//是否允许被选中

    private boolean isHistoryAllowEdit = false;//是否允许历史编辑
    private boolean isHistorySelect = false;//是否允许被选中

    /**
     * Stays null until set. Each entry can list gift items as MKItem, so the structure is
     * recursive.
     */
    private MKItemDiscountInfo[] discount_info_list;//商品折扣信息列表

    /**
     * A plain int with no link to sale_min_num or sale_max_num; nothing in this class enforces any
     * of these limits.
     */
    private int limit_buy_count;//单个商品限购数量

    private String corner_icon_url;//商品角标图

    /** 供应地 */
    private String supply_base;

    /* 商品编号 */
    private String item_uid;
    /* 商品名称 */
    private String item_name;
    /* 商家ID */
    private long seller_id;
    /* 类目ID */
    private long category_id;
    /** 商品类型 */
    private int item_type;
    /** 商品图标 */
    private String icon_url;
    /** 商品富文本 */
    private String desc_url;
    /* 投递方式 */
    private String delivery_type;
    /* 市场价格 */
    private long market_price;
    /* 无线价格 */
    private long wireless_price;
    /* 售卖开始时间 */
    private String sale_begin;
    /* 售卖结束时间 */
    private String sale_end;
    /** 单笔最小购买量 */
    private long sale_min_num;
    /** 单笔最大购买量 */
    private long sale_max_num;
    /* 商品状态 */
    private int status;

    /** 支持门店购买的标记值 */
    public static final String SUPPORT_STORE = "1";

    /** 商品图片列表 */
    private MKItemImage[] item_image_list;
    /** 商品促销价 */
    private long promotion_price;
    /** 商品限购时间剩余 */
    private long sales_remain_time;
    // 商品SKU列表
    private MKItemSku[] item_sku_list;
    // 商品SKU对应的商品属性
    private MKItemSkuProperty[] sku_property_list;
    // 商品属性列表
    private MKItemProperty[] item_property_list;
    /** 平台属性 */
    private MKItemBizProperty[] biz_property_list;
    /** 品牌信息 */
    private MKItemBrand item_brand;

    public MKItemDiscountInfo[] getDiscount_info_list() {
        return discount_info_list;
    }

    public void setDiscount_info_list(MKItemDiscountInfo[] discount_info_list) {
        this.discount_info_list = discount_info_list;
    }

    public int getLimit_buy_count() {
        return limit_buy_count;
    }

    public void setLimit_buy_count(int limit_buy_count) {
        this.limit_buy_count = limit_buy_count;
    }

    public String getCorner_icon_url() {
        return corner_icon_url;
    }

    public void setCorner_icon_url(String corner_icon_url) {
        this.corner_icon_url = corner_icon_url;
    }

    public String getSupply_base() {
        return supply_base;
    }

    public void setSupply_base(String supply_base) {
        this.supply_base = supply_base;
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

    public long getSeller_id() {
        return seller_id;
    }

    public void setSeller_id(long seller_id) {
        this.seller_id = seller_id;
    }

    public long getCategory_id() {
        return category_id;
    }

    public void setCategory_id(long category_id) {
        this.category_id = category_id;
    }

    public int getItem_type() {
        return item_type;
    }

    public void setItem_type(int item_type) {
        this.item_type = item_type;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getDesc_url() {
        return desc_url;
    }

    public void setDesc_url(String desc_url) {
        this.desc_url = desc_url;
    }

    public String getDelivery_type() {
        return delivery_type;
    }

    public void setDelivery_type(String delivery_type) {
        this.delivery_type = delivery_type;
    }

    /**
     * Market, wireless and promotion prices are stored as separate whole-number longs, and nothing
     * here chooses which one applies.
     */
    public long getMarket_price() {
        return market_price;
    }

    public void setMarket_price(long market_price) {
        this.market_price = market_price;
    }

    public long getWireless_price() {
        return wireless_price;
    }

    public void setWireless_price(long wireless_price) {
        this.wireless_price = wireless_price;
    }

    /**
     * The sale window is kept as raw strings; this class never parses it or compares it with
     * sales_remain_time.
     */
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

    /**
     * Per-order minimum and maximum are independent longs; nothing checks that the minimum does
     * not exceed the maximum.
     */
    public long getSale_min_num() {
        return sale_min_num;
    }

    public void setSale_min_num(long sale_min_num) {
        this.sale_min_num = sale_min_num;
    }

    public long getSale_max_num() {
        return sale_max_num;
    }

    public void setSale_max_num(long sale_max_num) {
        this.sale_max_num = sale_max_num;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public MKItemImage[] getItem_image_list() {
        return item_image_list;
    }

    public void setItem_image_list(MKItemImage[] item_image_list) {
        this.item_image_list = item_image_list;
    }

    public long getPromotion_price() {
        return promotion_price;
    }

    public void setPromotion_price(long promotion_price) {
        this.promotion_price = promotion_price;
    }

    /**
     * These item-level prices sit beside the per-SKU prices in MKItemSku, and this class does not
     * reconcile the two.
     */
    public MKItemSku[] getItem_sku_list() {
        return item_sku_list;
    }

    public void setItem_sku_list(MKItemSku[] item_sku_list) {
        this.item_sku_list = item_sku_list;
    }

    /**
     * The accessor names drop the "is" prefix of the field; setCollectionAllowEdit writes
     * isCollectionAllowEdit.
     */
    public boolean isCollectionAllowEdit() {
        return isCollectionAllowEdit;
    }

    public void setCollectionAllowEdit(boolean collectionAllowEdit) {
        isCollectionAllowEdit = collectionAllowEdit;
    }

    /**
     * Same element type as MKItemSku.sku_property_list, held here at item level.
     */
    public MKItemSkuProperty[] getSku_property_list() {
        return sku_property_list;
    }

    public void setSku_property_list(MKItemSkuProperty[] sku_property_list) {
        this.sku_property_list = sku_property_list;
    }

    public MKItemProperty[] getItem_property_list() {
        return item_property_list;
    }

    public void setItem_property_list(MKItemProperty[] item_property_list) {
        this.item_property_list = item_property_list;
    }

    public MKItemBizProperty[] getBiz_property_list() {
        return biz_property_list;
    }

    public void setBiz_property_list(MKItemBizProperty[] biz_property_list) {
        this.biz_property_list = biz_property_list;
    }

    public MKItemBrand getItem_brand() {
        return item_brand;
    }

    public void setItem_brand(MKItemBrand item_brand) {
        this.item_brand = item_brand;
    }

    public boolean isCollectionSelect() {
        return isCollectionSelect;
    }

    public void setCollectionSelect(boolean collectionSelect) {
        isCollectionSelect = collectionSelect;
    }

    public boolean isHistoryAllowEdit() {
        return isHistoryAllowEdit;
    }

    public void setHistoryAllowEdit(boolean historyAllowEdit) {
        isHistoryAllowEdit = historyAllowEdit;
    }

    public boolean isHistorySelect() {
        return isHistorySelect;
    }

    public void setHistorySelect(boolean historySelect) {
        isHistorySelect = historySelect;
    }

    /**
     * Returned as stored; no countdown or unit conversion happens here.
     */
    public long getSales_remain_time() {
        return sales_remain_time;
    }

    public void setSales_remain_time(long sales_remain_time) {
        this.sales_remain_time = sales_remain_time;
    }
}
