/*
 * Exercises both square feed screens under Robolectric against the stub server that
 * app().communityServerURL points at. The helpers open the screen the way the home button does.
 * They then drive it by clicking the refresh button, the footer row and the title drop-down, and
 * count adapter rows once the progress bar is gone. Several tests point communityServerURL at a
 * refused port or a silent socket to make a load fail or hang, then restore server.url(), so the
 * later steps of a test depend on that order. Stored pages are read back from the "cache"
 * preferences.
 */
package com.ralvovio.driverbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.ralvovio.driverbook.custom.CommonStatic;
import com.ralvovio.driverbook.speak.SpAcitivity;
import com.ralvovio.driverbook.util.JsonUtil;
import com.ralvovio.driverbook.view.index.IndexActivity;
import com.ralvovio.driverbook.view.square.SquareActivity;
import com.ralvovio.driverbook.view.triffic.Traffic;
import com.ralvovio.driverbook.webviewdemo.HtmlWebView;

import java.io.File;
import java.net.ServerSocket;

/** J24-J28: the community feed (both square screens), its tabs, pages, avatars and categories. */
public class SquareTest extends AppTestBase {

	@Before
	public void tipSound() { // as the app starts: the guest, user 0, who follows users 1..22
		// Every data source gets a 300 ms duration and no preparation delay, so the sound can be
		// prepared and played under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0)); // the tip sound
	}

	/** The square as a user reaches it: the home screen's square button (93). */
	private static Activity openSquare() {
		// The home screen must be fully set up so its click handlers exist; the click only records
		// the intent, which this helper then starts itself.
		Activity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		home.findViewById(R.id.traffic_bottommap).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(SquareActivity.class.getName(), next.getComponent().getClassName());
		// Building the square from the recorded intent keeps whatever extras the home screen put
		// on it.
		return Robolectric.buildActivity(SquareActivity.class, next).setup().get();
	}

	private static ListView feed(Activity a) {
		return a.findViewById(R.id.listview);
	}

	/** The rows without the "more" footer. */
	private static int rows(Activity a) {
		// The footer makes the ListView wrap its adapter in a HeaderViewListAdapter, so the
		// wrapped count is the number of posts alone: one page shows as 20.
		return ((HeaderViewListAdapter) feed(a).getAdapter()).getWrappedAdapter().getCount();
	}

	private static void refresh(Activity a, int expectedRows) throws InterruptedException {
		a.findViewById(R.id.refresh).performClick();
		loaded(a, expectedRows);
	}

	private static void more(Activity a, int expectedRows) throws InterruptedException {
		ListView lv = feed(a);
		// The footer is the last position, and performClick on its view runs the same handler a
		// tap would.
		lv.getAdapter().getView(lv.getCount() - 1, null, lv).performClick(); // the "more" footer
		loaded(a, expectedRows);
	}

