package com.ralvovio.driverbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ralvovio.driverbook.ndk.HelloNDK;
import com.ralvovio.driverbook.ndk.TrafficNDK;

import org.junit.Test;
import org.robolectric.Robolectric;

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
	}

	@Test
	public void helloNdkStartsAndReadsTheAsset() {
		HelloNDK a = Robolectric.buildActivity(HelloNDK.class).setup().get();
		assertTrue(a.readFile("755.dat").value.length > 0);
	}
}
