/*
 * Checks the home screen's weather: the forecast shown for the located city, its cache in
 * ForecastDao by yyyyMMdd date, the message for a day without a cached forecast, a city named
 * without its suffix, and the location client stopping with the activity. The cached days are
 * compared field by field with a forecast fetched directly from the weather service through post.
 * Results arrive in the background, so the text is polled with waitFor first.
 */
package com.dorrirex.huluer.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.dorrirex.huluer.activity.MainActivity;
import com.dorrirex.huluer.database.ForecastDao;
import com.dorrirex.huluer.entity.Forecast;
import com.dorrirex.huluer.fragment.MainFragment;

/** Job 4: the location's city, its area id, the forecast shown and cached; a day without cache. */
public class WeatherTest extends HomeTest {

	@Test
	public void forecastOfTheLocatedCityIsShownAndCached() throws Exception {
		MainActivity a = startMain();
		// Locating and fetching run in the background.
		assertTrue("forecast shown", waitFor(() -> MainFragment.weather.getText().toString().startsWith("白天天气")));

		// the stand-in locates 深圳市, whose area id is 101280601: the cache holds that city's forecast
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		Calendar c = (Calendar) today.clone();
		// Fetches the same forecast directly for the area id and the current time, to compare with
		// the cache.
		String sz = post("http://api.sample-host.example/getWeather.php", "areaid", "101280601", "date",
				new SimpleDateFormat("yyyyMMddHHmm").format(c.getTime()));
		ForecastDao dao = new ForecastDao(a);
		for (int i = 0; i < 3; i++) {
			// Day i of the answer must match the cache entry for today plus i days.
			JSONObject day = new JSONObject(sz).getJSONObject("f").getJSONArray("f1").getJSONObject(i);
			Forecast.Forecast2 cached = dao.find(f.format(c.getTime()));
			assertEquals(day.getString("fa") + day.getString("fb") + day.getString("fc") + day.getString("fd"),
					cached.getFa() + cached.getFb() + cached.getFc() + cached.getFd());
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		// The shown text holds today's cached getFc value followed by ℃.
		assertTrue(MainFragment.weather.getText().toString().contains(dao.find(f.format(today.getTime())).getFc() + "℃"));

		// The cache covers today and the next two days, so the 1st (before today) or, on the 1st,
		// the 10th has no forecast.
		int other = DAY > 1 ? 1 : 10;
		MainFragment.gridView.performItemClick(null, MainFragment.calAdapter.currentFlag - DAY + other, 0);
		assertEquals("无天气数据", MainFragment.weather.getText().toString());
		// Without a forecast the icon is hidden.
		assertEquals(View.GONE, MainFragment.weather_icon.getVisibility());
		MainFragment.gridView.performItemClick(null, MainFragment.calAdapter.currentFlag, 0);
		assertTrue(MainFragment.weather.getText().toString().startsWith("白天天气"));
	}

	/** A city named without 市 is looked up whole, a fix without a city is passed over. */
	@Test
	public void cityWithoutTheSuffixOrNoCity() {
		// Cleared in finally so later tests keep the default city.
		System.setProperty("location.city", "北京");
		try {
			MainActivity a = startMain();
			assertTrue("forecast shown", waitFor(() -> MainFragment.weather.getText().toString().startsWith("白天天气")));
			// A fix with no city leaves the area id from the first lookup.
			frag(a).mBdLocationListener.onReceiveLocation(new BDLocation());
			assertEquals("101010100", frag(a).area_id);
		} finally {
			System.clearProperty("location.city");
		}
	}

	@Test
	public void closingTheHomeScreenStopsLocating() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		LocationClient lc = frag(c.get()).mLocationClient;
		assertTrue(lc.isStarted());
		// Pausing, stopping and destroying the activity stops the client the fragment started.
		c.pause().stop().destroy();
		assertFalse(lc.isStarted());
	}
}
