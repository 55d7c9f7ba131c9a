/*
 * Drives the Traffic map activity through the controller ctl, and reads private state of the
 * activity and its mapThread by reflection through get. Most tests write a map card with MapMaker
 * and open the map from the home traffic button. Before checking, they wait in idle until the map
 * is loaded and no draw or refresh is running. Logic map points become pixels through
 * logicToClient, and touches are built as MotionEvents sent to the map view. The @After method
 * pauses, stops and destroys the activity, and some tests point serverURL at refused or silent
 * sockets to make requests fail.
 */
package com.ralvovio.driverbook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.location.*;
import android.view.*;
import android.widget.*;

import com.ralvovio.driverbook.custom.*;
import com.ralvovio.driverbook.dao.DatabaseOperator;
import com.ralvovio.driverbook.ui.TipGallery;
import com.ralvovio.driverbook.util.GpsOps;
import com.ralvovio.driverbook.util.ImageUtil;
import com.ralvovio.driverbook.view.index.*;
import com.ralvovio.driverbook.view.triffic.*;
import com.ralvovio.driverbook.webviewdemo.HtmlWebView;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.IOException;
import java.lang.reflect.*;
import java.net.*;
import java.nio.file.*;
import java.util.List;

import stubserver.MapMaker;

/** J11-J23: the traffic map (view.triffic.Traffic) over the native stand-in. */
public class TrafficMapTest extends AppTestBase {
	/**
	 * Null between tests, so closeMap is safe to call twice, as the search test does.
	 */
	private ActivityController<Traffic> ctl;

