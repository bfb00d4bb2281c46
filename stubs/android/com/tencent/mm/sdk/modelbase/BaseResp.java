// Stand-in for the WeChat SDK (the real SDK is not served): common type of the answers handleIntent hands on.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    /**
     * Only three codes here, while the WeChat SDK defines more, such as ERR_AUTH_DENIED.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
}
