/*
 * Connects three JavaScript actions to the push SDK. registerPush binds the device under the user
 * name given as the first argument and reports the resulting token asynchronously. unregisterPush
 * unbinds and replies at once. sendBroadcast posts a fixed sample message to the app's own
 * package, using PushNotificationListener's action string, so a started listener forwards it as if
 * it were a real push. Successful replies carry success "0". The only error paths are an unknown
 * action and a failed registration.
 */
package com.alveno.cordova.plugin.tencent;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册推送 PushNotification.js
 */
public class PushNotification extends CordovaPlugin
{
	private static final String LOG_TAG = "TENCENT_XINGE_PUSHNOTIFIACTION";
	
	@Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException
    {
        boolean _flag = true;
        Context context = this.cordova.getActivity();
        if (action.equals("registerPush")) {
        	// Throws JSONException when no argument is passed, before any SDK call is made.
        	String userName = args.getString(0);
        	registerPush(context,callbackContext,userName);
        }else if (action.equals("unregisterPush")) {
        	unregisterPush(context,callbackContext);
        }else if (action.equals("sendBroadcast")) {
        	sendBroadcast(context,callbackContext);
        }else{
        	_flag = false;
        	callbackContext.error("不存在的指令!");
        }
        return _flag;
    }
	
	/**
	 * 注册推送
	 * @Title: registerPush
	 * @param @param context
	 * @param @param callbackContext
	 * @param @param userName
	 * @return void 返回类型
	 */
	private void registerPush(Context context,final CallbackContext callbackContext,String userName){
		// The SDK answers later on the callback object, so execute returns true before any result
		// reaches JavaScript.
		XGPushManager.registerPush(context, userName, new XGIOperateCallback() {
			
			@Override
			public void onSuccess(Object data, int flag) {
				Log.d(LOG_TAG, "register push success");
				JSONObject _jsonObject = new JSONObject();
				try {
					_jsonObject.put("success", "0");
					_jsonObject.put("xiaoxi", "success");
					// The token is stored as whatever object the SDK supplies in data.
					_jsonObject.put("token", data);
					PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, _jsonObject);
					callbackContext.sendPluginResult(pluginResult);
				} catch (JSONException e) {
				}
			}
			
			@Override
			public void onFail(Object data, int errCode, String msg) {
				Log.d(LOG_TAG, "register push fail,errCode:"+errCode+",msg:"+msg);
				// The message and the code are joined with no separator, so msg "timeout" with
				// code 10004 gives "timeout10004".
				callbackContext.error(msg+errCode);
			}
		});
		// The push service is started right after the registration request, without waiting for
		// onSuccess or onFail.
		Intent service = new Intent(context, XGPushService.class);
		context.startService(service);
	}
	
	/**
	 * 反注册推送
	 * @Title: unregisterPush
	 * @param @param context
	 * @param @param callbackContext
	 * @return void 返回类型
	 */
	private void unregisterPush(Context context,final CallbackContext callbackContext){
		// The reply is sent as soon as this call returns, not after the SDK confirms the
		// unbinding.
		XGPushManager.unregisterPush(context);
		Log.d(LOG_TAG, "unregister push success");
		JSONObject _jsonObject = new JSONObject();
		try {
			_jsonObject.put("success", "0");
			PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, _jsonObject);
			callbackContext.sendPluginResult(pluginResult);
		} catch (JSONException e) {
		}
	}
	
	/**
	 * 腾讯信鸽推送平台，发送消息给自己，本用于调试功能
	 * @Title: sendBroadcast
	 * @param @param context
	 * @param @param callbackContext
	 * @return void 返回类型
	 */
	private void sendBroadcast(Context context,final CallbackContext callbackContext){
		Intent _intent = new Intent(PushNotificationListener.ACTION_TENCENT_PUSHNOTIFICATION);
		// Limiting the intent to this package keeps delivery to this app's receivers, which
		// matters on API 33 and up where the listener is registered as not exported.
		_intent.setPackage(context.getPackageName());
		// These extra keys match the ones sendXiaoXi reads, so JavaScript gets msg_id, title and
		// content.
		_intent.putExtra("msg_id", "tencent123");
		_intent.putExtra("title", "消息标题");
		_intent.putExtra("content", "消息内容");
		context.sendBroadcast(_intent);
		Log.d(LOG_TAG, "sendBroadcast success");
		JSONObject _jsonObject = new JSONObject();
		try {
			_jsonObject.put("success", "0");
			_jsonObject.put("xiaoxi", "success");
			PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, _jsonObject);
			callbackContext.sendPluginResult(pluginResult);
		} catch (JSONException e) {
		}
	}
}
