/* Stand-in for the WeChat SDK (see openapi.WXAPIFactory): a request to the WeChat client. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
