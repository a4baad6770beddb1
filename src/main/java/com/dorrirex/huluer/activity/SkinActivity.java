/*
 * Shows the skin centre as a remote web page in a WebView, under the title 皮肤中心 set on the view
 * inherited from BaseActivity. JavaScript, DOM storage and an application cache in a private app
 * directory are turned on. The page reaches the activity through an object registered under the
 * name HuluNative, whose goBackPage closes the activity.
 */
package com.dorrirex.huluer.activity;

import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dorrirex.huluer.R;
import com.dorrirex.huluer.entity.TitleInfo;

/**
 * 皮肤页面
 */
public class SkinActivity extends BaseActivity {
	private RelativeLayout back;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.skin);
		title.setText("皮肤中心");
		webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setDomStorageEnabled(true);
		// 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB cap on the application cache.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		webSettings.setAppCachePath(appCachePath);
		webSettings.setAllowFileAccess(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setAppCacheEnabled(true);
		// From API 17 on, page script can call only methods marked @JavascriptInterface; in this
		// class that is setTitleInfo and goBackPage.
		webView.addJavascriptInterface(new DemoJavaScriptInterface(), "HuluNative");
		webView.loadUrl("https://api.skinhost.example/h/skin/");
	}

	final class DemoJavaScriptInterface {

		@JavascriptInterface
		public void goBackPage() {
			// Page script calls this on the WebView's JavaScript thread, not the UI thread.
			SkinActivity.this.finish();
		}

		public void goNextPage(String url) {

		}

		public void openBluetooth(String jsname) {

		}

		@JavascriptInterface
		public void setTitleInfo(String title, String rightIcon, String rightStr, String rightUrl) {
			// Copies the four strings passed by the page into a new TitleInfo.
			TitleInfo info = new TitleInfo();
			info.setTitle(title);
			info.setRightIcon(rightIcon);
			info.setRightStr(rightStr);
			info.setRightUrl(rightUrl);
		}
	}
}
