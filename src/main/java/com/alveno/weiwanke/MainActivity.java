/*
 * A Cordova host activity that covers the screen with a loading dialog and progress bar while
 * pages other than the launch page load. init installs a web view client that shows the dialog
 * when a page starts and hides it when the page finishes. It also installs a chrome client that
 * feeds load progress into the bar. onCreate builds the dialog and bar before loadUrl, whose page
 * callbacks use them.
 */
package com.alveno.weiwanke;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

/**
 * 程序主界面
 *
 */
public class MainActivity extends CordovaActivity {

	// 加载对话框
	private Dialog jiaZaiDialog;
	// 进度条
	private ProgressBar jinDuTiao;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 创建加载对话框
		jiaZaiDialog = new Dialog(this, R.style.dialog);
		// Back cannot close the dialog, so only endLoad hides it.
		jiaZaiDialog.setCancelable(false);
		jiaZaiDialog.setContentView(R.layout.load);
		// 调整对话框宽高与屏幕相同
		Window win = jiaZaiDialog.getWindow();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		// Clearing the decor padding lets the screen-sized width and height below fill the window
		// edge to edge.
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams params = win.getAttributes();
		params.width = d.getWidth();
		params.height = d.getHeight();
		win.setAttributes(params);
		jinDuTiao = jiaZaiDialog.findViewById(R.id.progressBar1);
		// 加载应用首页
		loadUrl(launchUrl);
	}

	public void init() {
		final CordovaWebView webView = new CordovaWebView(this);
		init(webView, new CordovaWebViewClient(this, webView) {
			public void onPageFinished(WebView view, String url) { // 页面加载完时调用
				super.onPageFinished(view, url);
				// 页面加载完毕，关闭加载对话框
				jinDuTiao.setProgress(100);
				endLoad();
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) { // 页面开始加载时调用
				super.onPageStarted(view, url, favicon);
				// 页面开始加载，显示加载对话框
				if (url.equals("about:blank")) {
				} else if (url.equals(launchUrl)) {
				} else {
					// about:blank and the launch page are skipped, so only later navigations show
					// the dialog.
					startLoad();
				}
			}
		}, new CordovaChromeClient(this, webView) {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				jinDuTiao.setProgress(newProgress);
			}
		});
	}

	// 开始加载时调用
	private void startLoad() {
		// onPageStarted can fire again while a load is in progress, and this check avoids a second
		// show.
		if (!jiaZaiDialog.isShowing()) {
			jiaZaiDialog.show();
		}
	}

	// 加载完毕时调用
	private void endLoad() {
		// The check lets endLoad run after pages that never showed the dialog, such as the launch
		// page.
		if (jiaZaiDialog.isShowing()) {
			jiaZaiDialog.cancel();
			jiaZaiDialog.dismiss();
		}
	}

}
