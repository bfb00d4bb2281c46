package com.brilelia.lib.business.order.refund;

/**
 * An id and its text; not Serializable, unlike most models here.
 */
public class MKOrderRefundReason {

    /**
     * The value a refund request stores through MKOrderRefund.setRefund_reason_id.
     */
    private int refund_reason_id;
    private String refund_reason;

    public int getRefund_reason_id() {
        return refund_reason_id;
    }

    public String getRefund_reason() {
        return refund_reason;
    }
}
