/*
 * Exercises the two home menus: the circle menu around the centre button and the sliding menu with
 * its rows, skins, header and login guard. Each check clicks or touches a view and reads the
 * intent the activity started through started, comparing its class and its url extra. Login state
 * comes from the static HuluApplication.userid and user, so the logged-out checks run before they
 * are set and the logged-in ones on a new home screen built afterwards. Ring dragging and closing
 * the menu use finger, which sends a whole down, move and up gesture through the activity.
 */
package com.dorrirex.huluer.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dorrirex.huluer.HuluApplication;
import com.dorrirex.huluer.R;
import com.dorrirex.huluer.activity.DeviceListActivity;
import com.dorrirex.huluer.activity.FitnessActivity;
import com.dorrirex.huluer.activity.LoginActivity;
import com.dorrirex.huluer.activity.MainActivity;
import com.dorrirex.huluer.activity.MoraGameActivity;
import com.dorrirex.huluer.activity.PersonActivity;
import com.dorrirex.huluer.activity.PluginListActivity;
import com.dorrirex.huluer.activity.RemoteActivity;
import com.dorrirex.huluer.activity.SettingActivity;
import com.dorrirex.huluer.activity.SkinActivity;
import com.dorrirex.huluer.activity.StepSystemActivity;
import com.dorrirex.huluer.activity.WebViewActivity;
import com.dorrirex.huluer.adapter.CalendarAdapter2;
import com.dorrirex.huluer.entity.User;
import com.dorrirex.huluer.view.CircleMenuLayout;

/** Jobs 7 and 8: the circle menu and the sliding menu with its skins. */
public class MenuTest extends HomeTest {

	/**
	 * The base that the sliding menu's web rows join with a page path.
	 */
	static final String H = "http://api.service.example/h/";

	@Test
	public void circleMenuTogglesAndOpensEachScreen() throws Exception {
		MainActivity a = startMain();
		CircleMenuLayout menu = (CircleMenuLayout) a.findViewById(R.id.menulayout);
		View center = a.findViewById(R.id.circle_menu_item_center), first = menu.getChildAt(1);
		// Circle items sit at child 1 + index, and they stay hidden until the centre is clicked.
		assertEquals(View.GONE, first.getVisibility());
		center.performClick();
		assertEquals(View.VISIBLE, first.getVisibility());
		// Each row holds an item index, the screen it opens and, for web pages, the expected url
		// extra; two-entry rows expect no url extra, and the logged-out guard sends items 1 and 10
		// to login.
		Object[][] items = { { 0, WebViewActivity.class, "http://api.vendor.example/h/dev/d_sole/" }, { 1, LoginActivity.class },
				{ 2, MoraGameActivity.class }, { 3, WebViewActivity.class, "http://api.vendor.example/h/sleep/" },
				{ 4, StepSystemActivity.class }, { 5, WebViewActivity.class, "http://cps.hzins.com/m/224082" },
				{ 7, FitnessActivity.class }, { 8, WebViewActivity.class, "http://m.weather.com.cn/mweather/101280601.shtml" },
				{ 10, LoginActivity.class } };
		for (Object[] it : items) {
			menu.getChildAt(1 + (Integer) it[0]).performClick();
			String url = started(a, (Class<?>) it[1]).getStringExtra("url");
			// A missing third entry means the started intent must carry no url.
			assertEquals(it.length > 2 ? it[2] : null, url);
		}
		HuluApplication.userid = DEMO;
		// With the demo account set, item 1 opens the remote screen instead of login.
		menu.getChildAt(2).performClick();
		started(a, RemoteActivity.class);
		center.performClick();
		assertEquals(View.GONE, first.getVisibility());
	}

