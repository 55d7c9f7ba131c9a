package com.ralvovio.driverbook;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ralvovio.driverbook.custom.CommonString;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Runs the app under Robolectric against the stub server on the port the manifest names. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** The manifest's port; -Dstub.port=N runs the server elsewhere (several checkouts at once). */
	public static final int PORT = Integer.getInteger("stub.port", 18090);
	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start(PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	protected static CommonString app() {
		return (CommonString) RuntimeEnvironment.getApplication();
	}

	@Before
	public void pointAppAtServer() {
		app().serverURL = app().communityServerURL = server.url();
	}

	/** Runs the main looper until the condition holds (the app's work threads post back to it). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}
}