	private static void loaded(Activity a, int expectedRows) throws InterruptedException {
		// A GONE progress bar marks the end of a load, and the row count is checked only after
		// that.
		waitFor(() -> a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertEquals(expectedRows, rows(a));
	}

	/** Picks an entry of the title's drop-down (0 我收听的, 1 大家在说, 2 一起围观). */
	private static void tab(Activity a, int position) {
		a.findViewById(R.id.layTabTitle).performClick();
		// The drop-down is a popup window with a ListView as its content, and the application
		// shadow keeps the latest popup shown.
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.performItemClick(null, position, position);
	}

	private static String tid(Activity a, int row) {
		SquareActivity.MySquareSetAdapter ad = (SquareActivity.MySquareSetAdapter) ((HeaderViewListAdapter) feed(a)
				.getAdapter()).getWrappedAdapter();
		// Each row's map carries the post id under "tid".
		return (String) ad.Textitem.get(row).get("tid");
	}

	private static String cachedRows(String page) {
		// Each request name has its own key, and a missing key yields an empty string.
		return app().getSharedPreferences("cache", 0).getString("_community_" + page, "");
	}

	@Test
	public void tabsLoadFirstPageOnRefreshAndNextOnMore() throws Exception {
		Activity a = openSquare();
		assertEquals("我收听的", ((TextView) a.findViewById(R.id.textView1)).getText().toString());
		// The no-content view shows before any refresh, so opening the screen does not load the
		// feed.
		assertEquals(View.VISIBLE, a.findViewById(R.id.nocontent).getVisibility());
		// The first refresh of the followed tab fills one page of 20 rows, newest post 30 on top.
		refresh(a, 20);
		assertEquals("30", tid(a, 0)); // newest first
		tab(a, 1);
		assertEquals("大家在说", ((TextView) a.findViewById(R.id.textView1)).getText().toString());
		refresh(a, 20);
		// Tab 1 holds 30 posts, so the footer adds the remaining 10 to the first 20.
		more(a, 30); // everyone's 30 posts
		tab(a, 0);
		// Switching back keeps tab 0's 20 rows, so each tab holds its own list and page.
		assertEquals(20, rows(a));
		more(a, 28); // the 28 posts of the users the guest follows: the next page, not the page after
		assertEquals(28, JsonUtil.parseSquareJson(cachedRows("friendsTimeline")).size());
		// The cache keeps every row each tab loaded: 28 under friendsTimeline, 30 under
		// getSequareInfo.
		assertEquals(30, JsonUtil.parseSquareJson(cachedRows("getSequareInfo")).size());
	}

	@Test
	public void moreLeftRunningByATabSwitchKeepsTheNewTabsPage() throws Exception {
		Activity a = openSquare();
		refresh(a, 20);
		tab(a, 1);
		refresh(a, 20);
		try (ServerSocket slow = TrafficMapTest.silent(1000)) { // a slow network: the reply is held back
			app().communityServerURL = "http://127.0.0.1:" + slow.getLocalPort();
			ListView lv = feed(a);
			lv.getAdapter().getView(lv.getCount() - 1, null, lv).performClick(); // 更 多
			// The tab switch happens while the footer request for tab 1 is still pending.
			tab(a, 0);
			Thread.sleep(2500); // the held request ends (a retry included)
			// Idling the main looper runs whatever the failed request posted back.
			shadowOf(Looper.getMainLooper()).idle();
		}
		app().communityServerURL = server.url();
		// Getting 28 rather than 20 or 30 shows that the held tab 1 request did not move tab 0's
		// page.
		more(a, 28); // tab 0's next page
		assertEquals(28, JsonUtil.parseSquareJson(cachedRows("friendsTimeline")).size());
	}

	@Test
	public void pagesAreCachedAndShownWhenTheServerIsDown() throws Exception {
		Activity a = openSquare();
		refresh(a, 20);
		// Port 1 refuses the connection, so the load fails quickly.
		app().communityServerURL = "http://127.0.0.1:1";
		more(a, 20); // the next page fails to load ...
		app().communityServerURL = server.url();
		more(a, 28); // ... and is the one asked for again
		app().communityServerURL = "http://127.0.0.1:1";
		// The second screen finds the server unreachable and builds its rows from the cached
		// pages.
		Activity b = openSquare(); // nothing kept in memory yet (a is not stopped): the cached pages
		assertEquals(28, rows(b));
		b.findViewById(R.id.refresh).performClick();
		waitFor(() -> ShadowToast.showedToast(app().getString(R.string.network_error)));
		// After the failed refresh the button comes back, and the cached rows stay.
		waitFor(() -> b.findViewById(R.id.refresh).getVisibility() == View.VISIBLE);
		assertEquals(28, rows(b));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // BitmapFactory decodes the avatar file for real
	public void rowsShowTheirAvatarAndAForwardItsOriginal() throws Exception {
		Activity a = openSquare();
		refresh(a, 20);
		String face = app().path + app().imageCachePath + "0/10"; // row 0: post 30 of user 10
		// The row's avatar is read from this cache file, so the test waits until the download has
		// written it.
		waitFor(() -> new File(face).length() > 0);
		ListView lv = feed(a);
		// A null convert view makes the adapter build a fresh row from its current state.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.face).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.defaultface).getVisibility());
		// Row 0 is a forward: its original post's text shows with the author's name in front.
		assertEquals(View.VISIBLE, row.findViewById(R.id.transmision_content).getVisibility());
		assertEquals("张三：午高峰车不多，出行正好 #路况播报#",
				((TextView) row.findViewById(R.id.transmision_text)).getText().toString());
		assertEquals("来自Android", ((TextView) row.findViewById(R.id.come_from)).getText().toString());
		View plain = lv.getAdapter().getView(1, null, lv);
		assertEquals(View.GONE, plain.findViewById(R.id.transmision_content).getVisibility());
	}

	@Test
	public void rowTapSends91WithItsTid() throws Exception {
		Activity a = openSquare();
		refresh(a, 20);
		// Position 1 is the second newest post, id 29.
		feed(a).performItemClick(null, 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(HtmlWebView.class.getName(), next.getComponent().getClassName());
		assertEquals(91, next.getIntExtra("code", 0));
		assertEquals("29", next.getStringExtra("tid"));
		assertEquals("info", next.getStringExtra("type"));
		// The screen finishes once it has started the web view.
		assertTrue(a.isFinishing());
	}

	@Test
	public void onlookersListsSevenCategoriesAndSends92() {
		Activity a = openSquare();
		tab(a, 2);
		ListView categories = a.findViewById(R.id.setting_list);
		assertEquals(View.VISIBLE, categories.getVisibility());
		assertEquals(View.GONE, feed(a).getVisibility());
		assertEquals(7, categories.getAdapter().getCount());
		// Position 4 sends onlookersType 5, one more than the position, as position 0 sending 1 in
		// the last test also shows.
		categories.performItemClick(null, 4, 4); // 交通信息
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(92, next.getIntExtra("code", 0));
		assertEquals(5, next.getIntExtra("onlookersType", 0));
	}

	@Test
	public void barButtonsSendTheirCodesAndMapNeedsADownloadedMap() throws Exception {
		Activity a = openSquare();
		a.findViewById(R.id.traffic_bottom11).performClick();
		// With no map file for visitorCity the map button only shows the tip toast and starts
		// nothing.
		assertTrue(ShadowToast.showedToast(CommonStatic.unloadmapTip.toString()));
		assertNull(shadowOf(a).getNextStartedActivity());
		File map = new File(app().path + app().visitorCity + ".dat");
		map.getParentFile().mkdirs();
		// An empty file with the city's name is enough for the button to open the map.
		assertTrue(map.createNewFile());
		a.findViewById(R.id.traffic_bottom11).performClick();
		assertEquals(Traffic.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.speech).performClick();
		assertEquals(SpAcitivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.search).performClick();
		assertEquals(90, shadowOf(a).getNextStartedActivity().getIntExtra("code", 0));
	}

	@Test
	public void earlierSquareShowsTheSameFeedAndEndsWithResultCodes() throws Exception {
		// The other package's SquareActivity is started directly, not from the home screen.
		Activity a = Robolectric.buildActivity(com.ralvovio.driverbook.square.SquareActivity.class).setup().get();
		refresh(a, 20);
		tab(a, 1);
		refresh(a, 20);
		more(a, 30);
		tab(a, 0);
		app().communityServerURL = "http://127.0.0.1:1";
		more(a, 20); // tab 0's next page fails to load ...
		app().communityServerURL = server.url();
		more(a, 28); // ... and is the one asked for again
		ListView lv = feed(a);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.transmision_content).getVisibility());
		assertEquals("张三：午高峰车不多，出行正好 #路况播报#",
				((TextView) row.findViewById(R.id.transmision_text)).getText().toString());
		// This screen sets a result instead of starting an activity, so the tap leaves code 91 and
		// tid 30.
		lv.performItemClick(null, 0, 0);
		assertEquals(91, shadowOf(a).getResultCode());
		assertEquals("30", shadowOf(a).getResultIntent().getStringExtra("tid"));
		// Each pair is a button id and the result code it sets; each click overwrites the result,
		// so each code is checked right after its own click.
		int[][] buttons = { { R.id.home, 11 }, { R.id.traffic_bottom11, 94 }, { R.id.traffic_back, 14 },
				{ R.id.traffic_more, 15 }, { R.id.speech, 89 }, { R.id.search, 90 } };
		for (int[] b : buttons) {
			a.findViewById(b[0]).performClick();
			assertEquals(b[1], shadowOf(a).getResultCode());
		}
		tab(a, 2);
		((ListView) a.findViewById(R.id.setting_list)).performItemClick(null, 0, 0);
		assertEquals(92, shadowOf(a).getResultCode());
		assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("onlookersType", 0));
		// None of these buttons or taps started an activity.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
