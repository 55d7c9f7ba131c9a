/*
 * Covers start-up and city choice. HtmlWebView, the launcher, forwards to IndexActivity, and each
 * button of the home bottom bar opens its screen. CityListActivity either stores the picked city
 * and returns home (flag 8002) or hands the city back to its caller (flag 8001). The city-list
 * helpers wait for the adapter to fill from the stub server, then click an entry by its text. One
 * test points communityServerURL at a refused port to get the network error toast.
 */
package com.ralvovio.driverbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.TextView;


import com.ralvovio.driverbook.custom.CommonStatic;
import com.ralvovio.driverbook.view.index.CityListActivity;
import com.ralvovio.driverbook.view.index.IndexActivity;
import com.ralvovio.driverbook.view.square.SquareActivity;
import com.ralvovio.driverbook.view.triffic.DownLoadMap;
import com.ralvovio.driverbook.view.triffic.Traffic;
import com.ralvovio.driverbook.webviewdemo.HtmlWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.MapMaker;

/** J1-J4: start, home, switch city, pick a city. */
public class StartAndCityTest extends AppTestBase {

	private static ListView cityList(Activity a) throws InterruptedException {
		ListView list = a.findViewById(R.id.list);
		// The list counts as loaded once it holds more than one entry.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		return list;
	}

	private static void click(ListView list, String city) {
		// Every entry equal to the name is clicked; with no match nothing is clicked and a later
		// assertion fails.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (city.equals(list.getAdapter().getItem(i)))
				list.performItemClick(null, i, i);
	}

	@Test
	public void launcherOpensHomeShowingTheCity() {
		Activity web = Robolectric.buildActivity(HtmlWebView.class).setup().get();
		Intent next = shadowOf(web).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
		Activity home = Robolectric.buildActivity(IndexActivity.class, next).setup().get();
		assertEquals("深圳", ((TextView) home.findViewById(R.id.city)).getText().toString());
		// mWebView is static, so the loaded page can be read without holding the web activity.
		assertEquals("file:///android_asset/index.html", shadowOf(HtmlWebView.mWebView).getLastLoadedUrl());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void bottomBarTextTakesItsSizeInSp() {
		Activity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		TextView text = home.findViewById(R.id.traffic_more).findViewById(R.id.txtNav);
		// At xhdpi, 12 sp comes out as 24 px, and the check allows half a pixel either way.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, home.getResources().getDisplayMetrics()),
				text.getTextSize(), 0.5);
	}

	private static String opened(Activity home, int button) {
		home.findViewById(button).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		// A null result means the click started nothing, as the map button does when no map is
		// stored.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void bottomBarReachesEachTargetAndThePageGetsItsCode() throws Exception {
		ActivityController<HtmlWebView> web = Robolectric.buildActivity(HtmlWebView.class).setup();
		Activity home = Robolectric.buildActivity(IndexActivity.class, shadowOf(web.get()).getNextStartedActivity())
				.setup().get();
		assertEquals(null, opened(home, R.id.traffic_bottom11));
		assertTrue(ShadowToast.showedToast(CommonStatic.unloadmapTip.toString()));
		// Once 755.dat is written to app().path, the same button opens the map.
		app().tool.insertSDK(MapMaker.map("755"), app().path, "755.dat");
		assertEquals(Traffic.class.getName(), opened(home, R.id.traffic_bottom11));
		assertEquals(SquareActivity.class.getName(), opened(home, R.id.traffic_bottommap));
		assertEquals(DownLoadMap.class.getName(), opened(home, R.id.traffic_more));
		home.findViewById(R.id.traffic_back).performClick();
		Intent me = shadowOf(home).getNextStartedActivity();
		assertEquals(HtmlWebView.class.getName(), me.getComponent().getClassName());
		// newIntent hands the home screen's intent back to the existing web activity, which then
		// runs a script call with code 14.
		web.newIntent(me);
		assertTrue(shadowOf(HtmlWebView.mWebView).getLastLoadedUrl().startsWith("javascript:travelbook.jsni.handle(14,"));
	}

	@Test
	public void switchingCityStoresItAndReturnsHome() throws Exception {
		Robolectric.buildActivity(HtmlWebView.class).setup();
		Activity a = Robolectric.buildActivity(CityListActivity.class,
				new Intent().putExtra("flag", 8002)).setup().get();
		click(cityList(a), "广州");
		// visitorCity changes only after the server call, so the test waits for it; the stub
		// server then records city 20 for the user.
		waitFor(() -> app().visitorCity == 20);
		assertEquals("广州", app().cityName);
		assertEquals("广州", app().getSharedPreferences("userInfo", 0).getString("sw_cityName", null));
		assertEquals("20", server.cityOf(app().userId));
		assertEquals(IndexActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pickingCityForCallerReturns95() throws Exception {
		Activity a = Robolectric.buildActivity(CityListActivity.class,
				new Intent().putExtra("flag", 8001).putExtra("callbackName", "cb")).setup().get();
		click(cityList(a), "北京");
		// The picker returns result 95 with the city id and name, and echoes the caller's
		// callbackName.
		assertEquals(95, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals("10", result.getStringExtra("cityid"));
		assertEquals("北京", result.getStringExtra("cityname"));
		assertEquals("cb", result.getStringExtra("callbackName"));
	}

	@Test
	public void cityListWithServerDownShowsNetworkError() throws Exception {
		app().communityServerURL = "http://127.0.0.1:1";
		Robolectric.buildActivity(CityListActivity.class, new Intent().putExtra("flag", 8002)).setup();
		String expected = app().getString(R.string.network_error);
		waitFor(() -> ShadowToast.showedToast(expected));
	}
}
