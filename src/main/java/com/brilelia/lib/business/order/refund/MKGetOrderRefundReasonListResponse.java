package com.brilelia.lib.business.order.refund;

import com.brilelia.lib.business.base.MKBaseResponse;

public class MKGetOrderRefundReasonListResponse extends MKBaseResponse {
}
