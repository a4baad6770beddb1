/*
 * Hosts a WebView that loads the "url" extra with JavaScript enabled, and exposes an object named
 * "HuluNative" to page scripts. Scripts call setTitleInfo to restyle the title bar, goNextPage to
 * stack another instance of this activity on a new URL, and goBackPage to close this one. Android
 * runs JavaScript-interface methods on a WebView thread, not the UI thread. For that reason
 * setTitleInfo does not touch views itself: it posts message 111 to the handler, which applies the
 * change on the main thread. A loading dialog stays up until a page finishes loading.
 */
package com.dorrirex.huluer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrirex.huluer.R;
import com.dorrirex.huluer.entity.TitleInfo;

public class NextPageActivity extends Activity implements View.OnClickListener {
	
	private String url;
	private TextView tv_title ,right_text;
	private RelativeLayout back;
	private WebView webView;
	private Context context;
	private ImageView right_icon;
	private ProgressDialog progressDialog;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.plugin_webview);
		// The URL to open comes only from the launching intent; goNextPage below supplies it when
		// pages chain.
		url = getIntent().getStringExtra("url");
		init();
	}

	private void init() {
		context = this;
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loading));
		progressDialog.show();
		
		webView = (WebView) findViewById(R.id.webview);
		webView.setVerticalScrollBarEnabled(false); //取消滚动条
		webView.setHorizontalScrollBarEnabled(false);//取消滚动条
		
		tv_title = (TextView)findViewById(R.id.title);
		back = (RelativeLayout)findViewById(R.id.back);
		right_icon =(ImageView)findViewById(R.id.right_icon);
		right_text = (TextView)findViewById(R.id.right_text);
		
		WebSettings webSettings = webView.getSettings();
		
		//设置WebView属性,""运行执行js脚本
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		
		webSettings.setSupportZoom(false);
		
		webSettings.setDomStorageEnabled(true);
		// The limit is 1024*1024*8 = 8,388,608 bytes, or 8 MB.
		webSettings.setAppCacheMaxSize(1024*1024*8);
		// getDir creates, if needed, a directory that only this app can read, and the cache is
		// kept there.
		String appCacheDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		webSettings.setAppCachePath(appCacheDir);
		webSettings.setAllowFileAccess(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setAppCacheEnabled(true);
		// Page scripts reach the methods of DemoJavaScriptInterface that carry
		// @JavascriptInterface through the global name "HuluNative".
		webView.addJavascriptInterface(new DemoJavaScriptInterface(), "HuluNative");
		
		webView.loadUrl(url);
		// onPageFinished fires for every page this WebView finishes, including later navigations,
		// so dismiss is called each time.
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {// 页面加载完成
				super.onPageFinished(view, url);
				// The finished URL is logged under an empty tag.
				Log.i("", url);
				progressDialog.dismiss();
			}
		 });

		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back:
			finish();
			break;
		}

	}
	
	/* An instance of this class will be registered as a JavaScript interface */  
	final class DemoJavaScriptInterface {  
		
		/**
		 * Packs the four strings into a TitleInfo and hands it to the handler as message 111,
		 * because this method is not on the UI thread.
		 */
		@JavascriptInterface 
		public void setTitleInfo(String title , String rightIcon , String rightStr , String rightUrl){
			TitleInfo titleInfo = new TitleInfo();
			titleInfo.setTitle(title);
			titleInfo.setRightIcon(rightIcon);
			titleInfo.setRightStr(rightStr);
			titleInfo.setRightUrl(rightUrl);
			
			handler.obtainMessage(111, titleInfo).sendToTarget();
		}
		
		/**
		 * Opens a fresh NextPageActivity on top of this one, so the back button returns to the
		 * current page.
		 */
		@JavascriptInterface
		public void goNextPage(String url){
			Intent intent = new Intent(context,NextPageActivity.class);
			intent.putExtra("url",url);
			startActivity(intent);
		}

		@JavascriptInterface
		public void goBackPage() {
			finish();
		} 
	}
	
	
	/**
	 * Created on the main thread when the activity is constructed, so it applies title changes on
	 * the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler= new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 111:
				TitleInfo titleInfo = (TitleInfo)msg.obj;
				tv_title.setText(titleInfo.getTitle());
				// The icon names "setting", "more" and "history" each select a drawable without
				// changing visibility. A null or empty name hides the icon, and shows rightStr as
				// text if it is non-empty, otherwise hides that too. Any other name changes only
				// the title.
				if("setting".equals(titleInfo.getRightIcon())){
					right_icon.setBackgroundResource(R.drawable.right_set);
				}else if("more".equals(titleInfo.getRightIcon())){
					right_icon.setBackgroundResource(R.drawable.right_more);
				}else if("history".equals(titleInfo.getRightIcon())){
					right_icon.setBackgroundResource(R.drawable.right_history);
				}else if(titleInfo.getRightIcon()==null||titleInfo.getRightIcon().equals("")){
					if(titleInfo.getRightStr()==null||titleInfo.getRightStr().equals("")){
						right_icon.setVisibility(View.GONE);
						right_text.setVisibility(View.GONE);
					}else{
						right_icon.setVisibility(View.GONE);
						right_text.setVisibility(View.VISIBLE);
						right_text.setText(titleInfo.getRightStr());
					}
				}
				
				break;
			}
		};
	};	
}
