/*
 * Robolectric tests that drive assorted parts of the app against a test server reached through
 * server.url() and the app's local files and SQLite database. One test checks the message codes
 * that queued posts report through a Handler. Others cover the community task and the Weibo runner
 * requesting server paths, a road-mark list row, and ParseMainMenu decoding binary replies for a
 * page bundle, a version check, a road image and an advert image. The rest cover DatabaseOperator
 * storage and version handling, a map screen reading the last location, and an asset read. All of
 * them share app() state, so values such as cityId, path and textColor link what one call writes
 * to what the next reads.
 */
package com.ralvovio.driverbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import com.ralvovio.driverbook.dao.DatabaseOperator;
import com.ralvovio.driverbook.entity.ArrayQueue;
import com.ralvovio.driverbook.entity.DataObject;
import com.ralvovio.driverbook.net.BaseTaskOfCommunity;
import com.ralvovio.driverbook.util.RoadMarkAdapter;
import com.ralvovio.driverbook.view.ParseMainMenu;
import com.ralvovio.driverbook.webviewdemo.HtmlWebView;
import com.ralvovio.driverbook.webviewdemo.MyMap2;
import com.ralvovio.driverbook.webviewdemo.TestActivity;
import com.ralvovio.driverbook.weibo.sina.AsyncWeiboRunner;
import com.ralvovio.driverbook.weibo.sina.Weibo;
import com.ralvovio.driverbook.weibo.sina.WeiboException;
import com.ralvovio.driverbook.weibo.sina.WeiboParameters;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;


/** J36-J39, J41: send queue, Weibo runner, road-mark rows, parse flags, small screens. */
public class OtherPartsTest extends AppTestBase {

	/** A binary reply: total, backFlag, then the body's ints and byte arrays (each after its int length). */
	private static byte[] reply(int backFlag, Object... body) throws IOException {
		// Builds the reply with big-endian ints: a leading 0 where the total goes, then backFlag,
		// then each body item. An Integer is written as 4 bytes, and anything else is cast to
		// byte[] and written after its length. For example, reply(0, 60, zip) gives 0, 0, 60,
		// zip.length, then the zip bytes. An item that is neither Integer nor byte[] throws
		// ClassCastException.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0);
		out.writeInt(backFlag);
		for (Object o : body)
			if (o instanceof Integer)
				out.writeInt((Integer) o);
			else {
				out.writeInt(((byte[]) o).length);
				out.write((byte[]) o);
			}
		return bytes.toByteArray();
	}

	/**
	 * Encodes a 4x4 ARGB bitmap as PNG; the tests use it as an image payload and later compare the
	 * stored bytes with it exactly.
	 */
	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void queuedPostsReport9002AndRefused9008() throws Exception {
		List<Integer> got = new ArrayList<Integer>();
		// The callback records each message's what code, in arrival order, on the main looper;
		// waitFor then polls the list size.
		Handler handler = new Handler(Looper.getMainLooper(), m -> got.add(m.what));
		ArrayQueue queue = new ArrayQueue();
		queue.add(new DataObject(app(), handler, "/social/speak.do?content=排队发送的路况&image=&synchTo=&position=&from=Android&direction="));
		// Waiting for the first result before queueing the second fixes the order, so the list can
		// be compared as [9002, 9008], accepted then refused.
		waitFor(() -> got.size() == 1);
		queue.add(new DataObject(app(), handler, "/social/speak.do?content=x&image=&synchTo=&position=&from=Android&direction="));
		waitFor(() -> got.size() == 2);
		assertEquals(List.of(9002, 9008), got);
	}

	@Test
	public void communityTaskRequestsTheGivenUrlAndKeepsNoEarlierReply() {
		BaseTaskOfCommunity task = new BaseTaskOfCommunity(app());
		// doInBackground is called directly rather than through execute, so the request runs on
		// the test thread and its data is set when the call returns.
		task.doInBackground("/system/getCityList.do");
		assertNotNull(task.getaData());
		// ParseM answers null for a path the server does not know, while a known path returns the
		// reply text.
		assertNull(task.ParseM("/no/such.do"));
		assertTrue(task.ParseM("/system/getCityList.do?all").contains("深圳"));
	}

