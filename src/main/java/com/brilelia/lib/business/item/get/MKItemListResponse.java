/*
 * Reply to an item list query; data holds one page of items and a count.
 */
package com.brilelia.lib.business.item.get;

import com.brilelia.lib.business.base.MKBaseResponse;

public class MKItemListResponse extends MKBaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private MKItem[] item_list;
        /**
         * A primitive, so it is 0 when absent; it is stored apart from item_list, whose length may
         * differ.
         */
        private long total_count;

        public MKItem[] getItem_list() {
            return item_list;
        }

        public long getTotal_count() {
            return total_count;
        }
    }
}
