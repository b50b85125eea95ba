/*
 * Stand-in for the WeChat SDK, which no registry serves in this package, and for the link to the
 * WeChat client (package com.tencent.mm) on the device. Whether the client is installed, and its
 * API level (its version code), come from the package manager; a share goes to the client as an
 * intent with the message in its extras, and the client answers this app's WXEntryActivity with
 * an intent whose extra "errCode" holds the result.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
    private static final String CLIENT_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registeredAppId = appId;

            public boolean registerApp(String appId) {
                registeredAppId = appId;
                return isWXAppInstalled();
            }

            public boolean isWXAppInstalled() {
                return client() != null;
            }

            public int getWXAppSupportAPI() {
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

            public boolean sendReq(BaseReq req) {
                SendMessageToWX.Req share = (SendMessageToWX.Req) req;
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(CLIENT_PACKAGE)
                        .putExtra("appId", registeredAppId)
                        .putExtra("transaction", share.transaction)
                        .putExtra("scene", share.scene)
                        .putExtra("webpageUrl", share.message.mediaObject.webpageUrl)
                        .putExtra("title", share.message.title)
                        .putExtra("description", share.message.description)
                        .putExtra("thumbData", share.message.thumbData);
                context.startActivity(intent);
                return true;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra("errCode")) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra("errCode", 0);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
