/*
 * Robolectric tests of the map download screen, opened the way a user reaches it and run against
 * the server AppTestBase starts. They cover the list built from the server, whole downloads
 * checked against the server's bytes and version and announced to the page, pausing into a
 * .dat.tmp file and resuming, restarting on a newer version, deletion after a confirm dialog, and
 * failure with no server, an early exit or an unknown map. Each row's view id equals its map id,
 * such as 755 or the highway map 7551.
 */
package com.ralvovio.driverbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.ralvovio.driverbook.dao.DatabaseOperator;
import com.ralvovio.driverbook.net.BaseTask1;
import com.ralvovio.driverbook.view.index.IndexActivity;
import com.ralvovio.driverbook.view.triffic.DownLoadMap;
import com.ralvovio.driverbook.view.triffic.MultiThreadDownload;
import com.ralvovio.driverbook.webviewdemo.HtmlWebView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;

import stubserver.MapMaker;

/** J7-J10: list, download, pause and resume, delete maps (DownLoadMap, from "more"). */
public class MapDownloadTest extends AppTestBase {

	/**
	 * pauseMidway resets the delay itself, but a failed assertion would skip that, so the delay is
	 * cleared after every test.
	 */
	@After
	public void noDelay() {
		server.setSendDelay(0);
	}

	private static File file(String name) {
		return new File(app().path + name);
	}

