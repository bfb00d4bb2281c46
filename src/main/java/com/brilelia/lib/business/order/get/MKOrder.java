/*
 * Models an order as plain getters and setters over totals, times, status codes, buyer, seller,
 * store and delivery data, with nested types for discounts, invoice, tracking entries, seller,
 * line items and pickup store. Order_discount, Invoice, Delivery_info, Seller and OrderItem are
 * inner classes, so each instance keeps a hidden reference to an MKOrder and is built as order.new
 * OrderItem(). Delivery_detail likewise needs a Delivery_info, while OrderStore is static and
 * needs neither. No method computes, validates or copies anything: related amounts, fees and lists
 * are stored separately, and getters return the same arrays and lists that were set.
 */
package com.brilelia.lib.business.order.get;

import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.shop.MKStore;
import com.brilelia.lib.business.user.coupon.MKCoupon;
import com.brilelia.lib.business.user.wealth.MKWealth;

import java.io.Serializable;
import java.util.List;

/**
 * With no serialVersionUID declared, Java derives one from the class shape, so changing fields
 * changes it and older serialized orders fail to read back. Serializing also throws
 * NotSerializableException if a referenced MKConsignee, MKCoupon or MKWealth is not Serializable.
 */
public class MKOrder implements Serializable{
  
  /**
   * Because this is an inner class, serializing a discount also serializes the MKOrder it belongs
   * to.
   */
  public class Order_discount implements Serializable {
    private int      discount_type;
    private String   discount_code;
    private String   discount_desc;
    /**
     * Kept as a String, unlike the long amounts elsewhere in this file, so callers must parse it
     * before doing any arithmetic.
     */
    private String   discount_amount;

    /**
     * discount_type is a bare int code; this file defines no values for it.
     */
    public int getDiscount_type() {
      return discount_type;
    }
    public void setDiscount_type(int discount_type) {
      this.discount_type = discount_type;
    }
    public String getDiscount_code() {
      return discount_code;
    }
    public void setDiscount_code(String discount_code) {
      this.discount_code = discount_code;
    }
    public String getDiscount_desc() {
      return discount_desc;
    }
    public void setDiscount_desc(String discount_desc) {
      this.discount_desc = discount_desc;
    }
    public String getDiscount_amount() {
      return discount_amount;
    }
    public void setDiscount_amount(String discount_amount) {
      this.discount_amount = discount_amount;
    }

  }

  /**
   * Holds an int type code and a title; no values for the code are defined here.
   */
  public class Invoice implements Serializable{
    private int invoice_type;
    private String invoice_title;

    public int getInvoice_type() {
      return invoice_type;
    }
    public void setInvoice_type(int invoice_type) {
      this.invoice_type = invoice_type;
    }
    public String getInvoice_title() {
      return invoice_title;
    }
    public void setInvoice_title(String invoice_title) {
      this.invoice_title = invoice_title;
    }
  }

  /**
   * Holds a shipment's carrier, fee, tracking code, progress entries and items. Its
   * order_item_list is a List, separate from the order's OrderItem array, and nothing keeps the
   * two in step.
   */
  public class Delivery_info implements Serializable{
    private int delivery_type;
    private String delivery_company;
    /**
     * Stored apart from MKOrder.delivery_fee; no code here keeps the two equal.
     */
    private long delivery_fee;
    private String delivery_code;
    /**
     * Progress entries, held in whatever order they were set; the field is null until set.
     */
    private Delivery_detail[] delivery_detail_list;
    private List<OrderItem> order_item_list;

    public List<OrderItem> getOrder_item_list() {
      return order_item_list;
    }

    public void setOrder_item_list(List<OrderItem> order_item_list) {
      this.order_item_list = order_item_list;
    }

    public int getDelivery_type() {
      return delivery_type;
    }
    public void setDelivery_type(int delivery_type) {
      this.delivery_type = delivery_type;
    }
    public String getDelivery_company() {
      return delivery_company;
    }
    public void setDelivery_company(String delivery_company) {
      this.delivery_company = delivery_company;
    }
    public long getDelivery_fee() {
      return delivery_fee;
    }
    public void setDelivery_fee(long delivery_fee) {
      this.delivery_fee = delivery_fee;
    }
    public String getDelivery_code() {
      return delivery_code;
    }
    public void setDelivery_code(String delivery_code) {
      this.delivery_code = delivery_code;
    }

    public Delivery_detail[] getDelivery_detail_list() {
      return delivery_detail_list;
    }
    public void setDelivery_detail_list(Delivery_detail[] delivery_detail_list) {
      this.delivery_detail_list = delivery_detail_list;
    }

