/*
 * Displays a page named by the launching intent in a WebView and keeps its own back stack of
 * visited URLs. init picks the title from the webview_type extra, reads the url extra and applies
 * the settings. It then either finishes on an empty URL or loads the URL and records it as the
 * first entry. Links followed inside the page are loaded and pushed by the WebViewClient, and the
 * back button pops the stack and reloads the previous entry until one entry remains, then closes.
 */
package com.zenririo.sixnineke.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenririo.sixnineke.R;
import com.zenririo.sixnineke.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义WebView浏览器
 * 无交互控制需求的页面统一使用该页面展示
 * 
 */
@ContentView(R.layout.webview_activity)
public class WebviewActivity extends BaseActivity {

	@ViewInject(R.id.webView)
	private WebView webView;
	/**
	 * Back stack of loaded URLs; the last element is the page currently shown.
	 */
	private List<String> urlList;
	private String loadUrl = ""; // 浏览器加载的地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		init();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void init() {
		Intent intent = getIntent();

		// 区分webview的类型
		int type = intent.getExtras().getInt("webview_type");
		// Type 2 shows help, 1 notification and 4 the registration protocol. Any other value,
		// including a missing key that reads as 0, falls back to the share title.
		if (type == 2) {
			addTitleView(R.string.more_help);
		} else if (type == 1) {
			addTitleView(R.string.more_notification);
		}else if (type == 4) {
			addTitleView(R.string.register_protocol_page);
		}
		else {
			addTitleView(R.string.friend_weixin_share);
		}
		loadUrl = intent.getExtras().getString("url");

		webView = (WebView) findViewById(R.id.webView);
		urlList = new ArrayList<String>();
		initSettings();
		// An empty URL closes the screen at once and leaves urlList empty.
		if (Util.isEmpty(loadUrl)) {
			finish();
		} else {
			doLoadUrl();
			// Added after the load call, so the initial page becomes the bottom entry of the
			// stack.
			urlList.add(loadUrl);
		}
		LogUtils.d("加载的地址:" + loadUrl);
	}
	
	/**
	 * 返回按钮
	 * @param view
	 */
	@OnClick(R.id.btn_webview_back)
	public void doClick(View view){
		// Example: with [A, B], a tap removes B and reloads A, leaving [A]; the next tap finishes
		// the activity.
		if (urlList.size() < 2) {
			finish();
		} else if(urlList.size() >= 2) {
			urlList.remove(urlList.size() - 1);
			loadUrl = urlList.get(urlList.size() - 1);
			if (!Util.isEmpty(loadUrl)) {
				doLoadUrl();
			}
		}
	}
	
	private void doLoadUrl() {
		// A new client is installed on every call, including each back step.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				LogUtils.d("url=" + url);

				// Loads the link in this same view, records it for the back button, and returns
				// true so the WebView does not handle the URL any other way.
				view.loadUrl(url);
				urlList.add(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});
		Log.e("109", "url地址打印 = "+loadUrl);
		webView.loadUrl(loadUrl);

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initSettings() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true); // 是否启用javascript功能，默认为false。
		settings.setDefaultTextEncodingName("utf-8"); // 设置文本编码
		settings.setSupportMultipleWindows(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Every load skips the cache, so a page that is opened again is fetched again.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(false);
		webView.setHorizontalScrollBarEnabled(false);// 水平不显示
		webView.setVerticalScrollBarEnabled(false); // 垂直不显示
		settings.setNeedInitialFocus(false);
	}

}
