/*
 * Reply listing which delivery modes a seller supports.
 */
package com.brilelia.lib.business.shop;

import com.brilelia.lib.business.base.MKBaseResponse;

public class MKStoreDeliveryTypeSupportResponse extends MKBaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Both flags are false when missing, so an absent key reads as not supported.
         */
        private boolean support_delivery;
        private boolean support_pick_up;

        public boolean isSupport_delivery() {
            return support_delivery;
        }

        public boolean isSupport_pick_up() {
            return support_pick_up;
        }
    }
}
