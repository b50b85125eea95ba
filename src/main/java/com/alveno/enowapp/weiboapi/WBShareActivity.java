/*
 * Activity that receives the share result from the Weibo client. onCreate reads the app key from
 * the manifest meta-data, creates and registers the share API, and hands it the launch intent.
 * onNewIntent hands it intents delivered to an existing instance. The SDK then calls onResponse,
 * which maps the error code to a code from 0 to 3 with a message, passes both to
 * WeiboFenXiang.faSongCallback and closes the activity.
 */
package com.alveno.enowapp.weiboapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.alveno.cordova.plugin.fenxiang.WeiboFenXiang;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * 微博SDK反馈类
 *
 */
public class WBShareActivity extends Activity implements IWeiboHandler.Response
{
	private static final String LOG_TAG = "FENXIANG_WEIBOFENXIANG";
	private IWeiboShareAPI mWeiboShareAPI = null;
	private String APP_KEY = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/**
		 * 从AndroidManifest.xml读取配置的微博应用的APP_KEY
		 */
		APP_KEY = get_weibo_api_appkey();
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, APP_KEY);
		mWeiboShareAPI.registerApp();	//将应用注册到微博客户端应用
        mWeiboShareAPI.handleWeiboResponse(getIntent(), this);	//接收微博客户端请求的数据
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // mWeiboShareAPI is set in onCreate, which runs before any onNewIntent on this instance.
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

	/**
	 * 接收微博客户端请求的数据
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		int _fanHuiMa = 0;
		String _xiaoXi = "";
		switch (baseResp.errCode) {
			case 0:
				_fanHuiMa = 0;_xiaoXi = "正确返回";
				break;
			case 1:
				_fanHuiMa = 1;_xiaoXi = "用户取消";
				break;
			case 2:
				_fanHuiMa = 2;_xiaoXi = "一般错误或未知错误ERR_FAIL";
				break;
			// Any code other than 0, 1 or 2, for example 5 or -1, is reported as 3. The code
			// reaches faSongCallback as a string, so 1 becomes "1".
			default:
				_fanHuiMa = 3;_xiaoXi = "一般错误或未知错误";
				break;
		}
		
		/**
		 * 错误说明
		 * 
		 * 0  正确返回
		 * 1  用户取消
		 * 2  发送失败
		 * 3  一般错误或未知错误
		 */
		WeiboFenXiang.faSongCallback(_fanHuiMa+"", _xiaoXi);
		finishActivity(0);
        finish();
	}
	
	/**
     * 读取配置的微博应用的APP_KEY
     */
    private String get_weibo_api_appkey(){
		ApplicationInfo appInfo;
		// Stays empty when the package lookup throws NameNotFoundException, and createWeiboAPI
		// then receives "".
		String _weibo_api_appkey = "";
		try {
			appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			_weibo_api_appkey = appInfo.metaData.getString("weibo_api_appkey");
		} catch (PackageManager.NameNotFoundException e) {
		}
		return _weibo_api_appkey;
    }
}