	@Test
	public void weiboRunnerReportsReplyAndError() throws Exception {
		List<String> got = new ArrayList<String>();
		Thread caller = Thread.currentThread();
		AsyncWeiboRunner.RequestListener listener = new AsyncWeiboRunner.RequestListener() {
			public void onComplete(String response) {
				// A reply delivered on the calling thread is recorded as a marker instead of the
				// response, so the later contains check fails and shows that marker.
				got.add(Thread.currentThread() == caller ? "ran on the caller's thread" : response);
			}

			public void onIOException(IOException e) {
				got.add("io");
			}

			public void onError(WeiboException e) {
				got.add("error");
			}
		};
		AsyncWeiboRunner runner = new AsyncWeiboRunner(new Weibo());
		WeiboParameters params = new WeiboParameters();
		params.put("cityId", "20");
		// The first request posts cityId 20 and must complete with text that names that city; the
		// unknown path must reach onError rather than onIOException.
		runner.request(app(), server.url() + "/system/changeCity.do", params, "POST", listener);
		waitFor(() -> got.size() == 1);
		runner.request(app(), server.url() + "/no/such.do", params, "POST", listener);
		waitFor(() -> got.size() == 2);
		// The first entry doubles as the failure message, so a failed check prints what actually
		// arrived.
		assertTrue(got.get(0), got.get(0).contains("广州"));
		assertEquals("error", got.get(1));
	}

	@Test
	public void roadMarkRowsTakeTheThemeTextColor() {
		// A built activity's context is used so that the theme attributes behind the row's text
		// color resolve.
		Context context = Robolectric.buildActivity(TestActivity.class).setup().get();
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("name", "深南大道");
		ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		rows.add(row);
		// The row map holds only "name"; the adapter is given the keys icon and name, and the
		// row's text view must show the name after one leading space.
		CheckedTextView text = new RoadMarkAdapter(context, new String[] { "icon", "name" }, rows)
				.getView(0, null, new FrameLayout(context)).findViewById(R.id.simple_list_item_icon_tv);
		assertEquals(" 深南大道", text.getText().toString());
		assertEquals(app().textColor, text.getCurrentTextColor());
		// Checks that textColor is not 0, so the color equality cannot pass just because both
		// sides are unset.
		assertTrue(app().textColor != 0);
	}

