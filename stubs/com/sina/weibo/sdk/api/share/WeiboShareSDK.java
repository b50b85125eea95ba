/*
 * Stand-in for the Weibo SDK, which no registry serves, for the link to the Weibo client (package
 * com.sina.weibo) on the device, and for Weibo's sign-in, which is not rebuilt. Whether the client
 * is installed, and its API level (its version code), come from the package manager. A share with
 * no token first signs in plainly: the stand-in makes a new token and hands it to the listener's
 * onComplete. The request goes to the client as an intent with the message in its extras, and the
 * client answers this app's WBShareActivity with an intent whose extra "errCode" holds the result.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class WeiboShareSDK {
    private static final String CLIENT_PACKAGE = "com.sina.weibo";

    public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
        return new IWeiboShareAPI() {
            public boolean registerApp() {
                return isWeiboAppSupportAPI();
            }

            public boolean isWeiboAppSupportAPI() {
                return client() != null;
            }

            public int getWeiboAppSupportAPI() {
                PackageInfo client = client();
                return client == null ? 0 : client.versionCode;
            }

            private PackageInfo client() {
                try {
                    return context.getPackageManager().getPackageInfo(CLIENT_PACKAGE, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    return null;
                }
            }

            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request,
                    AuthInfo authInfo, String token, WeiboAuthListener listener) {
                if (token == null || token.length() == 0) {
                    token = UUID.randomUUID().toString().replace("-", "");
                    Bundle values = new Bundle();
                    values.putString("access_token", token);
                    listener.onComplete(values);
                }
                WebpageObject page = request.multiMessage.mediaObject;
                activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(CLIENT_PACKAGE)
                        .putExtra("appKey", authInfo.getAppKey())
                        .putExtra("token", token)
                        .putExtra("transaction", request.transaction)
                        .putExtra("identify", page.identify)
                        .putExtra("title", page.title)
                        .putExtra("description", page.description)
                        .putExtra("thumbData", page.thumbData)
                        .putExtra("actionUrl", page.actionUrl)
                        .putExtra("defaultText", page.defaultText));
                return true;
            }

            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
                if (!intent.hasExtra("errCode")) {
                    return false;
                }
                BaseResponse resp = new BaseResponse();
                resp.errCode = intent.getIntExtra("errCode", 0);
                response.onResponse(resp);
                return true;
            }
        };
    }
}