	/** Launcher -> home -> "more" (15) -> DownLoadMap. */
	private static Activity openDownloads() {
		Activity web = Robolectric.buildActivity(HtmlWebView.class).setup().get();
		// HtmlWebView.onCreate starts IndexActivity; getNextStartedActivity returns that intent so
		// home is built from it.
		Activity home = Robolectric.buildActivity(IndexActivity.class, shadowOf(web).getNextStartedActivity())
				.setup().get();
		home.findViewById(R.id.traffic_more).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(DownLoadMap.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(DownLoadMap.class, next).setup().get();
	}

	private static String text(Activity a, int tag, int id) throws InterruptedException {
		// Rows are added when the list reply arrives from another thread, so wait until the row
		// exists before reading its child.
		waitFor(() -> a.findViewById(tag) != null);
		return ((TextView) a.findViewById(tag).findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int tag, int id) throws InterruptedException {
		waitFor(() -> a.findViewById(tag) != null);
		a.findViewById(tag).findViewById(id).performClick();
	}

	/** Downloads the map of a row to its end and checks it is the server's file, version and all. */
	private static void downloadWhole(Activity a, int tag) throws Exception {
		// Clicks only when the row shows 下载, so a row that is already downloading is not switched
		// to pause.
		if (text(a, tag, R.id.downLoadStop).equals("下载"))
			click(a, tag, R.id.downLoadStop);
		waitFor(() -> file(tag + ".dat").exists());
		assertArrayEquals(MapMaker.map("" + tag), Files.readAllBytes(file(tag + ".dat").toPath()));
		assertFalse(file(tag + ".dat.tmp").exists());
		// The stored version sits under key tag + "map" in the config store, e.g. 755map.
		assertEquals(server.mapVersion("" + tag), DatabaseOperator.readJSversion(a, "config", tag + "map"));
		// The finished download must reach the page through HtmlWebView's handler as mapDownloaded
		// with this map id.
		waitFor(() -> ("javascript:travelbook.jsni.mapDownloaded(" + tag + ");")
				.equals(shadowOf(HtmlWebView.mWebView).getLastLoadedUrl()));
		assertEquals("完成", text(a, tag, R.id.downLoadStop));
		assertEquals("100%", text(a, tag, R.id.process));
	}

	/** Starts a slow download, pauses it once progress shows, waits for its threads; returns the partial length. */
	private static long pauseMidway(Activity a, int tag) throws Exception {
		// A 500 send delay slows the transfer enough for the pause to land midway.
		server.setSendDelay(500);
		click(a, tag, R.id.downLoadStop);
		MultiThreadDownload m = app().multiThread.get(tag);
		waitFor(() -> !"0%".equals(((TextView) a.findViewById(tag).findViewById(R.id.process)).getText()
				.toString()));
		click(a, tag, R.id.downLoadStop);
		assertEquals("下载", text(a, tag, R.id.downLoadStop));
		// Both the download thread and its fds thread must end before the partial length is read,
		// or the file could still grow.
		waitFor(() -> !m.isAlive() && !m.fds.isAlive());
		server.setSendDelay(0);
		long partial = file(tag + ".dat.tmp").length();
		assertTrue(partial > 0 && partial < MapMaker.map("" + tag).length);
		assertFalse(file(tag + ".dat").exists());
		return partial;
	}

	@Test
	public void moreShowsCityAndHighwayMapsWithSizes() throws Exception {
		// Nothing is expected to listen on port 1, so the list request fails: a network error
		// toast shows and the highway section stays hidden.
		app().serverURL = "http://127.0.0.1:1";
		Activity down = openDownloads();
		waitFor(() -> ShadowToast.showedToast(app().getString(R.string.network_error)));
		assertEquals(View.GONE, down.findViewById(R.id.highWayMap).getVisibility());
		// A single ACTION_DOWN on back is enough to finish the screen with result code 15.
		down.findViewById(R.id.back).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(15, shadowOf(down).getResultCode());
		assertTrue(down.isFinishing());

		app().serverURL = server.url();
		Activity a = openDownloads();
		// The highway row appearing shows the list has been built.
		waitFor(() -> a.findViewById(7551) != null);
		LinearLayout cities = a.findViewById(R.id.cityMap), highways = a.findViewById(R.id.highWayMap);
		assertEquals(4, cities.getChildCount());
		assertEquals(2, highways.getChildCount());
		assertEquals(View.VISIBLE, highways.getVisibility());
		String[][] rows = { { "755", "深圳" }, { "20", "广州" }, { "10", "北京" } };
		for (String[] r : rows) {
			int tag = Integer.parseInt(r[0]);
			assertEquals(cities, a.findViewById(tag).getParent());
			assertEquals(r[1], text(a, tag, R.id.traffic_title));
			// Sizes round up to whole KB: 1024 bytes show 1KB, while 1025 bytes give (1025 + 1023)
			// / 1024 = 2, so 2KB.
			assertEquals((MapMaker.map(r[0]).length + 1023) / 1024 + "KB", text(a, tag, R.id.traffic_size));
			assertEquals("下载", text(a, tag, R.id.downLoadStop));
			assertEquals("0%", text(a, tag, R.id.process));
		}
		assertEquals(highways, a.findViewById(7551).getParent());
		assertEquals("深圳高速", text(a, 7551, R.id.traffic_title));
	}

	@Test
	public void failedSecondRequestParsesNoEarlierReply() {
		BaseTask1 task = new BaseTask1(app());
		// The first request succeeds; the second goes to a page the server lacks, and isnet must
		// turn false instead of reusing the earlier reply.
		task.ParseM("/getCityDataList.jsp", 18);
		assertTrue(app().isnet);
		task.ParseM("/noSuch.jsp", 18);
		assertFalse(app().isnet);
	}

	@Test
	public void leavingBeforeTheListArrivesDoesNotCrash() throws Exception {
		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// An exception on a worker thread lands here instead of on the test thread, where the
		// assertion below can see it.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		try {
			ActivityController<DownLoadMap> c;
			// The socket is bound but never accepts, so the list request stays pending while the
			// activity is destroyed and fails once the socket closes.
			try (ServerSocket silent = new ServerSocket(0)) {
				app().serverURL = "http://127.0.0.1:" + silent.getLocalPort();
				c = Robolectric.buildActivity(DownLoadMap.class).setup();
				c.pause().stop().destroy();
			}
			// Passes once the failure path has hidden the highway section without any crash.
			waitFor(() -> crash[0] != null || c.get().findViewById(R.id.highWayMap).getVisibility() == View.GONE);
			assertNull(crash[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void downloadSavesServerFileStoresVersionAndTellsPage() throws Exception {
		Activity a = openDownloads();
		downloadWhole(a, 755);
		downloadWhole(a, 7551);
		// Reopened, the rows show the maps on the card as done.
		Activity again = openDownloads();
		assertEquals("完成", text(again, 755, R.id.downLoadStop));
		assertEquals("100%", text(again, 7551, R.id.process));
	}

	@Test
	public void pausedDownloadResumesFromPartialFile() throws Exception {
		Activity a = openDownloads();
		long partial = pauseMidway(a, 20);
		// Reopened, the row shows the partial file's share; the new screen gets the progress.
		a = openDownloads();
		// The partial length times 100, divided by 1024 in integer math, is the percentage the
		// reopened row must show.
		assertEquals(partial * 100 / 1024 + "%", text(a, 20, R.id.process));
		downloadWhole(a, 20);

		// A newer map on the server: the partial file is dropped and the download starts over.
		int version = server.mapVersion("10");
		try {
			pauseMidway(a, 10);
			// Raising the version after the pause makes the resume discard the partial file;
			// downloadWhole then checks the new version was stored.
			server.setMapVersion("10", version + 1);
			downloadWhole(a, 10);
		} finally {
			server.setMapVersion("10", version);
		}
	}

	@Test
	public void deleteAfterConfirmRemovesMapAndResetsVersion() throws Exception {
		Activity a = openDownloads();
		downloadWhole(a, 755);
		pauseMidway(a, 20);

		click(a, 755, R.id.delete);
		// The negative button cancels, so the map file must survive.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(file("755.dat").exists());

		// One complete map and one partial one: both files go, the version returns to 0 and the
		// row shows 下载 and 0% again.
		for (int tag : new int[] { 755, 20 }) {
			click(a, tag, R.id.delete);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("删除地图", shadowOf(dialog).getTitle().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(file(tag + ".dat").exists());
			assertFalse(file(tag + ".dat.tmp").exists());
			assertEquals(0, DatabaseOperator.readJSversion(a, "config", tag + "map"));
			assertEquals("下载", text(a, tag, R.id.downLoadStop));
			assertEquals("0%", text(a, tag, R.id.process));
		}
		// A deleted map can be downloaded again.
		downloadWhole(a, 755);
	}

	@Test
	public void unknownMapEndsInErrorPath() throws Exception {
		HashMap<String, String> row = new HashMap<String, String>();
		// Map 99 is added only to the shared list, and the test expects its download to fail.
		row.put("cityID", "99");
		row.put("cityName", "无图");
		row.put("cityDatadescrib", "1KB");
		app().cityMapDataList.add(row);
		Activity a = openDownloads();
		click(a, 99, R.id.downLoadStop);
		// The button shows 暂停 right after the click; the failure must then return it to 下载 with no
		// files, no stored version and no page notice.
		assertEquals("暂停", text(a, 99, R.id.downLoadStop));
		waitFor(() -> "下载".equals(((TextView) a.findViewById(99).findViewById(R.id.downLoadStop)).getText()));
		assertFalse(app().multiThread.containsKey(99));
		assertFalse(file("99.dat").exists());
		assertFalse(file("99.dat.tmp").exists());
		assertEquals(0, DatabaseOperator.readJSversion(a, "config", "99map"));
		assertNotEquals("javascript:travelbook.jsni.mapDownloaded(99);", shadowOf(HtmlWebView.mWebView).getLastLoadedUrl());
	}
}
