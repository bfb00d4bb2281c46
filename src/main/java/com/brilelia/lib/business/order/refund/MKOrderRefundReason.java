package com.brilelia.lib.business.order.refund;

public class MKOrderRefundReason {

    private String refund_reason;

    public String getRefund_reason() {
        return refund_reason;
    }
}
