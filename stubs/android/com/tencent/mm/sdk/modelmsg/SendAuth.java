// Stand-in for the WeChat SDK's sign-in request and answer (the real SDK is not served).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
    private SendAuth() {
    }

    /**
     * In the WeChat SDK, Req and Resp also carry a state field; here Req has only scope and Resp
     * only code.
     */
    public static class Req extends BaseReq {
        public String scope;
    }

    public static class Resp extends BaseResp {
        public String code;
    }
}
