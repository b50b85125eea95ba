/*
 * Shares a web page link to WeChat, either to the timeline ("pengYouQuan") or to one chat
 * ("haoYou"), from a single JSON object argument. execute first stores the activity and the
 * current callback in static fields, which getWXAPI, get_weixin_api_appid, getWXMediaMessage and
 * faSongCallback then read. Each share path runs isWXApp, which may already send a result, then
 * builds a WXMediaMessage with a thumbnail and calls sendReq. The outcome of the share is not read
 * back here; faSongCallback lets other code report it later on whichever callback was stored last.
 */
package com.alveno.cordova.plugin.fenxiang;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.alveno.enowapp.utils.BitmapHelper;
import com.alveno.weiwanke.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiXinFenXiang extends CordovaPlugin {
	private static final String LOG_TAG = "FENXIANG_WEIXINFENXIANG";
	private IWXAPI wxAPI;
	/**
	 * Static, so shared by every instance: each execute overwrites both fields, and a later
	 * faSongCallback answers the most recent call.
	 */
	private static Context _context = null;
	private static CallbackContext _callbackContext = null;

	/**
	 * isWXApp accepts a getWXAppSupportAPI value at or above this; a client reporting 0x21020000
	 * is one below and gets "-2".
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;// 553779201

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean flag = true;
		final Context context = cordova.getActivity();
		// Must be set before dispatch, because the app id lookup and the thumbnail decoding read
		// _context, and the app id error goes to _callbackContext.
		_context = context;
		_callbackContext = callbackContext;
		Log.d(LOG_TAG, "weixin fenxiang start,action:" + action);
		if (action.equals("pengYouQuan")) {
			this.pengYouQuan(context, callbackContext, args);
		} else if (action.equals("haoYou")) {
			this.haoYou(context, callbackContext, args);
		} else {
			callbackContext.error("不存在的指令!");
			flag = false;
		}
		return flag;
	}

	// The activity is gone: drop its context and callback.
	@Override
	public void onDestroy() {
		_context = null;
		_callbackContext = null;
	}

	/**
	 * Creates and registers the API once per plugin instance. The app id comes from manifest
	 * meta-data weixin_api_appid, which needs _context to be set by execute first. A missing or
	 * empty id is reported to the page and gives null.
	 */
	protected IWXAPI getWXAPI() {
		// Only a successful creation is cached; a missing app id leaves wxAPI null, so the next
		// call reads the meta-data again.
		if (wxAPI == null) {
			String appID = get_weixin_api_appid();
			Log.d(LOG_TAG, "appid:" + appID);
			if (TextUtils.isEmpty(appID)) {
				_callbackContext.error("weixin_api_appid 为空!");
				return null;
			}
			wxAPI = WXAPIFactory.createWXAPI(cordova.getActivity(), appID, true);
			wxAPI.registerApp(appID);
		}
		return wxAPI;
	}

	/**
	 * True only when the client is installed and its API level reaches TIMELINE_SUPPORTED_VERSION.
	 * On false, the app id error or an OK result with success "-1" (not installed) or "-2" (too old)
	 * has already been sent, so the callers just skip the share.
	 */
	private boolean isWXApp(final CallbackContext callbackContext) {
		boolean flag = false;
		JSONObject json = new JSONObject();
		// 判断是否安装微信客户端
		IWXAPI imWXApi = getWXAPI();
		// getWXAPI has already sent the app id error, so no further result is sent here.
		if (imWXApi == null) {
			return flag;
		}
		if (!imWXApi.isWXAppInstalled()) {
			try {
				json.put("success", "-1");
				json.put("xiaoxi", "未安装微信客户端");
				PluginResult result = new PluginResult(PluginResult.Status.OK,
						json);
				callbackContext.sendPluginResult(result);
				return flag;
			} catch (JSONException e) {
			}
		}
		// 判断手机微信版本是否支持分享功能
		int wxSdkVersion = imWXApi.getWXAppSupportAPI();
		if (wxSdkVersion < TIMELINE_SUPPORTED_VERSION) {
			try {
				json.put("success", "-2");
				json.put("xiaoxi", "微信版本较低，不支付分享功能");
				PluginResult result = new PluginResult(PluginResult.Status.OK,
						json);
				callbackContext.sendPluginResult(result);
				return flag;
			} catch (JSONException e) {
			}
		}

		flag = true;

		return flag;
	}

	// 朋友圈分享
	private void pengYouQuan(final Context context,
			final CallbackContext callbackContext, JSONArray args)
			throws JSONException {
		if (this.isWXApp(callbackContext)) {
			// The check runs only after the client checks pass, so a missing client is reported
			// before a bad argument count.
			if (args.length() != 1) {
				callbackContext.error("参数错误");
				return;
			}

			// Returns the instance cached during isWXApp.
			IWXAPI imWXApi = getWXAPI();
			// getWXMediaMessage throws JSONException for a missing key, which leaves execute
			// before any request is sent.
			WXMediaMessage msg = getWXMediaMessage(args);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the request's transaction id.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// Timeline scene; haoYou differs only in using WXSceneSession.
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			// 调用api接口发送数据到微信
			imWXApi.sendReq(req);
		}
	}

	// 好友分享
	private void haoYou(final Context context,
			final CallbackContext callbackContext, JSONArray args)
			throws JSONException {
		if (this.isWXApp(callbackContext)) {
			if (args.length() != 1) {
				callbackContext.error("参数错误");
				return;
			}

			IWXAPI imWXApi = getWXAPI();
			WXMediaMessage msg = getWXMediaMessage(args);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			// 调用api接口发送数据到微信
			imWXApi.sendReq(req);
		}
	}

	// 发送回调
	public static void faSongCallback(String jieGuo, String xiaoXi) {
		// Does nothing before the first execute or after onDestroy has cleared the callback.
		if (_callbackContext != null) {
			JSONObject json = new JSONObject();
			try {
				json.put("success", jieGuo);
				json.put("xiaoxi", xiaoXi);
				PluginResult result = new PluginResult(PluginResult.Status.OK,
						json);
				_callbackContext.sendPluginResult(result);
			} catch (JSONException e) {
			}
		}
	}

	// 获得app id
	public static String get_weixin_api_appid() {
		// Returns "" when no context is stored or the package is not found, and null when the key
		// is absent; getWXAPI treats both as empty.
		String grantKey = "";
		if (_context == null) {

		} else {
			try {
				ApplicationInfo appInfo = _context.getPackageManager()
						.getApplicationInfo(_context.getPackageName(),
								PackageManager.GET_META_DATA);
				grantKey = appInfo.metaData.getString("weixin_api_appid");
			} catch (PackageManager.NameNotFoundException e) {

			}
		}
		return grantKey;
	}

	private WXMediaMessage getWXMediaMessage(JSONArray args)
			throws JSONException {
		JSONObject json = args.getJSONObject(0);
		WXWebpageObject webPage = new WXWebpageObject();
		// getString throws if any of webpageUrl, title, description or imgUrl is missing, so all
		// four are required even when imgUrl is empty.
		webPage.webpageUrl = json.getString("webpageUrl");
		WXMediaMessage msg = new WXMediaMessage(webPage);
		msg.title = json.getString("title");
		msg.description = json.getString("description");

		// The app icon is always decoded so it can serve as the thumbnail fallback.
		Bitmap imgThum = BitmapFactory.decodeResource(_context.getResources(),
				R.drawable.icon);
		Bitmap thum = null;
		String imgUrl = json.getString("imgUrl");
		// An empty imgUrl skips the download; if loadBitmap returns null, the icon is used.
		if (imgUrl.length() > 0) {
			thum = new BitmapHelper().loadBitmap(imgUrl);
		}
		if (thum == null) {
			thum = imgThum;
		}
		msg.setThumbImage(thum);

		return msg;
	}
}
