/*
 * Reply to an order list query: one page of MKOrder plus a total.
 */
package com.brilelia.lib.business.order.list;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.order.get.MKOrder;

public class MKOrderListResponse extends MKBaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private MKOrder[] order_list;
        /**
         * Defaults to 0 when absent; it is read separately from order_list's length.
         */
        private long total_count;

        public MKOrder[] getOrder_list() {
            return order_list;
        }

        public long getTotal_count() {
            return total_count;
        }
    }
}