    /**
     * An inner class of an inner class, so each entry holds a Delivery_info, which in turn holds
     * an MKOrder.
     */
    public class Delivery_detail implements Serializable{
      /**
       * An int id, unlike the String uid fields elsewhere in this file.
       */
      private int delivery_info_uid;
      /**
       * The time is kept as an unparsed String.
       */
      private String op_time;
      private String content;

      public int getDelivery_info_uid() {
        return delivery_info_uid;
      }
      public void setDelivery_info_uid(int delivery_info_uid) {
        this.delivery_info_uid = delivery_info_uid;
      }
      public String getOp_time() {
        return op_time;
      }
      public void setOp_time(String op_time) {
        this.op_time = op_time;
      }
      public String getContent() {
        return content;
      }
      public void setContent(String content) {
        this.content = content;
      }
    }
  }

  /**
   * seller_id here and OrderItem.seller_id are separate values; nothing links them.
   */
  public class Seller implements Serializable{
    private long seller_id;
    private int seller_type;
    private String seller_name;
    
    public long getSeller_id() {
      return seller_id;
    }
    public void setSeller_id(long seller_id) {
      this.seller_id = seller_id;
    }
    public int getSeller_type() {
      return seller_type;
    }
    public void setSeller_type(int seller_type) {
      this.seller_type = seller_type;
    }
    public String getSeller_name() {
      return seller_name;
    }
    public void setSeller_name(String seller_name) {
      this.seller_name = seller_name;
    }
  }

  public class OrderItem implements Serializable{

    /**
     * Refund states for refund_status. STATUS_NO_STATUS is 0, the int default, so an item whose
     * refund_status is never set reads as having no refund status.
     */
    public static final int STATUS_NO_STATUS = 0;
    /**
     * 申请退款
     */
    public static final int STATUS_APPLY = 1;

    /**
     * 退款中
     */
    public static final int STATUS_REFUNDING = 2;

    /**
     * 拒绝退款
     */
    public static final int STATUS_REFUSE = 3;

    /**
     * 已经退款
     */
    public static final int STATUS_REFUND_FINISHED = 4;

    /**
     * 退款失败
     */
    public static final int STATUS_REFUND_FAILED = 5;

    private String icon_url;
    private String item_name;
    private String sku_snapshot;
    private String item_uid;
    private String sku_uid;
    private long item_id;
    private long seller_id;
    /**
     * order_item_uid, item_uid, sku_uid and the numeric item_id and item_sku_id are all separate
     * fields; nothing here keeps them consistent.
     */
    private String order_item_uid;
    private int item_type;
    /**
     * point_amount is a long kept beside discount_amount; no code here folds it into
     * payment_amount.
     */
    private long point_amount;
    /**
     * An item-level discount, separate from the order's discount_amount and from the
     * Order_discount amounts.
     */
    private long discount_amount;
    private int delivery_mark;
    /**
     * A String here, but an int in Delivery_info.delivery_type.
     */
    private String delivery_type;
    private String item_sku_desc;
    private String item_image_url;
    /**
     * price, unit_price, number and payment_amount are stored as given, and nothing here derives
     * one from the others. For example, number 2 and unit_price 500 do not make payment_amount
     * 1000.
     */
    private long price;
    private int number;
    private long payment_amount;
    private long unit_price;
    /**
     * setRefund_status stores any int without checking it against the STATUS_* codes above.
     */
    private int refund_status;
    private long item_sku_id;

    public long getUnit_price() {
      return unit_price;
    }

    public void setUnit_price(long unit_price) {
      this.unit_price = unit_price;
    }

    public long getItem_sku_id() {
      return item_sku_id;
    }

    public void setItem_sku_id(long item_sku_id) {
      this.item_sku_id = item_sku_id;
    }

    public String getItem_image_url() {
      return item_image_url;
    }
    public void setItem_image_url(String item_image_url) {
      this.item_image_url = item_image_url;
    }
    public String getItem_sku_desc() {
      return item_sku_desc;
    }
    public void setItem_sku_desc(String item_sku_desc) {
      this.item_sku_desc = item_sku_desc;
    }
    public long getItem_id() {
      return item_id;
    }
    public void setItem_id(long item_id) {
      this.item_id = item_id;
    }
    public long getSeller_id() {
      return seller_id;
    }
    public void setSeller_id(long seller_id) {
      this.seller_id = seller_id;
    }

    public int getDelivery_mark() {
      return delivery_mark;
    }
    public void setDelivery_mark(int delivery_mark) {
      this.delivery_mark = delivery_mark;
    }

