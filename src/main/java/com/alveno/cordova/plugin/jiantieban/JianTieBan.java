/*
 * Gives JavaScript two clipboard actions through Cordova. sheZhi writes a plain-text clip taken
 * from the neiRong field of the first argument, and huoQu reads the text of the first item of the
 * current clip. execute stores the activity and the callback in static fields before it
 * dispatches. Both actions get the clipboard service from that static context, not from their
 * context parameter, so execute must run first. Each reply is a JSON object with success set to
 * the string "0", xiaoxi "success" and neirong holding the text.
 */
package com.alveno.cordova.plugin.jiantieban;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 剪贴板 JianTieBan.js
 */
public class JianTieBan extends CordovaPlugin
{
	private static final String LOG_TAG = "JIANTIEBAN";
	private static Context _context = null;
	private static CallbackContext _callbackContext = null;
	
	@Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		// Only an unknown action sets this to false. Cordova then treats the action as not
		// handled, and the error reply is also sent.
		boolean _flag = true;
		Context context = this.cordova.getActivity();
		_context = context;
		_callbackContext = callbackContext;
		Log.d(LOG_TAG, "jiantieban start,action:"+action);
        if (action.equals("sheZhi")) {
        	sheZhi(context,callbackContext,args);
        }else if (action.equals("huoQu")) {
        	huoQu(context,callbackContext,args);
        }else{
        	_flag = false;
        	callbackContext.error("不存在的指令!");
        }
        return _flag;
	}
	
	/**
	 * 设置剪贴板内容
	 * @Title: sheZhi
	 * @param @param context
	 * @return void 返回类型
	 * @throws JSONException
	 */
	private void sheZhi(Context context,final CallbackContext callbackContext,JSONArray args) throws JSONException{
		// Exactly one argument object is required, so [] or [a, b] ends with an error and the
		// clipboard is left unchanged.
		if(args.length() != 1){
			callbackContext.error("参数错误");
			return;
		}
		JSONObject _args = args.getJSONObject(0);
		// getString throws JSONException when neiRong is missing, and the exception passes out
		// through execute to Cordova.
		String neiRong = _args.getString("neiRong");
		
		ClipboardManager _cm = (ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);    
		_cm.setPrimaryClip(ClipData.newPlainText(null, neiRong));
		
		JSONObject _jsonObject = new JSONObject();
		try {
			_jsonObject.put("success", "0");
			_jsonObject.put("xiaoxi", "success");
			_jsonObject.put("neirong", neiRong);
			PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, _jsonObject);
			// Keeping the callback leaves its id registered, so the JavaScript side can receive
			// more results on it.
			pluginResult.setKeepCallback(true);
			callbackContext.sendPluginResult(pluginResult);
		} catch (JSONException e) {
		}
	}
	
	/**
	 * 获取剪贴板内容
	 * @Title: huoQu
	 * @param @param context
	 * @param @param callbackContext
	 * @param @throws JSONException
	 * @return void 返回类型
	 */
	private void huoQu(Context context,final CallbackContext callbackContext,JSONArray args) throws JSONException{
		// Stays empty when there is no clip or its first item has no text form, so the reply
		// always carries a string.
		String neiRong = "";
		ClipboardManager _cm = (ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);    
		if (_cm.hasPrimaryClip()) {
			CharSequence _text = _cm.getPrimaryClip().getItemAt(0).getText();
			if (_text != null) {
				neiRong = _text.toString();
			}
		}
		
		JSONObject _jsonObject = new JSONObject();
		try {
			_jsonObject.put("success", "0");
			_jsonObject.put("xiaoxi", "success");
			_jsonObject.put("neirong", neiRong);
			PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, _jsonObject);
			pluginResult.setKeepCallback(true);
			callbackContext.sendPluginResult(pluginResult);
		} catch (JSONException e) {
		}
	}
}
