/*
 * Reply whose data is the MKOrderStatistic object directly, with no wrapper.
 */
package com.brilelia.lib.business.order.statistic;

import com.brilelia.lib.business.base.MKBaseResponse;

public class MKOrderStatisticResponse extends MKBaseResponse {

    private MKOrderStatistic data;

    public MKOrderStatistic getData() {
        return data;
    }
}
