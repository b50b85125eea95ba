/*
 * Stand-in for the Tencent XG push SDK's connection service: it keeps no connection to the push
 * servers, which can't be had here.
 */
package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XGPushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