	@Test
	public void pageBundleZipIsUnpackedAndShownNextStart() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// Closing the ZipOutputStream through try-with-resources finishes the archive before its
		// bytes are taken.
		try (ZipOutputStream z = new ZipOutputStream(zip)) {
			z.putNextEntry(new ZipEntry("index.html"));
			z.write("<html>bundle 60</html>".getBytes("UTF-8"));
		}
		// Reply type 3 carries flag 0, the bundle version 60 and the zip bytes. The parser must
		// unpack index.html under path + jsZipPath and store 60 as the jsconfig version for key
		// "1".
		new ParseMainMenu(app()).parseData(reply(0, 60, zip.toByteArray()), 3);
		File index = new File(app().path + app().jsZipPath + "index.html");
		assertTrue(index.isFile());
		assertEquals(60, DatabaseOperator.readJSversion(app(), "jsconfig", "1"));
		Robolectric.buildActivity(HtmlWebView.class).setup();
		assertEquals("file://" + index.getAbsolutePath(), shadowOf(HtmlWebView.mWebView).getLastLoadedUrl());
	}

	@Test
	public void versionCheckSetsTheMessageOnBothReplies() throws Exception {
		// Type 20 with flag 0 carries a version string and a message and sets isUpdate. Flag -1
		// carries only a message and clears isUpdate, and both replies set message.
		new ParseMainMenu(app()).parseData(reply(0, "2.0".getBytes("UTF-8"), "有新版本".getBytes("UTF-8")), 20);
		assertEquals("有新版本", app().message);
		assertTrue(app().isUpdate);
		new ParseMainMenu(app()).parseData(reply(-1, "已是最新版本".getBytes("UTF-8")), 20);
		assertEquals("已是最新版本", app().message);
		assertTrue(!app().isUpdate);
	}

	@Test
	public void roadImageIsDecodedAndStored() throws Exception {
		byte[] png = png();
		// The stored file name is this name prefixed with "0", in a folder named after visitorCity
		// under imageCachePath.
		app().lukuangImageName = "lukuang.png";
		// the length is read as 2 bytes of its 4-byte field
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// Shifting moves the length into the first two big-endian bytes of the int, with the last
		// two bytes zero. A 100-byte PNG gives 0x00640000, that is 00 64 00 00. The PNG must stay
		// under 65536 bytes for the shift to keep it whole.
		data.write(reply(0, png.length << 16));
		data.write(png);
		new ParseMainMenu(app()).parseData(data.toByteArray(), 101);
		assertNotNull(app().lukuangImage);
		assertArrayEquals(png, app().tool.readFileSDK(app().path + app().imageCachePath + app().visitorCity
				+ "/0lukuang.png"));
	}

	@Test
	public void advertImageUpdatesItsRow() throws Exception {
		DatabaseOperator.getAdvFlag(app(), "adver", "A"); // creates the database
		// Flags 0 opens the file read-write. The row id is "A" plus cityId because
		// DatabaseOperator keys rows with the city appended, as storedRowsAreUpdatedAndRead also
		// shows.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("com.DriverBook").getPath(), null, 0);
		ContentValues row = new ContentValues();
		row.put("id", "A" + app().cityId);
		row.put("flag", 1);
		db.insert("adver", null, row);
		db.close();
		byte[] png = png();
		// parseAdvImage must store the PNG in the file column of that row and reset its flag from
		// 1 to 0.
		new ParseMainMenu(app(), 0, "A").parseAdvImage(reply(0, png), 0);
		assertEquals(0, DatabaseOperator.getAdvFlag(app(), "adver", "A"));
		db = SQLiteDatabase.openDatabase(app().getDatabasePath("com.DriverBook").getPath(), null, 0);
		// try-with-resources closes the cursor before the database is closed.
		try (Cursor c = db.rawQuery("select file from adver where id=?", new String[] { "A" + app().cityId })) {
			c.moveToFirst();
			assertArrayEquals(png, c.getBlob(0));
		}
		db.close();
	}

	@Test
	public void upgradedDatabaseKeepsEveryTable() {
		DatabaseOperator.getAdvFlag(app(), "adver", "A"); // creates the database
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("com.DriverBook").getPath(), null, 0);
		// Changes the stored user_version to 2 directly on the file. getAdvFlag must still answer
		// -1 afterwards for the adver table, into which no row was put.
		db.setVersion(2);
		db.close();
		assertEquals(-1, DatabaseOperator.getAdvFlag(app(), "adver", "A"));
	}

	@Test
	public void storedRowsAreUpdatedAndRead() throws Exception {
		// Inserting the same key twice must leave only the second value, read back under the key
		// with cityId appended.
		DatabaseOperator.insert(app(), "infor", "k", "old");
		DatabaseOperator.insert(app(), "infor", "k", "new");
		assertEquals("new", DatabaseOperator.select(app(), "infor", "k" + app().cityId));
		// Clearing the static mOpenHelper through reflection forces the next call to build a new
		// helper; getGeoVersion then answers the empty string for a geo key with no stored row.
		Field helper = DatabaseOperator.class.getDeclaredField("mOpenHelper");
		helper.setAccessible(true);
		helper.set(null, null);
		assertEquals("", DatabaseOperator.getGeoVersion(app(), "geo", "1", "0"));
	}

	@Test
	public void myMap2StoresTheLastCoarseLocation() {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// The shadow enables the network provider and sets its last known location, which MyMap2
		// must copy into dGeoLatitude and dGeoLongitude when it starts.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location loc = new Location(LocationManager.NETWORK_PROVIDER);
		loc.setLatitude(22.5493);
		loc.setLongitude(114.0395);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, loc);
		Robolectric.buildActivity(MyMap2.class).setup();
		assertEquals(22.5493, app().dGeoLatitude, 1e-9);
		assertEquals(114.0395, app().dGeoLongitude, 1e-9);
	}

	@Test
	public void testActivityReadsAnAsset() throws IOException {
		TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
		// The relative path resolves against the test's working directory, and readFile must
		// return the asset's bytes unchanged.
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/755.dat")), a.readFile("755.dat"));
	}
}
