/*
 * Reply to placing an order; data gives the new order's uid and its status.
 */
package com.brilelia.lib.business.order.add;

import com.brilelia.lib.business.base.MKBaseResponse;

public class MKAddOrderResponse extends MKBaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * The id of the created order.
         */
        private String order_uid;
        /** "30": nothing left to pay */
        private String order_status;

        public String getOrder_uid() {
            return order_uid;
        }

        /**
         * Compared as a String, so the status is "30", not the number 30.
         */
        public String getOrder_status() {
            return order_status;
        }
    }
}
