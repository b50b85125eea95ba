/* Stand-in for the Weibo SDK (see api.share.WeiboShareSDK): the message of a share. */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public WebpageObject mediaObject;
}