	/** A field, or with arguments a method's result, of the map screen or its (package-private) MapThread. */
	@SuppressWarnings("unchecked")
	private static <T> T get(Object o, String name, Object... args) {
		try {
			if (args.length == 0) {
				// getDeclaredField looks only at the object's own class, not its superclasses.
				Field f = o.getClass().getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			}
			// Methods are matched by name and argument count alone, and the first match is
			// invoked.
			for (Method m : o.getClass().getDeclaredMethods())
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					return (T) m.invoke(o, args);
				}
		} catch (ReflectiveOperationException e) {
			// Reflection errors become AssertionError, so the test fails rather than erroring.
			throw new AssertionError(e);
		}
		// Reached when no method has that name and argument count.
		throw new AssertionError(name);
	}

	private Object map() {
		return ctl.get().mapThread;
	}

	@Before
	public void noHelpSlides() {
		// Tests start with the first-load flag off so no help slides cover the map; the help-slide
		// test turns it back on itself.
		DatabaseOperator.savaLayerConfig(app(), "is_first_load", false);
	}

	@After
	public void closeMap() {
		if (ctl != null)
			ctl.pause().stop().destroy();
		ctl = null;
	}

	private static void card(String tag) throws Exception {
		// The card file is named after the tag, so "755" writes 755.dat in app().path.
		Files.write(Paths.get(app().path + tag + ".dat"), MapMaker.map(tag));
	}

	/** The city map on the card, Traffic from the home screen's traffic button. */
	private Traffic open() throws Exception {
		return start(fromHome());
	}

	private static Intent fromHome() throws Exception {
		// The 755 card is written first, so the traffic button finds a map and starts Traffic
		// instead of showing the toast.
		card("755");
		Activity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		home.findViewById(R.id.traffic_bottom11).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	private Traffic start(Intent intent) throws Exception {
		ctl = Robolectric.buildActivity(Traffic.class, intent).setup();
		idle();
		return ctl.get();
	}

	/** Until the map is loaded and no load, refresh or redraw runs. */
	private void idle() throws Exception {
		// Two rounds 100 ms apart also catch a refresh or redraw that starts just after the first
		// round passes.
		for (int i = 0; i < 2; i++) {
			waitFor(() -> (boolean) get(map(), "isLoadMap") && !(boolean) get(map(), "isDrawing")
					&& ((List<?>) get(ctl.get(), "progressStatuses")).isEmpty());
			Thread.sleep(100);
		}
	}

	private static Intent next(Activity a, Class<?> cls) throws Exception {
		// peek waits without taking the intent, which getNextStartedActivity then removes.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	private int[] shown() {
		// The copy keeps the snapshot from changing under later redraws.
		return ((int[]) get(map(), "m_rtMapDisplay")).clone();
	}

	/** Logic point (x, y) in the native image or the map view (the image is 1.5 x the screen, centred). */
	private static int[] pixel(Traffic t, int x, int y, boolean inView) {
		int[] c = new int[2];
		t.logicToClient(new int[] { x, y }, c);
		int w = t.canvasWidth, h = t.canvasHeight, k = inView ? 1 : 0;
		// With a canvas 480 wide the image is 720 wide, so a view x is the image x minus (720 −
		// 480) >> 1 = 120; the same holds for y.
		return new int[] { c[0] - k * (((int) (w * 1.5) - w) >> 1), c[1] - k * (((int) (h * 1.5) - h) >> 1) };
	}

	private String status(Traffic t, int x, int y) {
		int[] p = pixel(t, x, y, false);
		// The query takes image pixels, and the second element of its result is the section's
		// status.
		return ((String[]) get(map(), "GetTakerRoadPar", p[0], p[1]))[1];
	}

	private static View mapView(Traffic t) {
		return ((ViewGroup) t.findViewById(R.id.linearLayoutt)).getChildAt(0);
	}

	private static void touch(View v, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			(pc[i] = new MotionEvent.PointerCoords()).x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		// Pointer ids 0 and 1 allow at most two pointers, so xy holds at most four values.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, new int[] { 0, 1 }, pc, 0, 1, 1, 0, 0, 0, 0));
	}

	private static void tap(View v, int[] p) {
		touch(v, MotionEvent.ACTION_DOWN, p[0], p[1]);
		touch(v, MotionEvent.ACTION_UP, p[0], p[1]);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** A server that takes each connection and closes it after ms, answering nothing. */
	static ServerSocket silent(int ms) throws IOException {
		ServerSocket s = new ServerSocket(0);
		new Thread(() -> {
			try {
				while (true) {
					// accept throws once the socket is closed at the end of the try block, which
					// ends the loop.
					Socket c = s.accept();
					new Thread(() -> {
						try {
							Thread.sleep(ms);
							// The connection is closed without anything being written, so the
							// client gets no reply.
							c.close();
						} catch (Exception e) {
						}
					}).start();
				}
			} catch (IOException e) {
			}
		}).start();
		return s;
	}

	@Test
	public void opensDownloadedMapWithStatusAndStatusBarRowSends8() throws Exception {
		server.setRoadStatus("755", 103, 2, 3);
		Traffic t = start(new Intent(fromHome()) {
			/** onCreate reads this before it makes the map thread: the status reply comes first. */
			@Override
			public boolean getBooleanExtra(String name, boolean value) {
				try {
					// Waits up to 200 × 25 ms = 5 s for the status segments, then 200 ms more.
					for (int i = 0; i < 200 && name.equals("isChangeStatusMark") && app().roadStatus.roadSegData == null; i++)
						Thread.sleep(25);
					if (name.equals("isChangeStatusMark"))
						Thread.sleep(200);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
				return super.getBooleanExtra(name, value);
			}
		});
		assertEquals("2", status(t, 2600, 2200));
		// The map bitmap is 1.5 times the canvas width, the size pixel assumes.
		assertEquals((int) (t.canvasWidth * 1.5), ((Bitmap) get(map(), "nowMap")).getWidth());
		assertFalse(((Dialog) get(t, "loadMapDialog")).isShowing());
		assertEquals(server.statusVersion("755"), app().status);
		assertEquals("游客", text(t.findViewById(R.id.traffic_text)));
		touch(t.findViewById(R.id.traffic_downtab), MotionEvent.ACTION_DOWN, 5, 5);
		PopupWindow popup = get(t, "popupWindow");
		// The ListView is the first child of the first child of the popup's content.
		ListView rows = (ListView) ((ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0)).getChildAt(0);
		assertEquals(3, rows.getAdapter().getCount());
		// the status with its messages can be passed on as Serializable
		new java.io.ObjectOutputStream(new java.io.ByteArrayOutputStream()).writeObject(app().roadStatus);
		rows.performItemClick(null, 1, 1);
		Intent i = next(t, HtmlWebView.class);
		assertEquals(8, i.getIntExtra("code", 0));
		// Row 1 sends code 8 with trafficId 2.
		assertEquals(2, i.getIntExtra("trafficId", 0));
	}

	@Test
	public void dragMovesShownAreaAndZoomChangesScale() throws Exception {
		Traffic t = open();
		View v = mapView(t);
		int[] before = shown();
		// Logic units per pixel: the shown width in logic units divided by the image width.
		double mpp = (before[2] - before[0]) / (t.canvasWidth * 1.5);
		touch(v, MotionEvent.ACTION_DOWN, 100, 200);
		touch(v, MotionEvent.ACTION_MOVE, 150, 260);
		touch(v, MotionEvent.ACTION_UP, 150, 260);
		idle();
		int[] after = shown();
		// A drag of +50, +60 pixels moves the left edge by −50 × mpp and the top by +60 × mpp,
		// within 2 units.
		assertEquals(before[0] - 50 * mpp, after[0], 2);
		assertEquals(before[1] + 60 * mpp, after[1], 2);
		int scale = get(map(), "mapScale");
		t.findViewById(R.id.zoomIn).performClick();
		idle();
		assertEquals(scale + 1, (int) get(map(), "mapScale"));
		t.findViewById(R.id.zoomOut).performClick();
		idle();
		// a pinch that spreads the fingers: one step in
		touch(v, MotionEvent.ACTION_DOWN, 100, 200);
		// 261 is ACTION_POINTER_DOWN (5) for pointer index 1, that is 5 | 1 << 8; the two fingers
		// start 40 px apart.
		touch(v, 261, 100, 200, 140, 200);
		touch(v, MotionEvent.ACTION_MOVE, 100, 200, 250, 200);
		// 6 is ACTION_POINTER_UP, sent after the fingers spread from 40 to 150 px apart.
		touch(v, 6, 100, 200, 250, 200);
		touch(v, MotionEvent.ACTION_UP, 100, 200);
		idle();
		// The zoom out undid the zoom in, so the pinch alone makes scale + 1.
		assertEquals(scale + 1, (int) get(map(), "mapScale"));
	}

	@Test
	public void refreshColoursSectionWithServerStatus() throws Exception {
		Traffic t = open();
		// The status set is the opposite of the current one, so the change shows whichever it was.
		int now = "1".equals(status(t, 2600, 2200)) ? 2 : 1;
		server.setRoadStatus("755", 103, now, 3);
		t.findViewById(R.id.traffic_refresh).performClick();
		// app().status takes the server's version once the refresh reply is applied.
		waitFor(() -> app().status == server.statusVersion("755"));
		idle();
		assertEquals("" + now, status(t, 2600, 2200));
		// the server down: the network error toast, the colours stay
		app().serverURL = "http://127.0.0.1:1";
		t.findViewById(R.id.traffic_refresh).performClick();
		waitFor(() -> ShadowToast.showedToast(t.getString(R.string.network_error)));
		idle();
		assertEquals("" + now, status(t, 2600, 2200));
	}

	@Test
	public void tapInMarkingModeSends16WithRoadAndSection() throws Exception {
		Traffic t = open();
		app().dGeoLatitude = 22.545;
		app().dGeoLongitude = 114.03;
		t.findViewById(R.id.ta).performClick();
		assertEquals("踏一下", text(t.findViewById(R.id.textView1)));
		// Tapping where no road lies starts nothing.
		tap(mapView(t), pixel(t, 1000, 3600, true)); // no road there
		assertNull(shadowOf(t).getNextStartedActivity());
		tap(mapView(t), pixel(t, 400, 4300, true));
		assertEquals(16, next(t, HtmlWebView.class).getIntExtra("code", 0));
		// The tapped section's id and names are left in RoadString's static fields.
		assertEquals(105, RoadString.segId);
		assertEquals("北环大道", RoadString.m_roadName_mark);
		assertEquals("香梅立交->皇岗立交", RoadString.m_roadSegName);
		t.findViewById(R.id.back).performClick();
		assertEquals(0, t.biaozhu);
	}

	private static Location fix(double lat, double lng) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		return l;
	}

	@Test
	public void locateCentresOnFixAndOtherCityOffers32() throws Exception {
		Traffic t = open();
		LocationManager lm = t.getSystemService(LocationManager.class);
		// A location outside this map gives the failure toast.
		shadowOf(lm).simulateLocation(fix(39.9, 116.4)); // off this map
		t.findViewById(R.id.site).performClick();
		waitFor(() -> ShadowToast.showedToast("定位当前城市失败"));
		shadowOf(lm).simulateLocation(fix(22.55, 114.04));
		t.findViewById(R.id.site).performClick();
		waitFor(() -> ShadowToast.showedToast("回到我的位置"));
		idle();
		Point p = get(t, "jwd2xy", 114.04, 22.55);
		int[] d = shown();
		assertEquals(p.x, (d[0] + d[2]) / 2.0, 20);
		// 0.02° × 111319.5 m per degree × cos 22.525° ≈ 2056 m east of the map's west edge.
		assertEquals(0.02 * 111319.5 * Math.cos(Math.toRadians(22.525)), (d[0] + d[2]) / 2.0, 20); // metres east of 114.02
		assertEquals(p.y, (d[1] + d[3]) / 2.0, 20);
		// A GPS city other than the map's makes the locate button ask first; confirming opens the
		// city list with flag 8002.
		app().gpsCityId = 20;
		t.findViewById(R.id.site).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(8002, next(t, CityListActivity.class).getIntExtra("flag", 0));
	}

	@Test
	public void failedCellLookupLeavesTheFixToTheProviders() throws Exception {
		shadowOf(app().getSystemService(android.telephony.TelephonyManager.class))
				.setSimState(android.telephony.TelephonyManager.SIM_STATE_READY);
		List<Boolean> got = new java.util.ArrayList<Boolean>();
		android.os.Handler h = new android.os.Handler(android.os.Looper.getMainLooper(),
				m -> got.add(m.getData().getBoolean(GpsOps.KEY_GPS_SUCCESS)));
		new GpsOps(app(), app(), h, 1, 60000).beginGpsOperation();
		Thread.sleep(300); // the cell lookup finds no fix at once
		Location gps = fix(22.55, 114.04);
		gps.setProvider(LocationManager.GPS_PROVIDER);
		shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(gps);
		waitFor(() -> !got.isEmpty());
		// Exactly one message, a success: the failed cell lookup posted nothing.
		assertEquals(List.of(true), got);
	}

	private static void check(ListView rows, int row, boolean on) {
		((CheckBox) rows.getAdapter().getView(row, null, rows).findViewById(R.id.checkBox)).setChecked(on);
	}

	@Test
	public void layerPanelSavesChoiceAndLoadsPois() throws Exception {
		Traffic t = open();
		touch((View) get(t, "myMapView"), MotionEvent.ACTION_DOWN, 5, 5);
		PopupWindow panel = get(t, "popupMyView");
		ListView rows = get(t, "popuplist");
		assertEquals(9, rows.getAdapter().getCount());
		check(rows, 1, true);
		// The choice for row 1 is stored under the key "7551".
		assertTrue(DatabaseOperator.readLayerConfig(t, "7551", false));
		// the road layer off hides the status colours and the status bar
		check(rows, 0, false);
		assertEquals(View.GONE, t.findViewById(R.id.traffic_downtab).getVisibility());
		check(rows, 0, true);
		panel.dismiss();
		// The view with id 5001 appears once the points of interest are drawn.
		waitFor(() -> t.findViewById(5001) != null);
		idle();
		assertEquals("1", app().myViewList.get(0).get(0).get("type"));
		// no fix: asked around the map centre, latitude first
		assertEquals(22.5475, app().x, 0.0003);
		assertEquals(114.0395, app().y, 0.0003);
		t.findViewById(R.id.rl).performClick();
		Intent i = next(t, HtmlWebView.class);
		assertEquals(2, i.getIntExtra("code", 0));
		assertEquals("1", i.getStringExtra("voucherType"));
	}

	private static Intent search(Traffic t, String term) throws Exception {
		((TextView) t.findViewById(R.id.popupsearchtext)).setText(term);
		t.findViewById(R.id.popupsearch).performClick();
		// Each search starts a new Traffic, whose intent is returned so a test can reopen the map
		// with it.
		return next(t, Traffic.class);
	}

	@Test
	public void searchKeepsLastFiveTermsAndResultsShowAsMarks() throws Exception {
		Traffic first = open();
		first.findViewById(R.id.traffic_searh).performClick();
		for (String term : new String[] { "东门", "书城", "酒家", "书城", "美容", "维修" })
			search(first, term);
		// Newest first, at most five terms, a repeat moved to the front, and a comma after each
		// term.
		assertEquals("维修,美容,书城,酒家,东门,", DatabaseOperator.readLayerConfig(first, "recently_search_condition", ""));
		search(first, "城");
		// The new term pushes out the oldest.
		assertEquals("城,维修,美容,书城,酒家,", DatabaseOperator.readLayerConfig(first, "recently_search_condition", ""));
		Intent reopen = search(first, "购物中心");
		assertEquals(1, app().jsonData.size()); // 海岸城购物中心 lies west of the map, outside the bounds sent
		// The first map is closed before the reopened one is built from the search intent.
		closeMap();
		Traffic t = start(reopen);
		assertNotNull(t.findViewById(7001));
		View bubble = t.findViewById(R.id.rl);
		assertEquals("福田星河购物中心", text(bubble.findViewById(R.id.name)));
		bubble.performClick();
		assertEquals("7001", next(t, HtmlWebView.class).getStringExtra("voucherId"));
		touch(t.findViewById(R.id.list), MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals(10, next(t, HtmlWebView.class).getIntExtra("code", 0));
		touch(t.findViewById(R.id.back), MotionEvent.ACTION_DOWN, 1, 1);
		// Back clears the results and removes their mark.
		assertTrue(app().jsonData.isEmpty());
		assertNull(t.findViewById(7001));
	}

	@Test
	public void mySideQueriesPostsNearTheFixAndShowsThem() throws Exception {
		Traffic first = open();
		app().dGeoLatitude = 22.545;
		app().dGeoLongitude = 114.03;
		first.findViewById(R.id.traffic_friend).performClick();
		// The query still ends with a new Traffic intent even though the map it started from is
		// closed.
		closeMap(); // the map closes while the query runs
		Intent reopen = next(first, Traffic.class);
		assertFalse(app().jsonMySideData.isEmpty());
		String nick = app().jsonMySideData.get(0).get("nickname");
		Traffic t = start(reopen);
		assertNotNull(t.findViewById(1025));
		assertEquals(nick, text(t.findViewById(1024).findViewById(R.id.name)));
	}

	@Test
	public void searchKeyWithRoadLayerOffOpensSearchBar() throws Exception {
		// Key "7550" off means the road layer starts hidden.
		DatabaseOperator.savaLayerConfig(app(), "7550", false);
		Traffic t = open();
		t.onSearchRequested();
		assertEquals(View.VISIBLE, t.findViewById(R.id.popup_linear).getVisibility());
	}

	private long refreshThreads() {
		// Counts RefreshMapThread threads whose enclosing instance, the this$0 field, is this
		// activity.
		return Thread.getAllStackTraces().keySet().stream().filter(th -> th.getClass().getSimpleName().equals("RefreshMapThread")
				&& get(th, "this$0") == ctl.get()).count();
	}

	@Test
	public void stopAndStartKeepOneAutoRefresh() throws Exception {
		open();
		assertEquals(1, refreshThreads());
		// After a stop and restart exactly one such thread is left.
		ctl.pause().stop().restart().resume();
		waitFor(() -> refreshThreads() == 1);
	}

	@Test
	public void highwayButtonLoadsHighwayMapAndBackReturns() throws Exception {
		Traffic t = open();
		View highway = t.findViewById(R.id.highway);
		highway.performClick();
		// Without a 7551 card the highway button only shows this toast.
		assertTrue(ShadowToast.showedToast("高速地图下载未完成，请到 更多/下载地图  中下载"));
		card("7551");
		highway.performClick();
		waitFor(() -> "高速路况".equals(text(t.findViewById(R.id.textView1))) && app().status == server.statusVersion("7551"));
		idle();
		assertEquals(113.85, (double) get(map(), "longitude"), 1e-9);
		// 刷新 while a refresh waits on the server: the tap does not wait for it
		try (ServerSocket slow = silent(1500)) {
			app().serverURL = "http://127.0.0.1:" + slow.getLocalPort();
			View refresh = t.findViewById(R.id.list);
			refresh.performClick();
			Thread.sleep(300);
			long at = System.currentTimeMillis();
			refresh.performClick();
			// The second tap returns within a second while the first request still waits on the
			// silent server.
			assertTrue(System.currentTimeMillis() - at < 1000);
			Thread.sleep(6500); // both requests fail (each tried twice)
			app().serverURL = server.url();
			idle();
		}
		t.findViewById(R.id.back).performClick();
		waitFor(() -> t.findViewById(R.id.traffic_tab).getVisibility() == View.VISIBLE);
		idle();
		// Back restores the city map, whose longitude is 114.02.
		assertEquals(114.02, (double) get(map(), "longitude"), 1e-9);
	}

	@Test
	public void firstRunShowsHelpSlidesAndMapWaitsForThem() throws Exception {
		DatabaseOperator.savaLayerConfig(app(), "is_first_load", true);
		Traffic t = open();
		// Drawing stays blocked while the slides show.
		assertTrue((boolean) get(t, "forbiddenDrawMap"));
		TipGallery slides = t.findViewById(R.id.op_tip_gallery);
		assertEquals(4, slides.getCount());
		View close = t.findViewById(R.id.btnCancelHelper);
		// The close button shows only on the last of the four slides.
		slides.setSelection(3);
		waitFor(() -> close.getVisibility() == View.VISIBLE);
		close.performClick();
		assertNull(t.findViewById(R.id.op_tip_gallery));
		assertFalse((boolean) get(t, "forbiddenDrawMap"));
		assertFalse(DatabaseOperator.readLayerConfig(t, "is_first_load", true));
	}

	@Test
	public void helpSlideOfItsOwnSizeIsNotRecycled() {
		Bitmap own = BitmapFactory.decodeResource(app().getResources(), R.drawable.map_helper_1);
		// Scaling to the bitmap's own size returns a bitmap that is not recycled.
		assertFalse(ImageUtil.getScaleBitmap(app().getResources(), R.drawable.map_helper_1, own.getWidth(),
				own.getHeight()).isRecycled());
	}

	@Test
	public void bottomBarAndBackKey() throws Exception {
		Traffic t = open();
		t.findViewById(R.id.home).performClick();
		next(t, IndexActivity.class);
		t.findViewById(R.id.traffic_more).performClick();
		next(t, DownLoadMap.class);
		t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出应用程序", shadowOf(quit).getTitle().toString());
		quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !quit.isShowing());
	}

	@Test
	public void brokenMapReturnsHome() throws Exception {
		Files.write(Paths.get(app().path + "755.dat"), "not a map".getBytes());
		// With an unreadable 755.dat, Traffic started without extras goes back home and finishes.
		Traffic t = Robolectric.buildActivity(Traffic.class).setup().get();
		next(t, IndexActivity.class);
		assertTrue(t.isFinishing());
	}
}
