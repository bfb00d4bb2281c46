package com.brilelia.lib.business.user.wealth;

import java.io.Serializable;

/**
 * A wealth account: type 1 balance (cents), type 2 points.
 */
public class MKWealth implements Serializable, Cloneable {

    private int wealth_type;
    private long amount;
    /** cents per point */
    private double exchange_rate;
    /** percent of the order that points may pay */
    private int upper_limit;

    public int getWealth_type() {
        return wealth_type;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    /**
     * The value in cents of N points is N × rate, e.g. 200 points at rate 0.5 give 100 cents.
     */
    public double getExchange_rate() {
        return exchange_rate;
    }

    public int getUpper_limit() {
        return upper_limit;
    }

    /**
     * super.clone copies every field, and all of them are primitives. So setAmount on the copy
     * leaves the original unchanged.
     */
    @Override
    public MKWealth clone() {
        try {
            return (MKWealth) super.clone();
        } catch (CloneNotSupportedException e) {
            // Never reached, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
