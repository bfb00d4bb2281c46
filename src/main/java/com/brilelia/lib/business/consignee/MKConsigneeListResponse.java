/*
 * Reply to the address list; data.consignee_list holds the parsed MKConsignee array.
 */
package com.brilelia.lib.business.consignee;

import com.brilelia.lib.business.base.MKBaseResponse;

public class MKConsigneeListResponse extends MKBaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Null when the reply has no consignee_list key.
         */
        private MKConsignee[] consignee_list;

        public MKConsignee[] getConsignee_list() {
            return consignee_list;
        }
    }
}
