/*
 * Reply holding one page of stores and a total count.
 */
package com.brilelia.lib.business.shop;

import com.brilelia.lib.business.base.MKBaseResponse;

import java.util.List;

public class MKStoreSellerListResponse extends MKBaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * A List rather than an array; Gson fills it with an ArrayList.
         */
        private List<MKStore> store_list;
        /**
         * 0 when absent.
         */
        private long total_count;

        public List<MKStore> getStore_list() {
            return store_list;
        }

        public long getTotal_count() {
            return total_count;
        }
    }
}
