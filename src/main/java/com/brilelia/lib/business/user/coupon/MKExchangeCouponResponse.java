/*
 * Envelope for the coupon exchange reply; only code and msg are read.
 */
package com.brilelia.lib.business.user.coupon;

import com.brilelia.lib.business.base.MKBaseResponse;

public class MKExchangeCouponResponse extends MKBaseResponse {
}
