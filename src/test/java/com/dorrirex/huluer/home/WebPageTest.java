/*
 * Drives the app's web pages from a measurement row through to a closed detail page. A tapped
 * measurement on the main screen opens WebViewActivity, and the page gets cookies describing that
 * measurement. Calls through the page's HuluNative bridge then set the title bar, open
 * NextPageActivity and finish it. The intent each activity starts is used to build the next
 * activity, so every step depends on the one before. A last part opens WebViewActivity with
 * where=2 and checks the uid cookie alone.
 */
package com.dorrirex.huluer.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.dorrirex.huluer.HuluApplication;
import com.dorrirex.huluer.R;
import com.dorrirex.huluer.activity.MainActivity;
import com.dorrirex.huluer.activity.NextPageActivity;
import com.dorrirex.huluer.activity.WebViewActivity;

/** Job 6: web pages with their cookies, the page's title bar and the next page. */
public class WebPageTest extends HomeTest {

	/**
	 * PAGE carries no measurement; it serves both as the goNextPage target and as the where=2 url.
	 */
	static final String BP = "http://api.vendor.example/h/bp/", PAGE = "http://api.vendor.example/h/sleep/";

	@Test
	public void measurementOpensItsPluginPageAndPagesSetTheirTitleBar() throws Exception {
		HuluApplication.userid = DEMO;
		MainActivity a = startMain();
		ListView lv = (ListView) a.findViewById(R.id.listview);
		// Both waits poll until background sync has filled the database and then the list.
		assertTrue("plugin names synced", waitFor(() -> "血压".equals(a.dbHelper.findPlugin("1").getNa())));
		assertTrue("today's measurements", waitFor(() -> rows(lv).contains("118mmHg")));
		lv.performItemClick(null, rowOf(lv, "118mmHg"), 0);
		Intent in = started(a, WebViewActivity.class);
		// where=1 marks a page opened from a measurement, as against where=2 below.
		assertEquals(1, in.getIntExtra("where", 0));
		WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, in).setup().get();
		WebView wv = (WebView) w.findViewById(R.id.webview);
		assertEquals(BP, shadowOf(wv).getLastLoadedUrl());
		String ck = CookieManager.getInstance().getCookie(BP);
		// mid is matched as any digits, while uid, sbp and hr must equal the account's id and the
		// tapped reading's values.
		assertTrue(ck, ck.contains("uid=1000") && ck.matches(".*mid=\\d+.*") && ck.contains("sbp=118") && ck.contains("hr=72"));

		Object bridge = shadowOf(wv).getJavascriptInterface("HuluNative");
		// Arguments are title, right icon, right text and next url; with an icon and a url but no
		// right text, a click on the right icon opens that url.
		callFromPage(bridge, "setTitleInfo", "血压记录", "more", "", BP + "detail/");
		assertEquals("血压记录", text(w, R.id.title));
		w.findViewById(R.id.right_icon).performClick();
		Intent n = started(w, NextPageActivity.class);
		assertEquals(BP + "detail/", n.getStringExtra("url"));

		NextPageActivity np = Robolectric.buildActivity(NextPageActivity.class, n).setup().get();
		WebView nv = (WebView) np.findViewById(R.id.webview);
		assertEquals(BP + "detail/", shadowOf(nv).getLastLoadedUrl());
		Object b2 = shadowOf(nv).getJavascriptInterface("HuluNative");
		// Only a right text is given here, and it shows in right_text.
		callFromPage(b2, "setTitleInfo", "详情", "", "历史", "");
		assertEquals("历史", text(np, R.id.right_text));
		callFromPage(b2, "goNextPage", PAGE);
		assertEquals(PAGE, started(np, NextPageActivity.class).getStringExtra("url"));
		callFromPage(b2, "goBackPage");
		assertTrue(np.isFinishing());

		// where=2: the url with the uid cookie
		CookieManager.getInstance().removeAllCookies(null);
		// A negative id is written into the cookie as it stands.
		HuluApplication.userid = -101;
		Activity w2 = Robolectric.buildActivity(WebViewActivity.class, new Intent(w, WebViewActivity.class).putExtra("where", 2).putExtra("url", PAGE)).setup().get();
		assertEquals(PAGE, shadowOf((WebView) w2.findViewById(R.id.webview)).getLastLoadedUrl());
		assertTrue(CookieManager.getInstance().getCookie(PAGE).contains("uid=-101"));
	}
}
