/* Stand-in for the Weibo SDK (see WeiboShareSDK): the Weibo client's answer. */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
}
