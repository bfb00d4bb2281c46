/*
 * Order counts for four order stages, parsed from the statistic reply.
 */
package com.brilelia.lib.business.order.statistic;

public class MKOrderStatistic {

    /**
     * Primitive ints, so each one reads 0 when its key is missing.
     */
    private int initial_order_num;
    private int payed_order_num;
    private int delivered_order_num;
    private int receipted_order_num;

    public int getInitial_order_num() {
        return initial_order_num;
    }

    public int getPayed_order_num() {
        return payed_order_num;
    }

    public int getDelivered_order_num() {
        return delivered_order_num;
    }

    public int getReceipted_order_num() {
        return receipted_order_num;
    }
}
