/*
 * Reply for the cart; data is an MKCart parsed by field name.
 */
package com.brilelia.lib.business.trade.cart;

import com.brilelia.lib.business.base.MKBaseResponse;

public class MKCartResponse extends MKBaseResponse {

    private MKCart data;

    public MKCart getData() {
        return data;
    }
}
