/* Stand-in for the Weibo SDK (see api.share.WeiboShareSDK): a failed sign-in or request. */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
