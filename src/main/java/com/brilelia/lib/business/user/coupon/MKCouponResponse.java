/*
 * Reply listing a user's coupons plus a total count.
 */
package com.brilelia.lib.business.user.coupon;

import com.brilelia.lib.business.base.MKBaseResponse;

public class MKCouponResponse extends MKBaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * 0 when absent; it is stored separately from coupon_list.
         */
        private long total_count;
        private MKCoupon[] coupon_list;

        public MKCoupon[] getCoupon_list() {
            return coupon_list;
        }

        public long getTotal_count() {
            return total_count;
        }
    }
}