	@Test
	public void addDeviceRowAsksToLogInFirst() throws Exception {
		MainActivity a = startMain();
		a.findViewById(R.id.left_menu).performClick();
		// touch sends a single down event at 0,0, and the row acts on that alone.
		touch(a.findViewById(R.id.rl_add));
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, started(a, LoginActivity.class)).setup().get();
		l.findViewById(R.id.qq).performClick();
		// The QQ button logs in and finishes the login screen; polled because the login runs in
		// the background.
		assertTrue("logged in", waitFor(l::isFinishing));
		touch(a.findViewById(R.id.rl_add));
		started(a, DeviceListActivity.class);
	}

	@Test
	public void slidingMenuOpensItsRowsAndSkinsRecolour() throws Exception {
		MainActivity a = startMain();
		View behind = a.findViewById(R.id.menu);
		// Both the menu's own flag and the view behind must agree that it is closed.
		assertFalse(a.getSlidingMenu().isMenuShowing() || behind.isShown());
		a.findViewById(R.id.left_menu).performClick();
		assertTrue(a.getSlidingMenu().isMenuShowing() && behind.isShown());
		assertEquals("未登录", text(a, R.id.name));
		Object[][] rows = { { R.id.rl_add, LoginActivity.class }, { R.id.rl_plugin, LoginActivity.class },
				{ R.id.rl_sleep, WebViewActivity.class, H + "sledetail/" }, { R.id.rl_cloud, WebViewActivity.class, H + "huludrive/" },
				{ R.id.rl_insole, WebViewActivity.class, H + "dev/d_sole/" }, { R.id.rl_sign, LoginActivity.class },
				{ R.id.rl_market, WebViewActivity.class, "http://test.store.example/shop/product.html" },
				{ R.id.rl_setting, SettingActivity.class } };
		for (Object[] r : rows) {
			// Each row's screen and url extra, with null expected where no url is given.
			touch(a.findViewById((Integer) r[0]));
			assertEquals(r.length > 2 ? r[2] : null, started(a, (Class<?>) r[1]).getStringExtra("url"));
		}

		// skins: the top bar, the centre image and (blue) the week strip's today ring
		int[][] skins = { { R.id.skin1, R.color.yellow, R.drawable.hulu_yellow1 }, { R.id.skin3, R.color.cyan, R.drawable.hulu_cyan1 },
				{ R.id.skin4, R.color.skin_gray, R.drawable.hulu_gray1 }, { R.id.skin2, R.color.blue, R.drawable.hulu_blue1 } };
		// Blue comes last in the skins table, so the ring colour checked below is blue's.
		for (int[] s : skins) {
			touch(a.findViewById(s[0]));
			assertEquals(a.getResources().getColor(s[1]), ((ColorDrawable) a.findViewById(R.id.top).getBackground()).getColor());
			assertEquals(s[2], shadowOf(((ImageView) a.findViewById(R.id.img_center)).getDrawable()).getCreatedFromResId());
		}
		// A one-element array lets the anonymous Canvas hand the paint colour back.
		int[] ring = { 0 };
		// circle2 is static on CalendarAdapter2, so drawing it on a recording Canvas shows the
		// colour the skin set.
		CalendarAdapter2.circle2.draw(new Canvas() {
			public void drawCircle(float x, float y, float r, Paint p) {
				ring[0] = p.getColor();
			}
		});
		assertEquals(a.getResources().getColor(R.color.blue), ring[0]);

		a.findViewById(R.id.more).performClick();
		started(a, SkinActivity.class);
		// Built on its own to check the title and the page it loads.
		SkinActivity skin = Robolectric.setupActivity(SkinActivity.class);
		assertEquals("皮肤中心", text(skin, R.id.title));
		WebView wv = (WebView) skin.findViewById(R.id.webview);
		assertEquals("https://api.skinhost.example/h/skin/", shadowOf(wv).getLastLoadedUrl());
		// The page's goBackPage closes the skin screen, as the back button does below.
		callFromPage(shadowOf(wv).getJavascriptInterface("HuluNative"), "goBackPage");
		assertTrue(skin.isFinishing());
		SkinActivity skin2 = Robolectric.setupActivity(SkinActivity.class);
		skin2.findViewById(R.id.back).performClick();
		assertTrue(skin2.isFinishing());

		// logged in: the header shows the account, and the guarded rows open their screens
		HuluApplication.userid = DEMO;
		// A new home screen reads the logged-in user, so the header and the guarded rows change.
		HuluApplication.user = new User();
		HuluApplication.user.setAc("demo");
		MainActivity b = startMain();
		assertEquals("demo", text(b, R.id.name));
		touch(b.findViewById(R.id.rl_plugin));
		started(b, PluginListActivity.class);
		touch(b.findViewById(R.id.rl_sign));
		started(b, RemoteActivity.class);
		b.findViewById(R.id.head).performClick();
		started(b, PersonActivity.class);
	}

	@Test
	public void slidingMenuClosesOnTheContentAndOnBack() {
		MainActivity a = startMain();
		View menuButton = a.findViewById(R.id.left_menu);
		menuButton.performClick();
		// A tap where the button sat lands on the content slid aside by the menu, which closes it.
		finger(a, middle(menuButton));
		assertFalse(a.getSlidingMenu().isMenuShowing() || a.findViewById(R.id.menu).isShown());
		menuButton.performClick();
		// Back with the menu open closes the menu instead of finishing the activity.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(a.getSlidingMenu().isMenuShowing() || a.isFinishing());
	}

	@Test
	public void draggingTheRingBringsAnItemOnScreenToTap() {
		MainActivity a = startMain();
		View center = a.findViewById(R.id.circle_menu_item_center), sole = ((ViewGroup) a.findViewById(R.id.menulayout)).getChildAt(1);
		// Tapping the centre spreads the ring, leaving the first item past the right edge.
		finger(a, middle(center));
		View screen = a.getWindow().getDecorView();
		float[] c = middle(center), at = middle(sole);
		assertTrue(at[0] > screen.getWidth());
		float r = center.getWidth();
		// Points at distance r from the centre, from above through upper left to left.
		finger(a, c[0], c[1] - r, c[0] - r * 0.7f, c[1] - r * 0.7f, c[0] - r, c[1]); // a quarter turn
		// A drag must not open any screen.
		assertNull(shadowOf(a).getNextStartedActivity());
		at = middle(sole);
		assertTrue(at[0] < screen.getWidth() && at[1] > 0);
		// Once on screen the item opens its web page.
		finger(a, at);
		assertEquals("http://api.vendor.example/h/dev/d_sole/", started(a, WebViewActivity.class).getStringExtra("url"));
	}
}
