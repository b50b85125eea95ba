/*
 * Stand-in for the Baidu push SDK and its push servers, which no registry serves. It keeps on the
 * device whether this app's push work runs and with which API key; no messages come from a server.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
    private static final String PREFERENCES = "com.baidu.android.pushservice";

    public static void startWork(Context context, int loginType, String apiKey) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("api_key", apiKey).commit();
    }

    public static void stopWork(Context context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove("api_key").commit();
    }
}
