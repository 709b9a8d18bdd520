/*
 * Checks WebviewActivity, which reads a webview_type extra and a url extra. The type picks the
 * title string, and the url is loaded into the screen's WebView, whose loads are read through
 * Robolectric's ShadowWebView. page() builds that intent for every test.
 */
package com.zenririo.sixnineke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zenririo.sixnineke.activity.WebviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class WebviewTest extends AppTestBase {

	private static final String NEWS = "http://www.taskapp.example/news/";

	private static Intent page(int type, String url) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WebviewActivity.class);
		return intent.putExtra("webview_type", type).putExtra("url", url);
	}

	@Test
	public void showsItsPageAndGoesBackThroughTheLinksFollowed() {
		WebviewActivity screen = open(WebviewActivity.class, page(2, NEWS + "1.html"));
		assertEquals(screen.getString(R.string.more_help), screen.titleTv.getText().toString());
		WebView web = screen.findViewById(R.id.webView);
		ShadowWebView host = shadowOf(web);
		assertEquals(NEWS + "1.html", host.getLastLoadedUrl());

		// A return of true means the screen's client loads the link itself, so the followed link
		// becomes the last loaded URL.
		assertTrue(host.getWebViewClient().shouldOverrideUrlLoading(web, NEWS + "2.html"));
		assertEquals(NEWS + "2.html", host.getLastLoadedUrl());

		// The first back returns to the page before and keeps the screen open. Only when no
		// earlier page is left does back finish the activity.
		screen.findViewById(R.id.btn_webview_back).performClick();
		assertEquals(NEWS + "1.html", host.getLastLoadedUrl());
		assertFalse(screen.isFinishing());
		screen.findViewById(R.id.btn_webview_back).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void eachTypeHasItsTitleAndNoUrlCloses() {
		// Types 1, 4 and 0 pair by index with the three titles. Type 2, the help page, is covered
		// by the first test.
		int[] types = {1, 4, 0};
		int[] titles = {R.string.more_notification, R.string.register_protocol_page, R.string.friend_weixin_share};
		for (int i = 0; i < types.length; i++) {
			WebviewActivity screen = open(WebviewActivity.class, page(types[i], NEWS + "1.html"));
			assertEquals(screen.getString(titles[i]), screen.titleTv.getText().toString());
		}
		// With a null url the screen finishes during create, so only create() is run and not the
		// full setup.
		WebviewActivity empty = Robolectric.buildActivity(WebviewActivity.class, page(2, null)).create().get();
		assertTrue(empty.isFinishing());
	}
}
