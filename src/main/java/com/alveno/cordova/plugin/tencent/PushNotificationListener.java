/*
 * Keeps one long-lived JavaScript callback and forwards each broadcast with
 * ACTION_TENCENT_PUSHNOTIFICATION to it as JSON with msg_id, title and content. start stores the
 * callback, registers a receiver on the activity once, and answers with success "-1", which sets
 * this setup reply apart from message replies that carry "0". Every result keeps the callback
 * open. onDestroy and onReset unregister the receiver and clear the callback, after which start is
 * accepted again.
 */
package com.alveno.cordova.plugin.tencent;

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

/**
 * 消息监听 PushNotificationListener.js
 */
public class PushNotificationListener extends CordovaPlugin
{
	private static final String LOG_TAG = "TENCENT_XINGE_NOTIFICATION_LISTENER";
    /**
     * A non-null value means a listener is active, and a second start is then refused.
     */
    private CallbackContext listenerCallbackContext = null;  //用于储存消息监听回调实例
    BroadcastReceiver receiver = null;
    /**
     * Public so that PushNotification.sendBroadcast uses the same action that the receiver filters
     * on.
     */
    public static final String ACTION_TENCENT_PUSHNOTIFICATION = "com.alveno.enowapp.activity.TENCENT_PUSHNOTIFICATION";

    public PushNotificationListener() {
    	
    }

	@Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        boolean _flag = true;
        if (action.equals("start")) {
        	Log.d(LOG_TAG, "listener start");
        	// The refusal leaves the first callback in place, so messages keep going to it.
        	if(listenerCallbackContext != null){
        		callbackContext.error("listener already running.");
        	}else{
        		listenerCallbackContext = callbackContext;
        		IntentFilter intentFilter = new IntentFilter();  
                intentFilter.addAction(ACTION_TENCENT_PUSHNOTIFICATION); 
                //BroadcastReceiver 为空时才创建并注册，避免重复注册
                if(receiver == null){
                	receiver = new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							sendXiaoXi(context,intent);
						}
					};
	                // The overload that takes RECEIVER_NOT_EXPORTED exists from API 33. With it,
	                // only broadcasts from this app's own package reach the receiver.
	                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	                	cordova.getActivity().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
	                } else {
	                	cordova.getActivity().registerReceiver(receiver, intentFilter);
	                }
                }
                
            	JSONObject _jsonObject = new JSONObject();
            	Log.d(LOG_TAG, "listener success");
        		try {
        			// "-1" marks the setup reply, and message replies from sendXiaoXi use "0".
        			_jsonObject.put("success", "-1");
        			_jsonObject.put("xiaoxi", "listener success");
        			PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, _jsonObject);
    	            pluginResult.setKeepCallback(true);
    	            listenerCallbackContext.sendPluginResult(pluginResult);
    			} catch (JSONException e) {
    			}
        	}
        }else{
        	_flag = false;
        }
        return _flag;
    }
	
	/**
	 * 向监听方法发送通知消息
	 * @Title: sendXiaoXi
	 * @return void 返回类型
	 */
	private void sendXiaoXi(Context context,Intent intent){
		JSONObject _jsonObject = new JSONObject();
    	Log.d(LOG_TAG, "sendXinGeXiaoXi success");
    	// getStringExtra returns null for a missing extra, and JSONObject.put with a null value
    	// adds no key, so such fields are absent from the JSON.
    	String msg_id = intent.getStringExtra("msg_id");
		String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
		try {
			_jsonObject.put("success", "0");
			_jsonObject.put("xiaoxi", "success");
			_jsonObject.put("content", content);
			_jsonObject.put("title", title);
			_jsonObject.put("msg_id", msg_id);
			PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, _jsonObject);
            pluginResult.setKeepCallback(true);
            listenerCallbackContext.sendPluginResult(pluginResult);
		} catch (JSONException e) {
		}
	}

    @Override
    public void onDestroy() {
    	//监听器不需要，直接删除
        removeListener();
    }

    @Override
    public void onReset() {
    	//监听器不需要，直接删除
        removeListener();
    }
    
    private void removeListener(){
    	if(this.receiver != null){
    		try {
    			cordova.getActivity().unregisterReceiver(this.receiver);
    			this.receiver = null;
    		} catch (Exception e) {
                Log.e(LOG_TAG, "Error unregistering listener receiver: " + e.getMessage(), e);
            }
    	}
    	// Cleared even when unregistering throws, so a later start is not refused.
    	this.listenerCallbackContext = null;
    }
}
