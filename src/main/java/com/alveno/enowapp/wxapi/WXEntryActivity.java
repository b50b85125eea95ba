/*
 * Handles the WeChat SDK's callbacks after a share. On creation, or when a new intent arrives, it
 * hands the intent to an IWXAPI built with the app id from WeiXinFenXiang, which dispatches to
 * onReq or onResp. onResp turns the SDK error code into a code and message for
 * WeiXinFenXiang.faSongCallback. Both callbacks close the activity.
 */
package com.alveno.enowapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alveno.cordova.plugin.fenxiang.WeiXinFenXiang;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享回调事件处理页面
 *
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI wxAPI;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onNewIntent relies on wxAPI being set here.
		wxAPI = WXAPIFactory.createWXAPI(this, WeiXinFenXiang.get_weixin_api_appid(), false);
		wxAPI.handleIntent(getIntent(), this); // 处理回调
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() returning the latest intent rather than the first one.
		setIntent(intent);
		wxAPI.handleIntent(intent, this); // 处理回调
	}

	public void onReq(BaseReq req) { // 微信发送请求到第三方应用时，会回调到该方法
		finish(); // 关闭 WXEntryActivity
	}

	public void onResp(BaseResp resp) { // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
		// These defaults cover any errCode not matched below, so an unlisted SDK error reports 3.
		int fanHuiMa = 3; // 含义见 WeiXinFenXiang 类
		String xiaoXi = "一般错误或未知错误";
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK: // 分享成功
			fanHuiMa = 0; // 含义见 WeiXinFenXiang 类
			xiaoXi = "正确返回";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			fanHuiMa = 1; // 含义见 WeiXinFenXiang 类
			xiaoXi = "用户取消";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			fanHuiMa = 2; // 含义见 WeiXinFenXiang 类
			xiaoXi = "认证被否决";
			break;
		default:
			break;
		}
		// The code is sent as a string, for example "0" on success.
		WeiXinFenXiang.faSongCallback(fanHuiMa + "", xiaoXi);
		finish(); // 关闭 WXEntryActivity
	}
}
