package com.ralvovio.driverbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.ralvovio.driverbook.ndk.HelloNDK;
import com.ralvovio.driverbook.ndk.TrafficNDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;

import stubserver.MapMaker;

/** J40: the earlier map screen on the shared traffic layout, and HelloNDK. */
public class TrafficNDKTest extends AppTestBase {

	private static Activity clicked(int id) {
		Activity a = Robolectric.buildActivity(TrafficNDK.class).setup().get();
		a.findViewById(id).performClick();
		assertTrue(a.isFinishing());
		return a;
	}

	@Test
	public void opensWithAssetMapAndBottomButtonsEndWithCodes() {
		assertEquals(11, shadowOf(clicked(R.id.home)).getResultCode());
		assertEquals(15, shadowOf(clicked(R.id.traffic_more)).getResultCode());
	}

	@Test
	public void refreshLoadsRoadStatusAndLayerList() throws Exception {
		Activity a = Robolectric.buildActivity(TrafficNDK.class).setup().get();
		app().roadStatus.roadSegData = null;
		app().configList.clear();
		a.findViewById(R.id.traffic_refresh).performClick();
		waitFor(() -> app().roadStatus.roadSegData != null && !app().configList.isEmpty());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // 正在加载...
	}

	@Test
	public void mySideFaceDoesNotHoldTheScreenOpening() throws Exception {
		try (ServerSocket slow = TrafficMapTest.silent(3000)) {
			HashMap<String, String> row = new HashMap<>();
			row.put("face", "http://127.0.0.1:" + slow.getLocalPort() + "/face/1.png");
			row.put("poi", "22.545,114.03");
			row.put("nickname", "游客");
			row.put("content", "堵车");
			app().jsonMySideData.add(row);
			long at = System.currentTimeMillis();
			Robolectric.buildActivity(TrafficNDK.class).setup();
			assertTrue(System.currentTimeMillis() - at < 3000);
			Thread.sleep(6500); // the face request ends (a retry included) and its bubble is placed
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A field of the screen (package-private or private). */
	@SuppressWarnings("unchecked")
	private static <T> T get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	/** The screen with the road layer listed and the given highway map on the card, switched to it. */
	private static TrafficNDK highway(byte[] map) throws Exception {
		HashMap<String, String> road = new HashMap<>();
		road.put("id", "0");
		road.put("name", "实时路况");
		app().configList.add(road);
		app().isHighWay = true;
		Files.write(Paths.get(app().path + app().visitorCity + "1.dat"), map);
		TrafficNDK a = Robolectric.buildActivity(TrafficNDK.class).setup().get();
		a.findViewById(R.id.highway).performClick();
		return a;
	}

	@Test
	public void layersWithoutFixAskAroundTheMapCentre() throws Exception {
		TrafficNDK a = highway(MapMaker.map("7551"));
		View arrow = get(a, "myMapView");
		arrow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		((android.widget.PopupWindow) get(a, "popupMyView")).dismiss();
		waitFor(() -> app().x != 0);
		// the centre of the 12 x 8 km map from 113.85, 22.55: latitude first, in degrees
		assertEquals(22.58605, app().x, 0.0003);
		assertEquals(113.90836, app().y, 0.0003);
	}

	@Test
	public void unreadableHighwayMapIsDroppedAndTheCityMapComesBack() throws Exception {
		String city = app().path + app().visitorCity;
		Files.write(Paths.get(city + ".dat"), MapMaker.map("755"));
		byte[] map = MapMaker.map("7551");
		TrafficNDK a = highway(Arrays.copyOf(map, map.length / 2));
		assertEquals("高速地图下载未完成，请到 更多/下载地图  中下载", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(city + ".dat").exists());
		assertFalse(new File(city + "1.dat").exists());
		assertEquals(View.VISIBLE, a.findViewById(R.id.highway).getVisibility());
	}

	@Test
	public void helloNdkStartsAndReadsTheAsset() {
		HelloNDK a = Robolectric.buildActivity(HelloNDK.class).setup().get();
		assertTrue(a.readFile("755.dat").value.length > 0);
	}
}
