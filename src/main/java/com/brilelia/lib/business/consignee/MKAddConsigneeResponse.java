/*
 * Reply to adding a delivery address; on success, data carries the uid the server gave the new
 * address.
 */
package com.brilelia.lib.business.consignee;

import com.brilelia.lib.business.base.MKBaseResponse;

public class MKAddConsigneeResponse extends MKBaseResponse {

    /**
     * Null if the reply has no data object, as with a failure reply.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String consignee_uid;

        public String getConsignee_uid() {
            return consignee_uid;
        }
    }
}
