/*
 * A name/value pair attached to a coupon.
 */
package com.brilelia.lib.business.user.coupon;

import java.io.Serializable;

public class MKProperty implements Serializable {

    /**
     * Both values come from the reply and are read-only.
     */
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
