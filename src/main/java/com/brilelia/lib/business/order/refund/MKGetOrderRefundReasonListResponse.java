/*
 * Reply listing the refund reasons a user can choose from.
 */
package com.brilelia.lib.business.order.refund;

import com.brilelia.lib.business.base.MKBaseResponse;

public class MKGetOrderRefundReasonListResponse extends MKBaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Each entry pairs a numeric id with its display text; the array is null if absent.
         */
        private MKOrderRefundReason[] refund_reason_list;

        public MKOrderRefundReason[] getRefund_reason_list() {
            return refund_reason_list;
        }
    }
}
