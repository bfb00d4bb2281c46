/*
 * Refund request built on the client with setters; the only getter is for the reason id, to check
 * whether a reason has been chosen.
 */
package com.brilelia.lib.business.order.refund;

import java.io.Serializable;

public class MKOrderRefund implements Serializable {

    /** -1: no reason chosen yet */
    private int refund_reason_id = -1;
    /** cents, as text */
    private String refund_amount;
    private String refund_desc;
    /**
     * The SKU being refunded.
     */
    private String sku_uid;
    /** 10 仅退款, 20 退货退款 */
    private int refund_type;

    /**
     * Returns -1 until setRefund_reason_id is called.
     */
    public int getRefund_reason_id() {
        return refund_reason_id;
    }

    public void setRefund_reason_id(int refund_reason_id) {
        this.refund_reason_id = refund_reason_id;
    }

    public void setSku_uid(String sku_uid) {
        this.sku_uid = sku_uid;
    }

    public void setRefund_type(int refund_type) {
        this.refund_type = refund_type;
    }

    public void setRefund_amount(String refund_amount) {
        this.refund_amount = refund_amount;
    }

    public void setRefund_desc(String refund_desc) {
        this.refund_desc = refund_desc;
    }
}
