/*
 * Forwards three page actions to the Baidu push SDK or to a local broadcast, and answers each
 * through the CallbackContext it was given. registerPush must find the API key in the app's
 * manifest meta-data before it starts push work. sendBroadcast sends an intent with the action
 * string that PushNotificationListener registers for, so a listener started there passes the
 * extras on to the page. Apart from the log tag, no state is kept between calls.
 */
package com.alveno.cordova.plugin.baidu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin with three actions: start push, stop push, or send one local push broadcast. Each
 * handled action answers with a single OK result whose success field is "0", but registerPush
 * answers an error when the manifest has no baidu_api_key.
 */
public class PushNotification extends CordovaPlugin {
	private static final String LOG_TAG = "BAIDU_YUN_PUSHNOTIFICATION";

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		// Stays true for the three known actions; false tells Cordova the action was not
		// recognised, after the page has already got an error.
		boolean flag = true;
		final Context context = cordova.getActivity();
		if (action.equals("registerPush")) {
			this.registerPush(context, callbackContext);
		} else if (action.equals("unregisterPush")) {
			this.unregisterPush(context, callbackContext);
		} else if (action.equals("sendBroadcast")) {
			this.sendBroadcast(context, callbackContext);
		} else {
			callbackContext.error("不存在的指令!");
			flag = false;
		}
		return flag;
	}

	private void registerPush(final Context context,
			final CallbackContext callbackContext) {
		String grantKey = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// getString gives null when the key is absent; a missing package leaves grantKey
			// empty. The check below handles both.
			grantKey = appInfo.metaData.getString("baidu_api_key");
		} catch (PackageManager.NameNotFoundException e) {

		}
		// TextUtils.isEmpty is true for both null and "", so the page gets an error and push is
		// never started without a key.
		if (TextUtils.isEmpty(grantKey)) {
			callbackContext.error("baidu_api_key 为空!");
			return;
		}

		// Push work is tied to the application context, not the activity.
		PushManager
				.startWork(cordova.getActivity().getApplicationContext(),
						0,
						grantKey);
		Log.d(LOG_TAG, "register push success");
		JSONObject json = new JSONObject();
		try {
			// "0" is sent as a string; the listener plugin uses "-1" for its start
			// acknowledgement, so pages compare strings.
			json.put("success", "0");
			json.put("xiaoxi", "success");
			PluginResult result = new PluginResult(PluginResult.Status.OK, json);
			callbackContext.sendPluginResult(result);
		} catch (JSONException e) {
		}
	}

	private void unregisterPush(final Context context,
			final CallbackContext callbackContext) {
		// No registration check is made first; the page gets the same OK answer either way.
		PushManager.stopWork(cordova.getActivity().getApplicationContext());
		Log.d(LOG_TAG, "unregister push success");
		JSONObject json = new JSONObject();
		try {
			json.put("success", "0");
			json.put("xiaoxi", "success");
			PluginResult result = new PluginResult(PluginResult.Status.OK, json);
			callbackContext.sendPluginResult(result);
		} catch (JSONException e) {
		}
	}

	private void sendBroadcast(final Context context,
			final CallbackContext callbackContext) {
		// The action must match the filter built in PushNotificationListener, or nothing receives
		// this intent.
		Intent intent = new Intent(PushNotificationListener.ACTION_BAIDU_PUSHNOTIFICATION);
		// These fixed test extras use the keys msg_id, title and content, which sendXiaoXi reads
		// back.
		intent.putExtra("msg_id", "baidu123");
		intent.putExtra("title", "消息标题");
		intent.putExtra("content", "消息内容");
		context.sendBroadcast(intent);
		Log.d(LOG_TAG, "sendBroadcast success");
		JSONObject json = new JSONObject();
		try {
			json.put("success", "0");
			json.put("xiaoxi", "success");
			PluginResult result = new PluginResult(PluginResult.Status.OK, json);
			callbackContext.sendPluginResult(result);
		} catch (JSONException e) {
		}
	}
}
