package com.brilelia.lib.business.order.refund;

import java.io.Serializable;

public class MKOrderRefund implements Serializable {

    /** -1: no reason chosen yet */
    private int refund_reason_id = -1;
    /** cents, as text */
    private String refund_amount;
    private String refund_desc;

    public int getRefund_reason_id() {
        return refund_reason_id;
    }

    public void setRefund_amount(String refund_amount) {
        this.refund_amount = refund_amount;
    }

    public void setRefund_desc(String refund_desc) {
        this.refund_desc = refund_desc;
    }
}
