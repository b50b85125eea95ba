/*
 * Keeps one Cordova callback open so that push broadcasts inside the app reach the page. "start"
 * stores the callback, registers a receiver for ACTION_BAIDU_PUSHNOTIFICATION and sends a first
 * result that keeps the callback alive. Each later broadcast becomes another result on that same
 * callback through sendXiaoXi. The receiver and listenerCallbackContext are shared state, and both
 * onDestroy and onReset clear them, so the page must call start again after a reload.
 */
package com.alveno.cordova.plugin.baidu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationListener extends CordovaPlugin {

	/**
	 * PushNotification.sendBroadcast uses this same string, so changing it here changes both
	 * sender and filter.
	 */
	public static final String ACTION_BAIDU_PUSHNOTIFICATION = "com.alveno.enowapp.activity.BAIDU_PUSHNOTIFICATION";
	private static final String LOG_TAG = "BAIDU_YUN_PUSHNOTIFICATION_LISTENER";

	/**
	 * Non-null while a listener is running; a second start is refused until removeListener clears
	 * it.
	 */
	private CallbackContext listenerCallbackContext = null;

	BroadcastReceiver receiver = null;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) {
		boolean isValid = true;
		if (action.equals("start")) {
			Log.d(LOG_TAG, "listener start");
			if (listenerCallbackContext != null) {
				callbackContext.error("listener already running.");
			} else {
				listenerCallbackContext = callbackContext;
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(ACTION_BAIDU_PUSHNOTIFICATION);
				// If an earlier unregister failed, the receiver is still set and is reused without
				// being registered again.
				if (receiver == null) {
					receiver = new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							sendXiaoXi(context, intent);
						}
					};
					// From API 33, registering without an export flag is not allowed here;
					// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						cordova.getActivity().registerReceiver(receiver,
								intentFilter, Context.RECEIVER_NOT_EXPORTED);
					} else {
						cordova.getActivity().registerReceiver(receiver,
								intentFilter);
					}
				}
				JSONObject json = new JSONObject();
				Log.d(LOG_TAG, "listener success");
				try {
					// "-1" marks the setup acknowledgement, and "0" marks a real message from
					// sendXiaoXi.
					json.put("success", "-1");
					json.put("xiaoxi", "listener success");
					PluginResult result = new PluginResult(
							PluginResult.Status.OK, json);
					// Without keepCallback, Cordova would drop the JS callback after this first
					// result, and later messages would have nowhere to go.
					result.setKeepCallback(true);
					listenerCallbackContext.sendPluginResult(result);
				} catch (JSONException e) {
				}
			}
		} else {
			// Unknown actions return false without calling error on the callback.
			isValid = false;
		}
		return isValid;
	}

	private void sendXiaoXi(Context context, Intent intent) {
		JSONObject json = new JSONObject();
		Log.d(LOG_TAG, "send xiaoxi success");
		// A missing extra gives null, and JSONObject.put with a null value leaves that key out of
		// the result.
		String msg_id = intent.getStringExtra("msg_id");
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		try {
			json.put("success", "0");
			json.put("xiaoxi", "success");
			json.put("content", content);
			json.put("title", title);
			json.put("msg_id", msg_id);
			PluginResult result = new PluginResult(PluginResult.Status.OK, json);
			result.setKeepCallback(true);
			listenerCallbackContext.sendPluginResult(result);
		} catch (JSONException e) {
		}
	}

	@Override
	public void onDestroy() {
		removeListener();
	}

	@Override
	public void onReset() {
		// onReset runs when the web view navigates or reloads, so the old page's callback is not
		// reused.
		removeListener();
	}

	private void removeListener() {
		if (receiver != null) {
			try {
				cordova.getActivity().unregisterReceiver(receiver);
				receiver = null;
			} catch (Exception e) {
				Log.e(LOG_TAG, "Error unregistering listener receiver: "
						+ e.getMessage(), e);
			}
		}
		// Cleared even when unregistering failed, so a new page can start the listener again.
		listenerCallbackContext = null;
	}
}
