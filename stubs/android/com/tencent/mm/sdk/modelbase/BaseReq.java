// Stand-in for the WeChat SDK (the real SDK is not served): common type of the requests sendReq takes.
package com.tencent.mm.sdk.modelbase;

/**
 * Empty here, while the WeChat SDK's BaseReq has fields such as transaction and abstract methods
 * such as getType.
 */
public abstract class BaseReq {
}
