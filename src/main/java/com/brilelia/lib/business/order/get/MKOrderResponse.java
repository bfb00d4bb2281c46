/*
 * Reply for one order; the order sits under data.order, not directly under data.
 */
package com.brilelia.lib.business.order.get;

import com.brilelia.lib.business.base.MKBaseResponse;

public class MKOrderResponse extends MKBaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private MKOrder order;

        public MKOrder getOrder() {
            return order;
        }
    }
}
