/*
 * Stand-in for the Tencent XG push SDK and its servers, which no registry serves. Registration
 * needs a network connection, as the real one does; the stand-in then makes this app's device
 * token itself and keeps it, with the account it is bound to, until unregisterPush.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.UUID;

public class XGPushManager {
    private static final int NETWORK_UNAVAILABLE = 10004;

    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            callback.onFail(null, NETWORK_UNAVAILABLE, "network unavailable");
            return;
        }
        SharedPreferences preferences = preferences(context);
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        preferences.edit().putString("token", token).putString("account", account).commit();
        callback.onSuccess(token, 0);
    }

    public static void unregisterPush(Context context) {
        preferences(context).edit().remove("token").remove("account").commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("com.tencent.android.tpush", Context.MODE_PRIVATE);
    }
}
