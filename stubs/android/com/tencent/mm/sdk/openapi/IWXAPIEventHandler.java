// Stand-in for the WeChat SDK (the real SDK is not served): receives what handleIntent reads.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * The WeChat SDK's handler also declares onReq; this one has only onResp.
 */
public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
