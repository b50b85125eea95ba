/*
 * Shares a web page to Weibo through the Weibo SDK for the single action "fenXiang". Like the
 * WeChat plugin, it keeps the activity and the latest callback in static fields set by execute.
 * fenXiang reads the app key from manifest meta-data, creates and registers a new share API on
 * every call, and checks the installed client's API level. It then sends a multi-message request
 * with auth info and any saved access token. The page hears back directly when the version is too
 * low or the SDK raises an exception; otherwise it hears later through faSongCallback. A token
 * returned on completion is saved through AccessTokenKeeper for the next share.
 */
package com.alveno.cordova.plugin.fenxiang;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.alveno.enowapp.utils.BitmapHelper;
import com.alveno.weiwanke.R;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboFenXiang extends CordovaPlugin {
	private static final String LOG_TAG = "FENXIANG_WEIBOFENXIANG";
	/**
	 * Replaced on every fenXiang call rather than cached.
	 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	private String APP_KEY = "";
	public static final String REDIRECT_URL = "http://www.sina.com";
	/**
	 * Passed with REDIRECT_URL into the AuthInfo built for each request.
	 */
	public static final String SCOPE = "email,"
			+ "direct_messages_read,"
			+ "direct_messages_write,"
			+ "friendships_groups_read,"
			+ "friendships_groups_write,"
			+ "statuses_to_me_read,"
			+ "follow_app_official_microblog,"
			+ "invitation_write";
	private static CallbackContext _callbackContext = null;
	private static Context _context = null;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean flag = true;
		final Context context = cordova.getActivity();
		// Both must be stored before dispatch: creating the API, building AuthInfo and reading the
		// token all use _context.
		_context = context;
		_callbackContext = callbackContext;
		Log.d(LOG_TAG, "weibo fenxiang start,action:" + action);
		if (action.equals("fenXiang")) {
			this.fenXiang(context, callbackContext, args);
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

	private void fenXiang(final Context context,
			final CallbackContext callbackContext, JSONArray args) throws JSONException {
		// APP_KEY is overwritten on each share with whatever the manifest holds.
		APP_KEY = this.get_weibo_api_appkey();
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(_context, APP_KEY);
		mWeiboShareAPI.registerApp();
		Log.d(LOG_TAG, "registerApp 成功:");
		// Only a client that reports API support and a level below 10351 is refused; 10350 gets
		// "-1", 10351 goes on, and a client reporting no support also goes on to the send.
		if (mWeiboShareAPI.isWeiboAppSupportAPI()
				&& mWeiboShareAPI.getWeiboAppSupportAPI() < 10351) {
			JSONObject json = new JSONObject();
			json.put("success", "-1");
			json.put("xiaoxi", "微博客户端版本较低");
			PluginResult result = new PluginResult(PluginResult.Status.OK, json);
			callbackContext.sendPluginResult(result);
		} else {
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			// A missing key in the argument throws JSONException here, before any request is sent.
			weiboMessage.mediaObject = this.getWebpageObj(args);
			//初始化从第三方到微博的消息请求
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;

			AuthInfo authInfo = new AuthInfo(_context, APP_KEY, REDIRECT_URL, SCOPE);

			// With no saved token, an empty string is passed and the SDK handles authorisation.
			Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(_context);
			String token = "";
			if (accessToken != null) {
				token = accessToken.getToken();
			}
			mWeiboShareAPI.sendRequest(cordova.getActivity(), request, authInfo, token, new WeiboAuthListener() {

				// Failures are logged and reported to JS as an error.
				@Override
				public void onWeiboException( WeiboException e ) {
					Log.d(LOG_TAG, e.toString()+e.getMessage());
					callbackContext.error(e.getMessage());
				}

				@Override
				public void onComplete( Bundle bundle ) {
					// Only the new token is saved here; no result is sent, so the share outcome
					// must come through faSongCallback.
					Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
					AccessTokenKeeper.writeAccessToken(_context, newToken);
				}

				// A cancelled authorisation sends nothing to the page.
				@Override
				public void onCancel() {
				}
			});
		}
	}

	private WebpageObject getWebpageObj(JSONArray args) throws JSONException {
		JSONObject json = args.getJSONObject(0);
		WebpageObject mediaObject = new WebpageObject();
		// Each shared object gets a new random identifier.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = json.getString("title");
		mediaObject.description = json.getString("description");
		
		Bitmap imgThum = BitmapFactory.decodeResource(cordova.getActivity().getResources(), R.drawable.icon);
		Bitmap thum = null;
		String imgUrl = json.getString("imgUrl");
		if (imgUrl.length() > 0) {
			thum = new BitmapHelper().loadBitmap(imgUrl);
		}
		if (thum == null) {
			thum = imgThum;
		}
		mediaObject.setThumbImage(thum);
		// The page URL becomes the click target, and title is reused as the default text.
		mediaObject.actionUrl = json.getString("webpageUrl");
		mediaObject.defaultText = json.getString("title");

		return mediaObject;
	}

	// 获得app key
	private String get_weibo_api_appkey() {
		String grantKey = "";
		if (_context == null) {

		} else {
			try {
				ApplicationInfo appInfo = _context.getPackageManager()
						.getApplicationInfo(_context.getPackageName(),
								PackageManager.GET_META_DATA);
				// Same meta-data pattern as the WeChat app id: "" when no context is stored or the
				// package is not found, null when the key is absent.
				grantKey = appInfo.metaData.getString("weibo_api_appkey");
			} catch (PackageManager.NameNotFoundException e) {

			}
		}
		return grantKey;
	}

	// 发送回调
	public static void faSongCallback(String jieGuo, String xiaoXi) {
		// Does nothing before the first execute or after onDestroy; otherwise it answers the most
		// recently stored callback.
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
}