    public long getDiscount_amount() {
      return discount_amount;
    }
    public void setDiscount_amount(long discount_amount) {
      this.discount_amount = discount_amount;
    }
    public long getPoint_amount() {
      return point_amount;
    }
    public void setPoint_amount(long point_amount) {
      this.point_amount = point_amount;
    }
    public int getItem_type() {
      return item_type;
    }
    public void setItem_type(int item_type) {
      this.item_type = item_type;
    }
    public String getOrder_item_uid() {
      return order_item_uid;
    }
    public void setOrder_item_uid(String order_item_uid) {
      this.order_item_uid = order_item_uid;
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
    public String getSku_snapshot() {
      return sku_snapshot;
    }
    public void setSku_snapshot(String sku_snapshot) {
      this.sku_snapshot = sku_snapshot;
    }
    public String getItem_name() {
      return item_name;
    }
    public void setItem_name(String item_name) {
      this.item_name = item_name;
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
    
    public long getPrice() {
      return price;
    }
    public void setPrice(long price) {
      this.price = price;
    }
    public int getNumber() {
      return number;
    }
    public void setNumber(int number) {
      this.number = number;
    }
    public long getPayment_amount() {
      return payment_amount;
    }
    public void setPayment_amount(long payment_amount) {
      this.payment_amount = payment_amount;
    }
    public int getRefund_status() {
      return refund_status;
    }

    public void setRefund_status(int refund_status) {
      this.refund_status = refund_status;
    }
  }

  /**
   * Static, unlike the other nested types, so it can be created without an MKOrder, and
   * serializing it does not pull in an order.
   */
  public static class OrderStore implements Serializable{
    private long store_id;
    private String store_name;
    private String store_mobile;
    private String store_address;
    public long getStore_id() {
      return store_id;
    }
    public void setStore_id(long store_id) {
      this.store_id = store_id;
    }
    public String getStore_name() {
      return store_name;
    }
    public void setStore_name(String store_name) {
      this.store_name = store_name;
    }
    public String getStore_mobile() {
      return store_mobile;
    }
    public void setStore_mobile(String store_mobile) {
      this.store_mobile = store_mobile;
    }
    public String getStore_address() {
      return store_address;
    }
    public void setStore_address(String store_address) {
      this.store_address = store_address;
    }
    
  }

  /**
   * Times are held as Strings in whatever format they arrive; nothing here parses or compares
   * them.
   */
  private String pickup_time;
  private String attach_info;
  private long discount_amount;
  /**
   * The annotation also marks the parameter of setDelivery_id; the return of getDelivery_id does
   * not carry it.
   */
  @MKStore.StoreDeliveryType
  private int delivery_id;
  private String order_uid;
  private String order_sn;
  private String receipt_time;
  /**
   * Null until set. The getter returns this same array, so writes into it change the order.
   */
  private OrderItem[] order_item_list;
  /**
   * total_price and total_amount are separate stored values; no code here computes either from
   * items, fees or discounts.
   */
  private long total_price;
  private Delivery_info delivery_info;
  private Seller seller;
  /**
   * The full MKConsignee object and consignee_uid are stored separately; setting one does not
   * update the other.
   */
  private MKConsignee consignee;
  private int payment_id;
  private String user_memo;
  /**
   * Independent of invoice: a true flag does not ensure invoice is non-null, and false does not
   * clear it.
   */
  private boolean is_invoice;
  private Invoice    invoice;
  private long delivery_fee;
  /**
   * A bare int status code; no constants for it are defined here.
   */
  private int order_status;
  private String consignee_uid;
  private long total_amount;
  private String consign_time;
  private String pay_time;
  private String order_time;
  private int delivery_status;
  /**
   * The coupon, discount and wealth arrays are stored and returned by reference, like
   * order_item_list.
   */
  private MKCoupon[] coupon_list;
  private Order_discount[] order_discount_list;
  private MKWealth[] wealth_account_list;
  /**
   * order_store and store_uid are separate; nothing ties store_uid to order_store.store_id.
   */
  private OrderStore order_store;
  private int source_type;
  private String invitation_code;
  public OrderStore getOrder_store() {
    return order_store;
  }
  public void setOrder_store(OrderStore order_store) {
    this.order_store = order_store;
  }
  public String getStore_uid() {
    return store_uid;
  }
  public void setStore_uid(String store_uid) {
    this.store_uid = store_uid;
  }
  /**
   * Declared below its accessors; Java lets methods use a field declared later in the class.
   */
  private String store_uid;
  public String getPickup_time() {
    return pickup_time;
  }
  public void setPickup_time(String pickup_time) {
    this.pickup_time = pickup_time;
  }
  public String getAttach_info() {
    return attach_info;
  }
  public void setAttach_info(String attach_info) {
    this.attach_info = attach_info;
  }
  public long getDiscount_amount() {
    return discount_amount;
  }
  public void setDiscount_amount(long discount_amount) {
    this.discount_amount = discount_amount;
  }

  public String getOrder_uid() {
    return order_uid;
  }
  public void setOrder_uid(String order_uid) {
    this.order_uid = order_uid;
  }
  public String getOrder_sn() {
    return order_sn;
  }
  public void setOrder_sn(String order_sn) {
    this.order_sn = order_sn;
  }
  public OrderItem[] getOrder_item_list() {
    return order_item_list;
  }
  /**
   * Stores the caller's array without copying it, so later writes by the caller show through.
   */
  public void setOrder_item_list(OrderItem[] order_item_list) {
    this.order_item_list = order_item_list;
  }
  public String getConsignee_uid() {
    return consignee_uid;
  }
  public void setConsignee_uid(String consignee_uid) {
    this.consignee_uid = consignee_uid;
  }
  public Seller getSeller() {
    return seller;
  }
  public void setSeller(Seller seller) {
    this.seller = seller;
  }
  public int getPayment_id() {
    return payment_id;
  }
  public void setPayment_id(int payment_id) {
    this.payment_id = payment_id;
  }
  /**
   * The boolean getter prefixes "is" to the field name is_invoice, so bean introspection still
   * reports the property as is_invoice.
   */
  public boolean isIs_invoice() {
    return is_invoice;
  }
  public void setIs_invoice(boolean is_invoice) {
    this.is_invoice = is_invoice;
  }
  public Invoice getInvoice() {
    return invoice;
  }
  public void setInvoice(Invoice invoice) {
    this.invoice = invoice;
  }
  public String getUser_memo() {
    return user_memo;
  }
  public void setUser_memo(String user_memo) {
    this.user_memo = user_memo;
  }
  public int getOrder_status() {
    return order_status;
  }
  public void setOrder_status(int order_status) {
    this.order_status = order_status;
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
  public MKConsignee getConsignee() {
    return consignee;
  }
  public void setConsignee(MKConsignee consignee) {
    this.consignee = consignee;
  }
  public int getDelivery_status() {
    return delivery_status;
  }
  public void setDelivery_status(int delivery_status) {
    this.delivery_status = delivery_status;
  }
  public Delivery_info getDelivery_info() {
    return delivery_info;
  }
  public void setDelivery_info(Delivery_info delivery_info) {
    this.delivery_info = delivery_info;
  }
  public int getDelivery_id() {
    return delivery_id;
  }

  public long getTotal_amount() {
    return total_amount;
  }
  public void setTotal_amount(long total_amount) {
    this.total_amount = total_amount;
  }
  public MKCoupon[] getCoupon_list() {
    return coupon_list;
  }
  public void setCoupon_list(MKCoupon[] coupon_list) {
    this.coupon_list = coupon_list;
  }
  public Order_discount[] getOrder_discount_list() {
    return order_discount_list;
  }
  public void setOrder_discount_list(Order_discount[] order_discount_list) {
    this.order_discount_list = order_discount_list;
  }
  public MKWealth[] getWealth_account_list() {
    return wealth_account_list;
  }
  public void setWealth_account_list(MKWealth[] wealth_account_list) {
    this.wealth_account_list = wealth_account_list;
  }

  public void setDelivery_id(@MKStore.StoreDeliveryType int delivery_id) {
    this.delivery_id = delivery_id;
  }

  public String getOrder_time() {
    return order_time;
  }

  public void setOrder_time(String order_time) {
    this.order_time = order_time;
  }

  public String getPay_time() {
    return pay_time;
  }

  public void setPay_time(String pay_time) {
    this.pay_time = pay_time;
  }

  public String getConsign_time() {
    return consign_time;
  }

  public void setConsign_time(String consign_time) {
    this.consign_time = consign_time;
  }

  public String getReceipt_time() {
    return receipt_time;
  }

  public void setReceipt_time(String receipt_time) {
    this.receipt_time = receipt_time;
  }

  /**
   * source_type is a bare int code; no values for it are defined here.
   */
  public int getSource_type() {
    return source_type;
  }

  public void setSource_type(int source_type) {
    this.source_type = source_type;
  }

  public String getInvitation_code() {
    return invitation_code;
  }

  public void setInvitation_code(String invitation_code) {
    this.invitation_code = invitation_code;
  }
}
