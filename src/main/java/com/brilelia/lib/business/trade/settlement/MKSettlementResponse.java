/*
 * Settlement reply; the settlement is under data.settlement_info.
 */
package com.brilelia.lib.business.trade.settlement;

import com.brilelia.lib.business.base.MKBaseResponse;

public class MKSettlementResponse extends MKBaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Null when the reply has no settlement_info key.
         */
        private MKSettlement settlement_info;

        public MKSettlement getSettlement_info() {
            return settlement_info;
        }
    }
}
